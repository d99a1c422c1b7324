/*
 * Dialog that lists payment methods as PayItemView rows; the user selects one and confirms.
 * Tapping a row clears every row's selection and marks that row. Confirm passes the selected row's
 * type to the select callback, or shows an error toast if nothing is selected. Dismissing the
 * dialog calls the dismiss callback unless a type has already been confirmed.
 */
package cybemex.project.common.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.garteria.ToastUtils;
import com.R;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.MessageUtils;

import rx.functions.Action1;

public class PayDialog extends SafeDialog implements View.OnClickListener {

    private static final String TAG = "PayDialog";

    private Runnable mDismissRunnable;
    private Action1<String> mTypeListener;

    /**
     * Cleared just before the select callback fires, so the caller can dismiss the dialog without
     * the dismiss callback treating it as a cancel. It is never set back to true.
     */
    private boolean needNotify = true;

    private List<PayItemView> mAllPayView;
    private PayItemView mWeChatPay;
    private PayItemView mGooglePay;
    private Button mConfirm;


    public PayDialog(@NonNull Context context, Runnable dismiss, Action1<String> select) {
        super(context, R.style.DarkDialogAllowDismiss);
        this.mDismissRunnable = dismiss;
        this.mTypeListener = select;
        setContentView(R.layout.dialog_pay_layout);

        mAllPayView = new ArrayList<>();
        mWeChatPay = (PayItemView) findViewById(R.id.wechat_pay);
        mWeChatPay.setup(PayConstants.payTypeWechat, R.mipmap.icon_wechat_pay, R.string.pay_by_wechat);
        // The WeChat row is built and added to the list but hidden, so in this layout only the
        // Google row can be tapped.
        mWeChatPay.setVisibility(View.GONE);

        mGooglePay = (PayItemView) findViewById(R.id.google_pay);
        mGooglePay.setup(PayConstants.payTypeGoogle, R.mipmap.icon_googleplay, R.string.pay_by_google);
        mConfirm = (Button) findViewById(R.id.pay_confirm);

        mAllPayView.add(mWeChatPay);
        mAllPayView.add(mGooglePay);
        mConfirm.setOnClickListener(this);
        mGooglePay.setOnClickListener(this);
        mWeChatPay.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (needNotify && mDismissRunnable != null) {
            mDismissRunnable.run();
        }
    }

    private void clearSelectedState() {
        for (PayItemView view : mAllPayView) {
            view.setSelect(false);
        }
    }

    /**
     * Returns the first selected row in list order, WeChat then Google. onClick keeps at most one
     * row selected.
     */
    private PayItemView getSelectedView() {
        for (PayItemView view : mAllPayView) {
            if (view.isSelected()) {
                return view;
            }
        }
        return null;
    }

    @Override
    protected void release() {
        // After this, getSelectedView returns null and clearSelectedState does nothing.
        mAllPayView.clear();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pay_confirm) {
            PayItemView view = getSelectedView();
            // With no select callback, confirm just dismisses the dialog, which reports through
            // the dismiss callback.
            if (mTypeListener != null) {
                if (view != null) {
                    needNotify = false;
                    mTypeListener.call(view.getType());
                } else {
                    ToastUtils.showLong(MessageUtils.getString(R.string.pay_select_error));
                }
            } else {
                dismiss();
            }
        } else if (id == R.id.wechat_pay) {
            clearSelectedState();
            mWeChatPay.setSelect(true);
        } else if (id == R.id.google_pay) {
            clearSelectedState();
            mGooglePay.setSelect(true);
        }
    }
}
