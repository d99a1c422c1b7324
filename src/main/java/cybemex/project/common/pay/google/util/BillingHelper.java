package cybemex.project.common.pay.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Talks to the Google Play billing service. The service is not on this device (a plain stand-in
 * of the host): setup and purchases answer "billing unavailable" (response 3), the inventory holds
 * no purchase and a consume finds no owned item (response 8). Nothing is ever paid. Every answer
 * comes back on the main thread, as the service's would.
 */
public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, PurchaseInventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private static final String UNAVAILABLE = "Billing service unavailable on device.";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String publicKey;
    private boolean debug;
    private String debugTag = "BillingHelper";
    private boolean disposed;
    private int pending;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        debugTag = tag;
    }

    public void startSetup(SetupListener listener) {
        log("startSetup");
        post(() -> listener.onSetupFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, UNAVAILABLE)));
    }

    /** Sets up the service for a purchase; same answer as startSetup. */
    public void startPurchase(SetupListener listener) {
        startSetup(listener);
    }

    public void queryInventory(InventoryListener listener) {
        queryInventoryAsync(listener);
    }

    public void queryInventoryAsync(InventoryListener listener) {
        log("queryInventory");
        post(() -> listener.onInventoryQueried(new BillingResult(BillingResult.OK, "Inventory refresh successful."),
                new PurchaseInventory()));
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode, PurchaseListener listener,
                                   String extraData) {
        log("launchPurchaseFlow " + productId);
        post(() -> listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE, UNAVAILABLE), null));
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) {
        log("consumeAsync " + purchase);
        post(() -> listener.onConsumeFinished(purchase, new BillingResult(BillingResult.ITEM_NOT_OWNED, "Item not owned.")));
    }

    /** No purchase flow ever starts, so no activity result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Setup never succeeds here, since the service is unavailable. */
    public boolean isSetupDone() {
        return false;
    }

    /** A helper needs a reset only after a successful setup, which never happens here. */
    public boolean needsReset() {
        return false;
    }

    /** Makes a disposed helper usable again, for a new setup. */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        synchronized (this) {
            pending = 0;
        }
        disposed = false;
    }

    /** Whether an answer is still on its way to a listener. */
    public synchronized boolean isAsyncInProgress() {
        return pending > 0;
    }

    private void post(Runnable runnable) {
        if (!disposed) {
            synchronized (this) {
                pending++;
            }
            handler.post(() -> {
                synchronized (this) {
                    pending--;
                }
                if (!disposed) {
                    runnable.run();
                }
            });
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d(debugTag, msg);
        }
    }
}
