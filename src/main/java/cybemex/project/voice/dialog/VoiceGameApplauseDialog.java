/*
 * Shows a centered confirm dialog: the sure button calls an optional listener and then dismisses,
 * while cancel and Back only dismiss. The click handler reads the listener field at click time, so
 * setOnOkClickedListener can be called any time before the tap.
 */
package cybemex.project.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

public class VoiceGameApplauseDialog extends Dialog implements Destroyable {

    private View btnSure;
    private View btnCancel;

    private Context mContext;
    private OnOkClickedListener onOkClickedListener;

    public VoiceGameApplauseDialog(@NonNull Context context) {
        this(context, R.style.radius_dialog);
    }

    public VoiceGameApplauseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        init();
    }

    private void init() {
        initView();
        initWindow();
        initListener();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_applause, null);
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
    }

    /**
     * 380 dp unless that leaves a quarter or less of the short side free. Example: a 1440 px short
     * side at 3.5x density gives 1330 px; 110 px spare is not above 360, so the width becomes 1368
     * px.
     */
    private void initWindow() {
        int dialogWidth = ScreenUtils.dpToPx(380);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (ScreenUtils.getShortSide() - dialogWidth > (int) (ScreenUtils.getShortSide() * 0.25f)) {
            layoutParams.width = dialogWidth;
        } else {
            layoutParams.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        getWindow().setAttributes(layoutParams);
    }

    private void initListener() {
        // The listener runs before dismiss; with no listener set the button only closes the
        // dialog.
        btnSure.setOnClickListener(v -> {
            if (onOkClickedListener != null) {
                onOkClickedListener.onOkClicked();
            }
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            dismiss();
        });
    }


    public void setOnOkClickedListener(OnOkClickedListener listener) {
        this.onOkClickedListener = listener;
    }

    /**
     * A single callback with no data, fired only by the sure button.
     */
    public interface OnOkClickedListener {
        void onOkClicked();
    }

    @Override
    public void destroy() {

    }
}
