/*
 * Shows a bottom-anchored prompt with a countdown, asking the user to accept or reject free mode;
 * the answer goes to VoiceSocketHelper and the dialog closes. The three-argument constructor
 * stores duration and position before init, so the countdown is created with the real duration.
 * The show and dismiss overrides start and cancel the countdown, so it runs only while the dialog
 * is visible. When the countdown ends it dismisses the dialog without sending either answer.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.CountDownView;
import cybemex.project.voice.api.VoiceSocketHelper;

public class VoiceFreeStyleDialog extends SafeDialog implements Destroyable {

    public static final String TAG = "VoiceFreeStyleDialog";

    private View btnSure;
    private View btnCancel;
    private CountDownView countDownView;
    private TextView tvSeconds;

    private Context mContext;

    private int duration;
    private int position;

    public VoiceFreeStyleDialog(@NonNull Context context, int duration, int position) {
        this(context, R.style.DarkDialog);
        this.duration = duration;
        this.position = position;
        this.mContext = context;
        init();
    }


    /**
     * This constructor alone does not call init, so countDownView stays null; show and dismiss
     * check for that.
     */
    public VoiceFreeStyleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    private void init() {
        initView();
        initWindow();
        initListener();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_receive_freestyle, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(view);

        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);
        // Looked up through the dialog itself, which works because setContentView has just run.
        tvSeconds = findViewById(R.id.tv_seconds);
        countDownView = new CountDownView(tvSeconds, duration, () -> {
            dismiss();
        });
        // Gives the countdown the string resource used to format the seconds text.
        countDownView.setCountDownRule(R.string.str_voice_second_with_wrap_ss);

    }

    private void initWindow() {
        int dialogWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Same width rule as the other voice dialogs, then pinned to the bottom; with BOTTOM
        // gravity, y lifts the window 80 dp above the bottom edge.
        if (ScreenUtils.getShortSide() - dialogWidth > (int) (ScreenUtils.getShortSide() * 0.25f)) {
            layoutParams.width = dialogWidth;
        } else {
            layoutParams.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = ScreenUtils.dpToPx(80);
        getWindow().setAttributes(layoutParams);
    }

    private void initListener() {
        btnSure.setOnClickListener(v -> {
            accept();
        });

        btnCancel.setOnClickListener(v -> {
            refuse();
        });
    }

    private void accept() {
        // Sends the acceptance over the socket before closing; refuse mirrors this with the
        // rejection.
        VoiceSocketHelper.acceptFreeMode();
        dismiss();
    }

    private void refuse() {
        VoiceSocketHelper.rejectFreeMode();
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        if (countDownView != null) {
            countDownView.start();
        }
    }

    @Override
    public void dismiss() {
        // Every close path (Back, either button, countdown end) goes through here, so the
        // countdown is always cancelled and cannot fire again after closing.
        super.dismiss();
        if (countDownView != null) {
            countDownView.cancel();
        }
    }

    @Override
    protected void release() {
        // Drops the context reference.
        mContext = null;
    }

    @Override
    public void destroy() {

    }
}
