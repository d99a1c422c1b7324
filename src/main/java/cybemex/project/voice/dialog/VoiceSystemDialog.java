package cybemex.project.voice.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.R;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.SafeHandler;

/**
 * A system notice from the server, shown for a given number of seconds (or until its button is
 * tapped).
 */
public class VoiceSystemDialog extends SafeDialog {

    private final SafeHandler handler = new SafeHandler();

    public VoiceSystemDialog(Context context, String content) {
        super(context, R.style.radius_dialog);
        setContentView(R.layout.layout_dialog_system);
        TextView tvTitle = (TextView) findViewById(R.id.system_dialog_title);
        TextView tvMsg = (TextView) findViewById(R.id.system_dialog_msg);
        View button = findViewById(R.id.system_dialog_button);
        tvTitle.setText(R.string.str_voice_system_title);
        tvMsg.setText(content);
        button.setOnClickListener(v -> dismiss());
    }

    /**
     * Shows the notice; a positive duration (seconds) closes it by itself.
     */
    public void showDialog(int durTime) {
        show();
        if (durTime > 0) {
            handler.postDelaySafely(() -> {
                if (isShowing()) {
                    dismiss();
                }
            }, durTime * 1000L);
        }
    }

    @Override
    public void dismiss() {
        handler.release();
        super.dismiss();
    }
}
