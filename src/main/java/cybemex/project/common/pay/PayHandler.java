/*
 * Base class for one payment method. It holds the product id and the listener for subclasses.
 * PayActivity calls startPay first and start for retries, passes on activity results, and disposes
 * of the handler on destroy.
 */
package cybemex.project.common.pay;

import android.content.Intent;

public abstract class PayHandler {

    protected String productId;
    protected PayListener listener;

    public PayHandler(String productId, PayListener listener) {
        this.productId = productId;
        this.listener = listener;
    }

    abstract public void start();

    abstract public boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    abstract public void startPay();

    abstract public void dispose();
}
