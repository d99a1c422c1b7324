/*
 * Shows a payment result. isSuccess switches between a success icon and a failure reason with
 * buttons, and callers can then replace the title and reason. Retry dismisses without reporting
 * and then runs the retry runnable. Cancel, or any other dismiss, runs the dismiss runnable.
 */
package cybemex.project.common.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.MessageUtils;

public class PayResultDialog extends SafeDialog implements View.OnClickListener {

    private boolean isSuccess = false;
    private TextView mTitle;
    private ImageView mSuccessView;
    private View mFailContainer;
    private TextView mFailReason;
    private Button mRetry;
    private Button mCancel;
    /**
     * Reset to true on every show, so the retry path's suppression applies to one dismissal only.
     */
    private boolean needReportDismiss = true;

    private Runnable mRetryRunnable;
    private Runnable mDismissRunnable;

    public PayResultDialog(@NonNull Context context, Runnable dismissRunnable, Runnable reTryRunable) {
        super(context, R.style.DarkDialogAllowDismiss);
        setContentView(R.layout.dialog_pay_state_layout);
        mTitle = (TextView) findViewById(R.id.pay_state_title);
        mSuccessView = (ImageView) findViewById(R.id.pay_state_success);
        mFailContainer = findViewById(R.id.pay_btn_container);
        mFailReason = (TextView) findViewById(R.id.pay_state_fail_reason);
        mRetry = (Button) findViewById(R.id.pay_retry);
        mCancel = (Button) findViewById(R.id.pay_cancel);
        mRetry.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        this.mRetryRunnable = reTryRunable;
        this.mDismissRunnable = dismissRunnable;
    }


    public void setTitle(String str) {
        mTitle.setText(str);
    }

    /**
     * Passing true only makes the retry button visible again. The cancel button keeps the text,
     * color and background set by the false branch.
     */
    public void needReTryButton(boolean show) {
        if (show) {
            mRetry.setVisibility(View.VISIBLE);
        } else {
            mRetry.setVisibility(View.GONE);
            mCancel.setText(MessageUtils.getString(R.string.action_cancel));
            mCancel.setTextColor(getContext().getResources().getColor(R.color.mdtp_white));
            mCancel.setBackgroundResource(R.drawable.user_temp_dialog_kick_btn_bg);
        }
    }

    /**
     * Sets the default title for the chosen state. Call setTitle after this to replace it.
     */
    public void isSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
        if (isSuccess) {
            mTitle.setText(MessageUtils.getString(R.string.pay_state_success));
            mSuccessView.setVisibility(View.VISIBLE);
            mFailContainer.setVisibility(View.GONE);
            mFailReason.setVisibility(View.GONE);
        } else {
            mTitle.setText(MessageUtils.getString(R.string.pay_state_fail));
            mSuccessView.setVisibility(View.GONE);
            mFailContainer.setVisibility(View.VISIBLE);
            mFailReason.setVisibility(View.VISIBLE);
        }
    }

    public void setReason(String reason) {
        this.mFailReason.setText(reason);
    }


    @Override
    public void show() {
        super.show();
        needReportDismiss = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (needReportDismiss && mDismissRunnable != null) {
            mDismissRunnable.run();
        }
    }

    @Override
    protected void release() {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_retry) {
            // Cleared before dismiss so the dismiss runnable is skipped. The retry runnable then
            // runs after the dialog has closed.
            needReportDismiss = false;
            dismiss();
            if (mRetryRunnable != null) {
                mRetryRunnable.run();
            }
        } else if (id == R.id.pay_cancel) {
            dismiss();
        }
    }
}
