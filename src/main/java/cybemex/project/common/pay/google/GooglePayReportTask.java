/*
 * Reports purchases that the billing helper still holds to the server's /pay/googlePay endpoint,
 * and consumes those the server accepts. start() either resets and re-runs setup, runs setup for
 * the first time, or goes straight to queryInventoryAndReport, which posts each purchase with a
 * token taken from its stored local order or else from the global user state. An accepted purchase
 * has its local record deleted and is then consumed on the main looper; a rejected one is only
 * reported. Each setup and query path, failed or not, ends in reportPendingOrders. release()
 * clears the shared fields, and several callbacks test them for null first.
 */
package cybemex.project.common.pay.google;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.ThreadUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import java.util.List;

import cybemex.project.common.db.UserPayOrderDaoHelper;
import cybemex.project.common.db.entity.UserPayOrderEntity;
import cybemex.project.common.model.PurchaseResult;
import cybemex.project.common.pay.google.util.BillingHelper;
import cybemex.project.common.pay.google.util.BillingResult;
import cybemex.project.common.pay.google.util.Purchase;
import cybemex.project.common.pay.google.util.PurchaseInventory;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * GooglePay流程如下:
 * QueryInventoryAsync(Get List<Purchase>)
 *     ->  /pay/googlePay(Async)
 *         Success: Delete local record & consumePurchase
 *         Failed: report error
 * 服务器返回result为2000时代表已经服务器本地生成订单,此时可以对Google建议上该订单进行消费,否则不用进行asyncConsume
 */

public class GooglePayReportTask {
    private Context context = null;
    /**
     * Set to null by release() only when no async billing call is in progress; callbacks compare
     * it with null to tell whether release ran while they were pending.
     */
    private BillingHelper billingClient = null;
    private boolean ready = false;
    /**
     * Local store of orders, looked up by Google order id in onNext and purged once the server
     * accepts a purchase.
     */
    private UserPayOrderDaoHelper orderDbHelper = null;
    /**
     * Bound to the main looper; consumption is posted through it.
     */
    private SafeHandler mainHandler = null;
    private static final String LOG_TAG = "GooglePayTask"; //Log 的Tag标识

    /**
     * Creates the billing helper, order store and main-looper handler up front; nothing is set up
     * or queried until start() runs.
     */
    public GooglePayReportTask(Context context) {
        this.context = context;
        this.billingClient = new BillingHelper(context, "");
        this.billingClient.enableDebugLogging(Logger.DEBUG, LOG_TAG);
        this.orderDbHelper = new UserPayOrderDaoHelper(context);
        this.mainHandler = new SafeHandler(Looper.getMainLooper());
    }

    /**
     * Runs the helper's asynchronous setup and, on success, moves on to the inventory query; a
     * failed setup, or a helper that is null or disposed, falls back to the local-order pass
     * instead.
     */
    private void startBillingSetup() {
        if (Utils.targetIsNotNull(billingClient) && billingClient.isDisposed() == false) {
            billingClient.startSetup(result -> {
                if (!result.isSuccess()) {
                    Log.i(LOG_TAG, "Error:" + result);
                    reportPendingOrders();
                    return;
                }
                // release() may have nulled the field while setup was pending, in which case the
                // query is skipped.
                if (billingClient == null) {
                    reportPendingOrders();
                    return;
                } else {
                    ready = true;
                    queryInventoryAndReport();
                }
            });
        } else {
            reportPendingOrders();
            return;
        }
    }

    /**
     * Called only from the 2000 branch of the server reply, after the local record delete has been
     * attempted; a failed consume is dropped without any report.
     */
    private void consumePurchase(Purchase purchase) {
        if (Utils.targetIsNotNull(billingClient) && billingClient.isDisposed() == false) {
            Logger.debug(LOG_TAG, "we begin consumeAsync ");
            billingClient.consumeAsync(purchase, (purchaseData, result) -> {
                // Guards against release() having nulled the helper before the consume callback
                // arrived.
                if (billingClient == null) {
                    return;
                } else {
                    if (result.isFailure()) {
                        return;
                    } else {
                        Logger.debug(LOG_TAG, "we finish consumeAsync ");
                    }
                }
            });
        }
    }

    private void logThreadName() {
        Logger.debug(LOG_TAG, "Thread Name =" + Thread.currentThread().getName());
    }

    /**
     * Asks the helper for owned purchases and reports each one on the executor used by
     * ThreadUtils.executeRx; a null helper, a failed query, a null inventory or an empty list goes
     * straight to reportPendingOrders.
     */
    private void queryInventoryAndReport() {
        if (Utils.targetIsNotNull(billingClient) && billingClient.isDisposed() == false) {
            Logger.debug(LOG_TAG, "startTask: queryInventoryAsync start");
            billingClient.queryInventoryAsync((result, inventory) -> {
                Logger.debug(LOG_TAG, "startTask: queryInventoryAsync finish");
                if (billingClient == null) {
                    reportPendingOrders();
                    return;
                } else if (!result.isSuccess()) {
                    Logger.debug(LOG_TAG, "startTask: queryInventoryAsync failed " + result.getMessage());
                    reportPendingOrders();
                    return;
                } else if (Utils.targetIsNotNull(inventory)) {
                    List<Purchase> purchases = inventory.getAllPurchases();
                    if (Utils.targetListIsNull(purchases)) {
                        reportPendingOrders();
                        return;
                    } else {
                        ThreadUtils.executeRx(() -> {
                            // onBackpressureBuffer holds up to 500 purchases the subscriber has
                            // not yet requested; beyond that RxJava signals an overflow error,
                            // which onError only logs.
                            Observable.from(purchases).onBackpressureBuffer((long) 500).subscribe(new Subscriber<Purchase>() {
                                @Override
                                public void onStart() {
                                    Logger.debug(LOG_TAG, "onStart: ");
                                    logThreadName();
                                }

                                @Override
                                public void onCompleted() {
                                    Logger.debug(LOG_TAG, "onCompleted: ");
                                    logThreadName();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Logger.debug(LOG_TAG, "onError: " + e.getMessage());
                                    logThreadName();
                                }

                                @Override
                                public void onNext(final Purchase purchase) {
                                    logThreadName();
                                    // A matching local record carries the token saved with the
                                    // order in otherData2; a purchase without one uses the current
                                    // user's token. entity can stay null here, which
                                    // reportOrderErrorWithReason tolerates by returning early.
                                    UserPayOrderEntity entity = orderDbHelper.getUserPayOrderByOrderId(purchase.getOrderId());
                                    String token;
                                    if (entity != null) {
                                        Logger.debug(LOG_TAG, "find a Order " + entity.toString());
                                        token = entity.getOtherData2();
                                    } else {
                                        token = GlobalUserState.getGlobalState().getToken();
                                    }
                                    if (TextUtils.isEmpty(token)) {
                                        GooglePayRetryTask.reportOrderErrorWithReason("TokenNull",entity);
                                        Logger.debug(LOG_TAG, "CurOrder Token is null");
                                        // Asks upstream for the next purchase even though this one
                                        // was not sent.
                                        request(1);
                                        return;
                                    }

                                    // Same body as the retry task sends: the signature and raw
                                    // purchase data; a JSONException leaves the key out.
                                    JSONObject jsonData = new JSONObject();
                                    try {
                                        jsonData.put("signature", purchase.getSignature());
                                        jsonData.put("data", purchase.getPurchaseData());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    RequestTask.newRequest(false, "/pay/googlePay", token, jsonData, new ResponseCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            logThreadName();
                                            PurchaseResult purchaseResult = JsonUtils.getGson().fromJson(result, PurchaseResult.class);
                                            // A reply with no purchase entries leaves both the
                                            // local record and the Google purchase untouched.
                                            if (purchaseResult.purchase.size() == 0) {
                                                return;
                                            }
                                            switch (purchaseResult.purchase.get(0).getOp_result()) {
                                                case 2000:
                                                    Utils.runSafely(() -> {
                                                        if (orderDbHelper != null) {
                                                            // Deletes by the current global user id, not the
                                                            // stored entity's, together with the Google order
                                                            // id.
                                                            orderDbHelper.deleteData(GlobalUserState.getGlobalState().getUserId(), purchase.getOrderId());
                                                        }
                                                    });
                                                    if (mainHandler != null) {
                                                        // Consumption is posted to the main looper so it
                                                        // starts only after the delete above has been
                                                        // attempted.
                                                        mainHandler.postSafely(() -> {
                                                            Logger.debug(LOG_TAG, "we finish report " + purchase);
                                                            consumePurchase(purchase);
                                                        });
                                                    }
                                                    break;
                                                default:
                                                    Logger.debug(LOG_TAG, "we finish report but report failed");
                                                    break;
                                            }
                                            request(1);

                                        }

                                        @Override
                                        public void onFailed(int code, String result) {
                                            // Only logged and reported; the purchase is neither
                                            // consumed nor removed from the local store, so it
                                            // stays available to a later run.
                                            Logger.debug(LOG_TAG, "we finish report but report failed");
                                            logThreadName();
                                            Utils.runSafely(() -> {
                                                GooglePayRetryTask.reportOrderErrorIds("ServerError", purchase.getOrderId(), entity.getUserId());
                                            });
                                            request(1);
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Logger.debug(LOG_TAG, "we finish report but report failed");
                                            logThreadName();
                                            Utils.runSafely(() -> {
                                                GooglePayRetryTask.reportOrderErrorIds("NetWorkError", purchase.getOrderId(), entity.getUserId());
                                            });
                                            request(1);
                                        }
                                    }).submit();

                                }
                            });

                            Logger.debug(LOG_TAG, "we finish server report. begin database check");

                            // Runs on the executor thread once subscribe() returns, handing stored
                            // orders to the local pass.
                            reportPendingOrders();
                        });
                        return;
                    }
                } else {
                    reportPendingOrders();
                    return;
                }
            });
        } else {
            reportPendingOrders();
            return;
        }
    }


    /**
     * Shared fallback for the setup and query paths; delegates to
     * Utils.executeAsyncPayDataReportAll with the stored context.
     */
    private void reportPendingOrders() {
        Logger.debug(LOG_TAG, "executeAsyncPayDataTask || Google Query Finish begin Async DataBaseTask");
        Utils.executeAsyncPayDataReportAll(context);
    }

    /**
     * A helper that finished setup but needs a reset is reset and set up again, one that finished
     * cleanly goes straight to the query, and one not yet set up runs setup first. A throwable
     * raised while choosing falls back to the local pass.
     */
    public void start() {
        try {
            Logger.debug(LOG_TAG, "start GooglePayTask");
            if (billingClient != null) {
                if (billingClient.isSetupDone()) {
                    if (billingClient.needsReset()) {
                        billingClient.reset();
                        startBillingSetup();
                    } else {
                        queryInventoryAndReport();
                    }
                } else {
                    startBillingSetup();
                }
            } else {
                reportPendingOrders();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reportPendingOrders();
        }
    }

    /**
     * Frees the order store and handler and drops the context; the billing helper is disposed only
     * when no async call is running, otherwise it stays set so the in-flight callback can still
     * use it.
     */
    public void release() {
        if (orderDbHelper != null) {
            orderDbHelper.release();
            orderDbHelper = null;
        }
        if (billingClient != null && !billingClient.isAsyncInProgress()) {
            billingClient.dispose();
            billingClient = null;
        }
        if (mainHandler != null) {
            mainHandler.release();
            mainHandler = null;
        }
        if (context != null) {
            context = null;
        }
    }

}
