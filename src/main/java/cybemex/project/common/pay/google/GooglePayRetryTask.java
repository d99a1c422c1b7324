/*
 * Retries reporting of orders kept in the local order store to the server's /pay/googlePay
 * endpoint, run as a Runnable. run() loads every stored order and posts each with the token saved
 * in its otherData2, keeping a decimal count of failed attempts in otherData1. An order answered
 * with 2000 is deleted; any other answer, a failed request or a request exception increments and
 * saves the count, and an order whose count equals 6 is reported and skipped. finishOne() counts
 * finished orders plus one last call from run() and releases the store after the last of them. The
 * static report methods also serve GooglePayReportTask.
 */
package cybemex.project.common.pay.google;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.JsonUtils;
import cn.sytarex.support.ReportRobot;

import com.garteria.Logger;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import java.util.List;

import cybemex.project.common.db.UserPayOrderDaoHelper;
import cybemex.project.common.db.entity.UserPayOrderEntity;
import cybemex.project.common.model.PurchaseResult;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class GooglePayRetryTask implements Runnable {

    private Context context;
    private UserPayOrderDaoHelper orderDbHelper = null;
    /**
     * Filled by run() from the store; its size becomes orderCount, which bounds finishOne().
     */
    private List<UserPayOrderEntity> orders;
    private int orderCount = 0;
    /**
     * Counts finishOne() calls; release happens once it passes orderCount.
     */
    private int finishedCount = 0;
    private static final String LOG_TAG = "GooglePayOrderTask";
    /**
     * Makes the store release happen once even if release() is reached more than once.
     */
    private boolean released = false;

    public GooglePayRetryTask(Context context) {
        this.context = context;
    }

    /**
     * Frees the order store and drops the context only on the first call; later calls only log.
     * Pending callbacks test orderDbHelper for null before touching it.
     */
    private void release() {
        if (released == false) {
            released = true;
            if (orderDbHelper != null) {
                orderDbHelper.release();
                orderDbHelper = null;
            }
            if (context != null) {
                context = null;
            }
        }
        Log.i(LOG_TAG, "release Finish");
    }

    private void logThreadName() {
        Logger.debug(LOG_TAG, "Thread Name =" + Thread.currentThread().getName());
    }

    /**
     * Synchronized because response callbacks and run() may call it from different threads.
     * Example with orderCount 3: the three per-order calls bring finishedCount to 3, and the
     * fourth call, from either the last callback or the end of run(), releases.
     */
    private synchronized void finishOne() {
        finishedCount++;
        if (finishedCount > orderCount) {
            release();
        }
    }

    @Override
    public void run() {
        // Opened per run, so the store exists only between run() and the final release.
        orderDbHelper = new UserPayOrderDaoHelper(this.context);
        orders = orderDbHelper.getAllUserOrderEntity();
        if (Utils.targetListIsNull(orders)) {
            Logger.debug(LOG_TAG, "no error order");
            release();
        } else {
            // Set before subscribing so per-order finishOne() calls compare against the real
            // count; with it still 0, the first call would release at once (1 > 0).
            orderCount = orders.size();
            if (orderCount == 0) {
                Logger.debug(LOG_TAG, "Task length is 0");
                release();
            } else {
                Logger.debug(LOG_TAG, "begin Async Task");
                Logger.debug(LOG_TAG, orders.toString());
                Observable.from(orders).onBackpressureBuffer((long) 500).subscribe(new Subscriber<UserPayOrderEntity>() {
                    @Override
                    public void onStart() {
                        Logger.debug(LOG_TAG, "onStart: ");
                        logThreadName();
                    }

                    @Override
                    public void onCompleted() {
                        Logger.debug(LOG_TAG, "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(LOG_TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onNext(final UserPayOrderEntity entity) {
                        Logger.debug(LOG_TAG, "start entity: " + entity);
                        // Only an exact count of 6 stops retrying; a missing or non-numeric count
                        // never matches. Such an order is reported and finished without a request.
                        if (matchesRetryCount(entity.getOtherData1(), 6)) {
                            Logger.debug(LOG_TAG, "retry has been max so ingore it");
                            reportOrderErrorWithReason("RetryMax", entity);
                            finishOne();
                            return;
                        }
                        logThreadName();
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("signature", entity.getSignature());
                            jsonData.put("data", entity.getPurchaseData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.debug(LOG_TAG, "start RequestTask");
                        String token = entity.getOtherData2();
                        // An order stored without a token is reported and finished without any
                        // request.
                        if (TextUtils.isEmpty(token)) {
                            Logger.debug(LOG_TAG, "Token is Null report");
                            reportOrderErrorWithReason("TokenNull", entity);
                            request(1);
                            finishOne();
                            return;
                        }
                        ReportRobot.robot.report("INNER_REPORT_ORDER");
                        RequestTask.newRequest(false, "/pay/googlePay", token, jsonData, new ResponseCallback() {
                            @Override
                            public void onSuccess(String result) {
                                logThreadName();
                                Logger.debug(LOG_TAG, result);
                                PurchaseResult purchaseResult = JsonUtils.getGson().fromJson(result, PurchaseResult.class);

                                // Only the first purchase entry of the reply decides the outcome.
                                switch (purchaseResult.purchase.get(0).getOp_result()) {
                                    case 2000:
                                        Logger.debug(LOG_TAG, "Server pay success");
                                        if (orderDbHelper != null) {
                                            // Deleted by the entity's own user id and order id, so
                                            // a later run no longer picks it up.
                                            orderDbHelper.deleteData(entity.getUserId(), entity.getOrderId());
                                            Logger.debug(LOG_TAG, "deleteFinish");
                                        }
                                        break;
                                    default:
                                        Logger.debug(LOG_TAG, "Server pay failed");
                                        // A non-2000 answer counts as a failed attempt and the
                                        // bumped count is written back, so the limit carries
                                        // across runs. Example: otherData1 "5" becomes "6", and
                                        // the next run reports RetryMax and skips the order.
                                        entity.setOtherData1(incrementRetryCount(entity.getOtherData1()));
                                        if (orderDbHelper != null) {
                                            orderDbHelper.updateDataOtherData(entity.getUserId(), entity.getOrderId(), entity.getOtherData1());
                                        }
                                        Logger.debug(LOG_TAG, "Server pay update record retry count");
                                        reportOrderErrorWithReason("ServerError", entity);
                                        break;
                                }
                                request(1);
                                finishOne();
                            }

                            @Override
                            public void onFailed(int code, String result) {
                                // Same count update as a non-2000 answer; the order stays stored
                                // for the next run.
                                Utils.runSafely(() -> {
                                    entity.setOtherData1(incrementRetryCount(entity.getOtherData1()));
                                    if (orderDbHelper != null) {
                                        orderDbHelper.updateDataOtherData(entity.getUserId(), entity.getOrderId(), entity.getOtherData1());
                                    }
                                });
                                reportOrderErrorWithReason("ServerError", entity);
                                request(1);
                                finishOne();
                            }

                            @Override
                            public void onError(Exception e) {
                                Utils.runSafely(() -> {
                                    entity.setOtherData1(incrementRetryCount(entity.getOtherData1()));
                                    if (orderDbHelper != null) {
                                        orderDbHelper.updateDataOtherData(entity.getUserId(), entity.getOrderId(), entity.getOtherData1());
                                    }
                                });
                                reportOrderErrorWithReason("RequestException", entity);
                                request(1);
                                finishOne();
                            }
                        }).submit();

                    }
                });

                // Each order and this point count once each, and release() runs after the last of
                // them, so responses that arrive after subscribe() returns still reach orderDbHelper.
                Logger.debug(LOG_TAG, "end Async Task");
                finishOne();
            }
        }
    }

    /**
     * Parses count as a decimal int and compares it exactly with maxCount; null, empty or
     * non-numeric input gives false. Example: ("6", 6) is true, ("7", 6) is false.
     */
    public boolean matchesRetryCount(String count, int maxCount) {
        boolean result = false;
        try {
            result = Integer.parseInt(count) == maxCount;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Null or empty becomes "1" and a number n becomes n + 1 ("2" gives "3"); a non-numeric value
     * is returned unchanged because the parse exception is swallowed, so that order never matches
     * the limit. "2147483647" wraps to "-2147483648".
     */
    public String incrementRetryCount(String count) {
        String result = count;
        try {
            if (TextUtils.isEmpty(count)) {
                result = "1";
            } else {
                result = Integer.toString(Integer.parseInt(count) + 1);
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Takes ids alone, so GooglePayReportTask can report a purchase that has no stored entity; the
     * text goes to ReportEventUtils.reportException inside runSafely.
     */
    public static void reportOrderErrorIds(String msg, String orderId, String userId) {
        Utils.runSafely(() -> {
            String data = "ErrorOrder" + "\n" + "Reason: " + msg + "OrderId:" + orderId + "\n" + "UserId: " + userId + "\n";
            ReportEventUtils.reportException(data);
        });
    }

    /**
     * A null entity reports nothing; otherwise order id, user id and the entity's toString go into
     * one report.
     */
    public static void reportOrderError(final UserPayOrderEntity entity) {
        if (Utils.targetIsNull(entity)) {
            return;
        } else {
            Utils.runSafely(() -> {
                String data = "ErrorOrder" + "\n" + "OrderId:" + entity.getOrderId() + "\n" + "UserId: " + entity.getUserId() + "\n" + "Data:" + entity.toString();
                ReportEventUtils.reportException(data);
            });
        }
    }

    /**
     * Like reportOrderError with a leading reason; a null entity is ignored, so callers may pass
     * the result of a failed local lookup.
     */
    public static void reportOrderErrorWithReason(String msg, final UserPayOrderEntity entity) {
        if (Utils.targetIsNull(entity)) {
            return;
        } else {
            Utils.runSafely(() -> {
                String data = "ErrorOrder" + "\n" + "Reason: " + msg + "OrderId:" + entity.getOrderId() + "\n" + "UserId: " + entity.getUserId() + "\n" + "Data:" + entity.toString();
                ReportEventUtils.reportException(data);
            });
        }
    }

}
