/*
 * Runs one Google Play in-app purchase for a single product id and confirms it with the payment
 * server before consuming it. start() either queries the inventory again, when setup already
 * succeeded, or calls startPay(), which hands this object to billingHelper.startPurchase;
 * onSetupFinished then sets setupDone and queries the inventory. If the product is already owned,
 * the old purchase is reported to /pay/googlePay and consumed before a new purchase flow launches;
 * otherwise the flow launches directly. A finished purchase is saved in the local order table,
 * reported with up to three retries and consumed, and only then is the listener told of success.
 * Server responses are handled on the main looper through handler, and after dispose() the billing
 * callbacks route to notifyError.
 */
package cybemex.project.common.pay.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.JsonUtils;
import cn.sytarex.support.ReportRobot;

import com.R;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ThreadUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import cybemex.project.common.db.UserPayOrderDaoHelper;
import cybemex.project.common.db.entity.UserPayOrderEntity;
import cybemex.project.common.event.ActivityEvent;
import cybemex.project.common.event.WebViewEvent;
import cybemex.project.common.model.PurchaseResult;
import cybemex.project.common.pay.PayHandler;
import cybemex.project.common.pay.PayListener;
import cybemex.project.common.pay.google.util.BillingHelper;
import cybemex.project.common.pay.google.util.BillingResult;
import cybemex.project.common.pay.google.util.PurchaseInventory;
import cybemex.project.common.pay.google.util.Purchase;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all four billing listener interfaces so the same instance can be passed to each
 * BillingHelper call. productId and listener are inherited from PayHandler.
 */
public class GooglePayHelper extends PayHandler implements BillingHelper.SetupListener, BillingHelper.ConsumeListener, BillingHelper.PurchaseListener, BillingHelper.InventoryListener {

    private static final String TAG = "GooglePayHelper";

    /**
     * Request code given to launchPurchaseFlow. The activity result for that flow reaches
     * BillingHelper only through handleActivityResult.
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * Upper bound for retryCount in reportPurchaseWithRetry. Because start() resets retryCount to
     * 0, a purchase report is sent at most four times: the first attempt plus three retries.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private Activity activity;
    private BillingHelper billingHelper;
    /**
     * Set only after a successful setup. On later calls, start() uses it to go straight to
     * queryInventory instead of startPay().
     */
    private boolean setupDone = false;

    /**
     * Bound to the main looper, so server responses are parsed and the listener is called on the
     * main thread. dispose() releases and nulls it.
     */
    private SafeHandler handler = null;

    private UserPayOrderDaoHelper orderDbHelper = null;
    /**
     * Shared by every reportPurchaseWithRetry call on this instance. It is reset by start() and on
     * a server success, and is not touched by reportPurchase.
     */
    private int retryCount = 0;

    /**
     * Builds the billing helper, the main-looper handler and the order database helper up front;
     * dispose() releases and nulls all three.
     */
    public GooglePayHelper(Activity activity, String productId, PayListener callback) {
        super(productId, callback);
        this.activity = activity;
        billingHelper = new BillingHelper(activity, "");
        billingHelper.enableDebugLogging(Logger.DEBUG, TAG);
        handler = new SafeHandler(Looper.getMainLooper());
        orderDbHelper = new UserPayOrderDaoHelper(activity);

        Logger.debug(TAG, "productId " + productId);
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.i(TAG, "onIabSetupFinished: ");
        // A setup failure goes straight to the listener. On success, billingHelper is still
        // checked, because it is null once dispose() has run.
        if (!result.isSuccess()) {
            //billingError while onIabSetUpFinished
            Log.i(TAG, "Error:" + result);
            notifyError(result);
        } else {
            if (billingHelper == null) {
                notifyError(result);
            } else {
                // Must be set before the query so that a later start() takes the queryInventory
                // branch rather than running startPay() again.
                setupDone = true;
                Log.i(TAG, "onIabSetupFinished: IabSetUp Success");
                billingHelper.queryInventory(this);
            }
        }
    }

    @Override
    public void onInventoryQueried(BillingResult result, PurchaseInventory inv) {
        if (billingHelper == null) {
            notifyError(result);
        } else {
            if (result.isSuccess()) {
                // A purchase of this product in the inventory means it is still owned. It is
                // reported and consumed first, and the new purchase flow starts only after that
                // consumption succeeds.
                final Purchase purchase = inv.getPurchase(productId);
                if (purchase != null) {
                    try {
                        Logger.debug(TAG, purchase.toString());
                        // The row saved in onPurchaseFinished keeps the buyer's session token in
                        // otherData2. That token is preferred so the old order is reported for the
                        // same user; the current global token is used when the row is missing or
                        // its token is empty.
                        UserPayOrderEntity userPayOrderEntity = orderDbHelper.getUserPayOrderByOrderId(purchase.getOrderId());
                        if (Utils.targetIsNull(userPayOrderEntity)) {
                            Logger.debug(TAG, "we don't have this entity in dataBase so we report use curToken");
                            reportAndConsume(purchase, GlobalUserState.getGlobalState().getToken());
                        } else {
                            String otherData2 = userPayOrderEntity.getOtherData2();
                            if (TextUtils.isEmpty(otherData2)) {
                                Logger.debug(TAG, "we  have this entity in dataBase,but this token is null, so we report use curToken");
                                reportAndConsume(purchase, GlobalUserState.getGlobalState().getToken());
                            } else {
                                Logger.debug(TAG, "we have this entity in dataBase ,so we report use entity curToken");
                                reportAndConsume(purchase, otherData2);
                            }
                        }
                    } catch (Exception e) {
                        notifyError(new BillingResult(-1002, ""));
                    }
                } else {
                    // Nothing owned, so the purchase flow can start right away.
                    startGooglePay(productId);
                }
            } else {
                notifyError(result);
            }
        }
    }

    /**
     * Chains three asynchronous steps: the server report, then consumeAsync once the server
     * accepts, then a new purchase flow for productId once consumption succeeds. A failure at any
     * step goes to notifyError and ends the chain.
     */
    private void reportAndConsume(Purchase purchase, String token) {
        reportPurchase(purchase.getOrderId(), purchase.getSignature(), purchase.getPurchaseData(), token, () -> {
            Logger.debug(TAG, "we finish report own product order " + purchase.toString());
            Logger.debug(TAG, "we begin consumeAsync ");
            billingHelper.consumeAsync(purchase, (purchase1, result) -> {
                // Re-checked inside the callback because dispose() may have nulled the helper
                // while consumption was pending.
                if (billingHelper == null) {
                    notifyError(result);
                } else {
                    if (result.isFailure()) {
                        Log.i(TAG, "Error:" + String.valueOf(result));
                        notifyError(result);
                    } else {
                        Logger.debug(TAG, "we finish consumeAsync success ");
                        startGooglePay(productId);
                    }
                }
            });
        });

    }


    /**
     * True while fewer than MAX_RETRY_COUNT retries have been used: retryCount 0, 1 and 2 allow
     * another attempt, 3 does not.
     */
    public boolean canRetry() {
        return retryCount < MAX_RETRY_COUNT;
    }


    /**
     * Posts the signature and purchase data to /pay/googlePay with the given session token inside
     * ThreadUtils.executeRx. runnable runs only when the first returned purchase has op_result
     * PAY_SUCCESS. This path never retries: an empty list, any other op_result, a failed request
     * or an error all report BillingResult code 5, which shows the initialisation-failed text.
     * Callers fill the first parameter with the order id, and it is the key used to delete the
     * local order row.
     */
    public void reportPurchase(String purchaseToken, String signature, final String data, String token, final Runnable runnable) {
        ThreadUtils.executeRx(() -> {
            JSONObject jsonObject = new JSONObject();
            // A JSONException is only printed; the request is still sent with whatever fields were
            // added before it.
            try {
                jsonObject.put("signature", signature);
                jsonObject.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestTask.newRequest(false, "/pay/googlePay", token
                    , jsonObject
                    , new ResponseCallback() {

                        @Override
                        public void onSuccess(String tag) {
                            // Posted through handler so that parsing, database work and listener
                            // calls happen on the main looper.
                            handler.postSafely(() -> {
                                PurchaseResult purchaseResult = JsonUtils.getGson().fromJson(tag, PurchaseResult.class);
                                if (purchaseResult.purchase.size() == 0) {
                                    notifyError(new BillingResult(5, ""));
                                } else {
                                    switch (purchaseResult.purchase.get(0).getOp_result()) {
                                        case GooglePayErrors.PAY_SUCCESS:
                                            Utils.runSafely(() -> {
                                                // Once the server accepts the purchase, the local
                                                // order row saved at purchase time is deleted before
                                                // the follow-up step runs.
                                                if (orderDbHelper != null) {
                                                    orderDbHelper.deleteData(GlobalUserState.getGlobalState().getUserId(), purchaseToken);
                                                }
                                            });
                                            ReportRobot.robot.report("GOOGLE_PAY_SERVER_SUCCESS");
                                            if (runnable != null) {
                                                runnable.run();
                                            }
                                            break;
                                        default:
                                            notifyError(new BillingResult(5, ""));
                                    }
                                }

                            });
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            notifyError(new BillingResult(5, ""));
                        }

                        @Override
                        public void onError(Exception e) {
                            notifyError(new BillingResult(5, ""));

                        }

                    }).execute();
        });
    }


    /**
     * Sends the same request as reportPurchase, but always with the current global token. For
     * every op_result other than PAY_SUCCESS it resends itself while canRetry() holds, then
     * reports the last code through notifyServerError. Trace from retryCount 0: three PAY_DOING
     * answers raise it to 3, and a fourth PAY_DOING calls notifyServerError with 2001. Retries are
     * sent immediately, with no delay between them.
     */
    public void reportPurchaseWithRetry(final String purchaseToken, String signature, final String data, final Runnable successCallback, final Runnable failedCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("signature", signature);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestTask.newRequest(false, "/pay/googlePay", GlobalUserState.getGlobalState().getToken()
                , jsonObject
                , new ResponseCallback() {

                    @Override
                    public void onSuccess(String tag) {
                        handler.postSafely(() -> {
                            PurchaseResult purchaseResult = JsonUtils.getGson().fromJson(tag, PurchaseResult.class);
                            // An empty purchase list only records an event: neither callback runs
                            // and the listener is not called.
                            if (purchaseResult.purchase.size() == 0) {
                                ReportRobot.robot.report("SERVER_RETURN_DATA_ERROR_SIZE_0");
                            } else {
                                switch (purchaseResult.purchase.get(0).getOp_result()) {
                                    case GooglePayErrors.PAY_SUCCESS:
                                        // Reset on success so a later purchase through this helper
                                        // starts with all retries available.
                                        retryCount = 0;
                                        Utils.runSafely(() -> {
                                            if (orderDbHelper != null) {
                                                orderDbHelper.deleteData(GlobalUserState.getGlobalState().getUserId(), purchaseToken);
                                            }
                                        });
                                        ReportRobot.robot.report("GOOGLE_PAY_SERVER_SUCCESS");
                                        if (successCallback != null) {
                                            successCallback.run();
                                        }
                                        break;
                                    case GooglePayErrors.PAY_DOING:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.PAY_DOING, GooglePayErrors.getServerErrorMessage(GooglePayErrors.PAY_DOING));
                                        }
                                        break;
                                    case GooglePayErrors.SERVER_ERROR:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.SERVER_ERROR, GooglePayErrors.getServerErrorMessage(GooglePayErrors.SERVER_ERROR));
                                        }
                                        break;
                                    case GooglePayErrors.PAY_FAILED:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.PAY_FAILED, GooglePayErrors.getServerErrorMessage(GooglePayErrors.PAY_FAILED));
                                        }
                                        break;
                                    case GooglePayErrors.UNKNOWN_PRODUCT:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.UNKNOWN_PRODUCT, GooglePayErrors.getServerErrorMessage(GooglePayErrors.UNKNOWN_PRODUCT));
                                        }
                                        break;
                                    case GooglePayErrors.VERIFY_FAILED:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.VERIFY_FAILED, GooglePayErrors.getServerErrorMessage(GooglePayErrors.VERIFY_FAILED));
                                        }
                                        break;
                                    case GooglePayErrors.UPDATE_FAILED:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.UPDATE_FAILED, GooglePayErrors.getServerErrorMessage(GooglePayErrors.UPDATE_FAILED));
                                        }
                                        break;
                                    // Unknown op_result values retry like the known ones and, once
                                    // retries run out, are reported as SERVER_ERROR.
                                    default:
                                        if (canRetry()) {
                                            retryCount += 1;
                                            reportPurchaseWithRetry(purchaseToken, signature, data, successCallback, failedCallback);
                                        } else {
                                            notifyServerError(GooglePayErrors.SERVER_ERROR, GooglePayErrors.getServerErrorMessage(GooglePayErrors.SERVER_ERROR));
                                        }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        Log.i(TAG, "onFailed: " + code + " fail reason " + error);
                        notifyServerError(GooglePayErrors.SERVER_ERROR, GooglePayErrors.getServerErrorMessage(GooglePayErrors.SERVER_ERROR));
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.i(TAG, "onErrorFromGoogle: ");
                        notifyServerError(GooglePayErrors.SERVER_ERROR, GooglePayErrors.getServerErrorMessage(GooglePayErrors.SERVER_ERROR));
                    }

                }).execute();
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        if (billingHelper == null) {
            //billing error while onIabPurchaseFinished
            notifyError(result);
        } else {
            if (result.isFailure()) {
                notifyError(result);
            } else {
                // Only purchase state 0 continues. Any other state, or a null purchase, is
                // reported as -1002.
                if (info != null && info.getPurchaseState() == 0) {
                    //此处需要上报服务器
                    ReportRobot.robot.report("GOOGLE_PAY_SUCCESS");
                    // The row is written before the server report, so the purchase and the buyer's
                    // token remain stored if the report fails. onInventoryQueried later reads
                    // otherData2 to report it for the same user, and a successful report deletes
                    // the row.
                    UserPayOrderEntity userPayOrderEntity = new UserPayOrderEntity();
                    userPayOrderEntity.setUserId(GlobalUserState.getGlobalState().getUserId());
                    userPayOrderEntity.setOrderState(-1);
                    userPayOrderEntity.setProductId(info.getProductId());
                    userPayOrderEntity.setPackageName(info.getPackageName());
                    userPayOrderEntity.setOrderId(info.getOrderId());
                    userPayOrderEntity.setPurchaseTime(info.getPurchaseTime());
                    userPayOrderEntity.setPurchaseToken(info.getPurchaseToken());
                    userPayOrderEntity.setPurchaseData(info.getPurchaseData());
                    userPayOrderEntity.setSignature(info.getSignature());
                    userPayOrderEntity.setOtherData1("0");
                    userPayOrderEntity.setOtherData2(GlobalUserState.getGlobalState().getToken());
                    // A failed insert is only reported as INSERT_PAY_ORDER_FAILED; the server
                    // report still goes ahead.
                    try {
                        if (orderDbHelper != null) {
                            orderDbHelper.insertData(userPayOrderEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.runSafely(() -> {
                            ReportRobot.robot.report("INSERT_PAY_ORDER_FAILED");
                        });
                    }
                    // Consumption starts only after the server has accepted the purchase, and its
                    // result arrives in onConsumeFinished because this object is the listener. The
                    // failure callback is empty; failures reach the listener through
                    // notifyServerError instead.
                    reportPurchaseWithRetry(info.getOrderId(), info.getSignature(), info.getPurchaseData(), () -> {
                        billingHelper.consumeAsync(info, this);
                    }, () -> {
                    });
                } else {
                    notifyError(new BillingResult(-1002, ""));
                }
            }
        }

    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        if (billingHelper == null) {
            //1.billing error while onIabConsumeFinished
            notifyError(result);
        } else {
            //1.billing error while onIabConsumeFinished
            if (result.isFailure()) {
                notifyError(result);
            } else {
                //success
                Log.i(TAG, "onConsumeFinished: consume Success");
                // notifySuccess is called only here, after the server has accepted a new purchase
                // and consumption has succeeded.
                notifySuccess(productId);
            }
        }
    }

    private void notifySuccess(String productId) {
        if (listener != null) {
            listener.onSuccess();
            // Along with onSuccess, a WebViewPayResultEvent with code 0 is handed to
            // RxHelper.cancel; notifyFailure does the same with -1 and the message. Neither
            // happens when there is no listener.
            RxHelper.cancel(new WebViewEvent.WebViewPayResultEvent(0, "Success"));
        }
    }

    /**
     * Without a billing helper, the listener gets the init-failed text through notifyFailure.
     * Otherwise the purchase flow launches with REQUEST_CODE and this object as its purchase
     * listener.
     */
    private void startGooglePay(String productId) {
        if (billingHelper == null) {
            notifyFailure(MessageUtils.getString(R.string.pay_google_init_failed));
        } else {
            billingHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE, this, "");
        }
    }


    private void notifyServerError(int errorCode, String moreInfo) {
        if (listener != null) {
            listener.onServerError(errorCode, moreInfo);
        }
    }

    /**
     * All billing-side errors pass through here and become text via getBillingErrorMessage, which
     * also sends the matching report event. Nothing happens when there is no listener.
     */
    private void notifyError(BillingResult result) {
        if (listener != null) {
            listener.onGoogleError(GooglePayErrors.getBillingErrorMessage(result));
        }
    }

    private void notifyFailure(String msg) {
        if (listener != null) {
            RxHelper.cancel(new WebViewEvent.WebViewPayResultEvent(-1, msg));
            listener.onGoogleError(msg);
        }
    }


    /**
     * Entry point for each purchase attempt. It resets the retry budget, then re-queries the
     * inventory if setup already succeeded, or starts setup through startPay() if not. If setup is
     * done but the helper was disposed, nothing happens and the listener is not called.
     */
    @Override
    public void start() {
        retryCount = 0;
        if (setupDone) {
            if (billingHelper != null) {
                billingHelper.queryInventory(this);
            }
        } else {
            startPay();
        }
    }

    @Override
    public void startPay() {
        // An empty session token ends the attempt here with the -1002 error, before onStart. The
        // token is what gets stored with the order and sent with every server report.
        if (TextUtils.isEmpty(GlobalUserState.getGlobalState().getToken())) {
            notifyError(new BillingResult(-1002, ""));
        } else {
            if (listener != null) {
                listener.onStart();
            }
            billingHelper.startPurchase(this);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) {
            return false;
        } else {
            return billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dispose() {
        // Each release is guarded by a null check, so a second call only repeats the RxHelper
        // event. Afterwards, billing callbacks see a null billingHelper and go to notifyError.
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (orderDbHelper != null) {
            orderDbHelper.release();
            orderDbHelper = null;
        }
        activity = null;
        RxHelper.cancel(new ActivityEvent.StartPayTaskEvent());
    }

    /**
     * Marks the purchase consumed through Purchase.consume() alone, without calling the billing
     * helper, and always returns true.
     */
    boolean consumeOrder(Purchase info) {
        info.consume();
        return true;
    }

}
