/*
 * Meets the PayHandler contract for WeChat without making any payment. It stores the activity,
 * product id and listener, but start, startPay and dispose do nothing, and handleActivityResult
 * always returns false.
 */
package cybemex.project.common.pay.wechat;

import android.app.Activity;
import android.content.Intent;

import cybemex.project.common.pay.PayHandler;
import cybemex.project.common.pay.PayListener;

public class WechatPayHelper extends PayHandler {

    private PayListener callback;
    private Activity activity;
    private String productId2;

    public WechatPayHelper(Activity activity, String productId, PayListener callback) {
        super(productId, callback);
        this.activity = activity;
        this.productId2 = productId;
        this.callback = callback;
    }

    @Override
    public void startPay() {

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void dispose() {

    }
}
