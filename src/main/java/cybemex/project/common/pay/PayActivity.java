/*
 * Runs the payment flow for one product. It shows a method picker, then builds a PayHandler for
 * the chosen method, shows a loading dialog while it runs and a result dialog at the end. The
 * product id arrives in the launch intent via start and is passed to the Google handler. Listener
 * callbacks go through runOnUiThreadSafely before they touch any dialog. Dismissing the picker,
 * the success dialog or the fail dialog (other than by retry) finishes the activity, and onDestroy
 * disposes of the handler.
 */
package cybemex.project.common.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.pay.google.GooglePayErrors;
import cybemex.project.common.pay.google.GooglePayHelper;
import cybemex.project.common.pay.wechat.WechatPayHelper;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.Utils;

public class PayActivity extends SafeActivity {

    private static final String TAG = "PayActivity";

    private PayDialog payDialog;
    private PayResultDialog failDialog;
    private PayResultDialog successDialog;
    private PayLoadingDialog loadingDialog;

    private PayHandler payHandler;

    private String productId = "";//充值金额类型ID


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setWindowStatusBarColor(this, android.R.color.transparent);

        productId = IntentDataHelper.getProductId(getIntent());

        loadingDialog = new PayLoadingDialog(this);
        // The first runnable runs on a normal dismiss and finishes the activity. The second is the
        // retry action: it shows the loader and restarts the same handler through start, not
        // startPay. The retry button stops the dismiss callback from running, so retrying keeps
        // the activity open.
        failDialog = new PayResultDialog(this, () -> {
            finish();
        }, () -> {
            setLoadingShown(true);
            if (payHandler != null) {
                payHandler.start();
            }
        });

        // This dialog has no retry runnable, so any dismiss of it finishes the activity, including
        // when it is used for server failures.
        successDialog = new PayResultDialog(this, () -> {
            finish();
        }, null);

        payDialog = new PayDialog(this, () -> {
            Log.i(TAG, "onCreate: Dismiss Pay Dialog");
            finish();
        }, (type) -> {
            Log.i(TAG, "onCreate: Select Type is " + type);
            if (payDialog != null) {
                payDialog.dismiss();
            }

            // A type that matches no case gives null, and then nothing starts.
            payHandler = createPayHandler(type);
            if (payHandler != null) {
                payHandler.startPay();
            }
        });

        payDialog.show();
    }

    private PayHandler createPayHandler(String type) {
        PayHandler payHandler = null;
        switch (type) {
            case PayConstants.payTypeGoogle:
                payHandler = new GooglePayHelper(this, productId, new PayListener() {

                    @Override
                    public void onGoogleError(final String reason) {
                        Log.i(TAG, "onErrorFromGoogle: " + reason);
                        runOnUiThreadSafely(() -> {
                            setLoadingShown(false);
                            showFailResult(reason);
                        });
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "onSuccess: ");
                        runOnUiThreadSafely(() -> {
                            setLoadingShown(false);
                            showSuccessResult();
                        });
                    }

                    @Override
                    public void onServerError(int code, final String reason) {
                        Log.i(TAG, "onErrorFromServer: " + code + ", reason=" + reason);
                        runOnUiThreadSafely(() -> {
                            setLoadingShown(false);
                            showServerFailResult(code, reason);
                        });
                    }

                    @Override
                    public void onStart() {
                        Log.i(TAG, "onStart: ");
                        runOnUiThreadSafely(() -> {
                            setLoadingShown(true);
                        });
                    }
                });
                break;
            case PayConstants.payTypeWechat:
                // The WeChat handler gets the fixed diamonds product id and no listener, so none
                // of the loading or result dialogs here react to its outcome.
                payHandler = new WechatPayHelper(this, PayConstants.diamonds60ProductId, null);
                break;
        }
        return payHandler;
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    private void showSuccessResult() {
        // The isShowing check makes repeated callbacks do nothing while a result is already on
        // screen.
        if (successDialog != null && !successDialog.isShowing()) {
            successDialog.isSuccess(true);
            successDialog.show();
        }
    }

    private void showFailResult(String reason) {
        if (failDialog != null && !failDialog.isShowing()) {
            failDialog.isSuccess(false);
            failDialog.setReason(reason);
            failDialog.show();
        }
    }

    private void showServerFailResult(int code, String failReason) {
        // server errors reuse the success dialog, without a retry button
        if (successDialog != null && !successDialog.isShowing()) {
            successDialog.isSuccess(false);
            successDialog.setTitle(failReason);
            // The server reason becomes the title, and the detail text is looked up from the code.
            // isSuccess must run first because it overwrites the title.
            successDialog.setReason(GooglePayErrors.getServerErrorDetail(code));
            successDialog.needReTryButton(false);
            successDialog.show();
        }
    }


    /**
     * Shows or hides the loader only when its state changes, so repeated calls with the same value
     * have no effect.
     */
    private void setLoadingShown(boolean shown) {
        if (loadingDialog != null) {
            if (shown && !loadingDialog.isShowing()) {
                loadingDialog.show();
            } else if (!shown && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Entry point. The product id travels in the intent and is read back in onCreate.
     */
    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, PayActivity.class);
        IntentDataHelper.setProductId(intent, productId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        // After dispose, payHandler is set to null, so any later onActivityResult falls through to
        // the default handling.
        if (payHandler != null) {
            payHandler.dispose();
            payHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payHandler != null) {
            // The handler gets the first chance at each result. Results it returns false for fall
            // through to the default handling.
            if (!payHandler.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
