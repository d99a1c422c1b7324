/*
 * Confirmation dialog with a title, a message and two buttons. Each button runs the listener the
 * caller supplied, or just dismisses if none was given. The text constructors turn off cancelling
 * by Back and by outside touch. The width follows a short-side rule capped at 340dp, and negative
 * shows or hides the cancel button.
 */
package cybemex.project.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;
import com.R;

public class VoiceLeaveDialog extends Dialog {
    private View btnSure;
    private View btnCancel;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    private TextView tvTitle;
    private TextView tvMsg;
    private Context mContext;
    private String title;
    private String msg;

    public VoiceLeaveDialog(@NonNull Context context, String title, String msg, View.OnClickListener confirmClickListener) {
        // No cancel listener is passed, so the cancel button simply dismisses.
        this(context, title, msg, confirmClickListener, null, false);
    }

    public VoiceLeaveDialog(@NonNull Context context, String title, String msg, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener, boolean cancelMode) {
        super(context, R.style.DarkDialog);
        this.mContext = context;
        this.title = title;
        this.msg = msg;
        this.confirmClickListener = confirmClickListener;
        this.cancelClickListener = cancelClickListener;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        init();
    }

    /**
     * Sets no title, message or listeners, so both buttons only dismiss. Cancelling is not
     * switched off here.
     */
    public VoiceLeaveDialog(@NonNull Context context, @StyleRes int themeResId) {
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_leave, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        setContentView(view);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);

        tvTitle.setText(title);
        tvMsg.setText(msg);
    }

    /**
     * Uses 340dp only if the short side exceeds it by more than a quarter of the short side,
     * otherwise 95% of the short side.
     */
    private void initWindow() {
        int maxPx = ScreenUtils.dpToPx(340.0f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int mincha = (int) (ScreenUtils.getShortSide() * 0.25f);
        if (ScreenUtils.getShortSide() - maxPx > mincha) {
            lp.width = maxPx;
        } else {
            lp.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        getWindow().setAttributes(lp);
    }

    private void initListener() {
        // A supplied listener replaces the dismiss entirely, so it must close the dialog itself if
        // that is wanted.
        btnSure.setOnClickListener(confirmClickListener == null ? v -> dismiss() : confirmClickListener);
        btnCancel.setOnClickListener(cancelClickListener == null ? v -> dismiss() : cancelClickListener);
    }

    /**
     * Passing false uses GONE, so the hidden cancel button also gives up its space.
     */
    public void negative(boolean result) {
        if (result) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }
}
