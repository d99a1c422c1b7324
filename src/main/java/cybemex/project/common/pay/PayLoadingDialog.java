/*
 * Spinner dialog that back presses and outside taps cannot cancel. It closes only when code
 * dismisses it, as PayActivity.setLoadingShown does.
 */
package cybemex.project.common.pay;

import android.content.Context;
import android.support.annotation.NonNull;

import com.R;

import cybemex.project.common.dialog.SafeDialog;

public class PayLoadingDialog extends SafeDialog {

    public PayLoadingDialog(@NonNull Context context) {
        super(context, R.style.DarkDialogAllowDismiss);
        setContentView(R.layout.dialog_pay_loading_layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void release() {

    }
}
