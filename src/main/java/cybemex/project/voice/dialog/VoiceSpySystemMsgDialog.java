/*
 * Shows one spy game notice at a time in a dialog that can't be cancelled, with an optional
 * countdown of seconds on its button text. Each showX method only sets the message and shows the
 * dialog. startCount then drives tick once a second through the handler. An id token makes any
 * earlier countdown stop when a new one starts.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.R;

import java.util.List;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.SafeHandler;

/**
 * The spy game's notices to players (abstention, PK, who was voted out, guess the word), with a
 * countdown of seconds; when it runs out the given action runs.
 */
public class VoiceSpySystemMsgDialog extends SafeDialog {

    private final SafeHandler handler = new SafeHandler();
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvCount;
    private int leftSeconds;
    private Runnable onFinish;
    /**
     * Token of the current countdown. Each startCount increments it, so pending ticks that carry
     * an older id return without doing anything.
     */
    private int countId;

    public VoiceSpySystemMsgDialog(Context context) {
        super(context, R.style.radius_dialog);
        setContentView(R.layout.layout_dialog_system);
        tvTitle = (TextView) findViewById(R.id.system_dialog_title);
        tvMsg = (TextView) findViewById(R.id.system_dialog_msg);
        tvCount = (TextView) findViewById(R.id.system_dialog_button);
        tvTitle.setText(R.string.str_voice_system_title);
        // Back and outside taps can't close it, so it stays up until code dismisses it.
        setCancelable(false);
    }

    public void showGiveUp() {
        tvMsg.setText(R.string.str_voice_spy_give_up);
        show();
    }

    /**
     * A null list gives an empty position text. Otherwise each position is formatted, the results
     * are joined by single spaces, and the trailing space is trimmed.
     */
    public void showPK(List<Integer> positions) {
        StringBuilder builder = new StringBuilder();
        if (positions != null) {
            for (Integer position : positions) {
                builder.append(MessageUtils.getString(R.string.str_voice_message_position, position)).append(' ');
            }
        }
        tvMsg.setText(MessageUtils.getString(R.string.str_voice_spy_pk, builder.toString().trim()));
        show();
    }

    public void showOut(int position, String role) {
        tvMsg.setText(MessageUtils.getString(R.string.str_voice_spy_out, position, role));
        show();
    }

    public void showGuessWord() {
        tvMsg.setText(R.string.str_voice_spy_guess_word);
        show();
    }

    /**
     * Counts seconds down on the dialog; at 0 runs onFinish.
     */
    public void startCount(int seconds, Runnable onFinish) {
        this.onFinish = onFinish;
        this.leftSeconds = seconds;
        tvCount.setVisibility(View.VISIBLE);
        tick(++countId);
    }

    /**
     * With seconds = 3 the text shows 3, 2, 1 one second apart, and onFinish runs on the fourth
     * call, about three seconds after the start. Seconds of 0 or less run onFinish at once. The
     * dialog is not closed here.
     */
    private void tick(final int id) {
        if (id != countId) {
            return;
        }
        if (leftSeconds <= 0) {
            if (onFinish != null) {
                onFinish.run();
            }
            return;
        }
        tvCount.setText(MessageUtils.getString(R.string.str_voice_count_down, leftSeconds));
        leftSeconds--;
        handler.postDelaySafely(() -> tick(id), 1000);
    }

    @Override
    public void dismiss() {
        handler.release();
        super.dismiss();
    }
}
