/*
 * Turns failure codes into user-facing text from the app's string resources and, for most codes,
 * sends a matching named event to ReportRobot as a side effect. getBillingErrorMessage handles
 * codes carried in a BillingResult from the billing side. getServerErrorMessage and
 * getServerErrorDetail translate the op_result codes returned by the payment server, which are the
 * int constants at the bottom of the class. The two server methods share one code-to-resource
 * mapping; they differ only in the resource suffix and in that only the message variant reports an
 * event. All methods are static and keep no state.
 */
package cybemex.project.common.pay.google;

import cn.sytarex.support.ReportRobot;

import com.R;

import cybemex.project.common.pay.google.util.BillingResult;
import cybemex.project.common.utils.MessageUtils;

/**
 * 所有报错信息都放到这里
 * 预先定义,一目了然!
 */
public class GooglePayErrors {

    /**
     * Starts from the generic unknown-error text and overwrites it only when the response code
     * matches a case. Several codes share one text: 3, 6, -1001, -1002, -1004, -1007 and -1010 all
     * give the service-connection text. Each matched case still reports its own event name, so the
     * exact cause stays visible in reports.
     */
    public static final String getBillingErrorMessage(BillingResult result) {
        String defaultError = MessageUtils.getString(R.string.pay_google_unknown);
        // A null result returns the unknown-error text and reports nothing.
        if (result == null) {
            return defaultError;
        } else {
            // Example: a result whose response is 8 yields the initialisation-failed text and
            // reports BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED.
            switch (result.getResponse()) {
                case 1:
                    defaultError = MessageUtils.getString(R.string.pay_google_user_cancel);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_USER_CANCELED");
                    break;
                case 3:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
                    break;
                case 4:
                    defaultError = MessageUtils.getString(R.string.pay_google_item_unavailable);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
                    break;
                case 5:
                    defaultError = MessageUtils.getString(R.string.pay_google_init_failed);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
                    break;
                case 6:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_ERROR");
                    break;
                case 7:
                    defaultError = MessageUtils.getString(R.string.pay_google_item_owned);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                    break;
                case 8:
                    defaultError = MessageUtils.getString(R.string.pay_google_init_failed);
                    ReportRobot.robot.report("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
                    break;
                // The negative block covers -1000 through -1010, each reported under an IABHELPER_
                // name. GooglePayHelper builds BillingResult(-1002, "") for its own local
                // failures, so those arrive here and show the service-connection text.
                case -1000:
                    defaultError = MessageUtils.getString(R.string.pay_google_init_failed);
                    ReportRobot.robot.report("IABHELPER_ERROR_BASE");
                    break;
                case -1001:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("IABHELPER_REMOTE_EXCEPTION");
                    break;
                case -1002:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("IABHELPER_BAD_RESPONSE");
                    break;
                case -1003:
                    defaultError = MessageUtils.getString(R.string.pay_google_verification_failed);
                    ReportRobot.robot.report("IABHELPER_VERIFICATION_FAILED");
                    break;
                case -1004:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("IABHELPER_SEND_INTENT_FAILED");
                    break;
                // -1005 shares the user-cancel text with code 1, so both kinds of cancellation
                // look the same to the user while their reports differ.
                case -1005:
                    defaultError = MessageUtils.getString(R.string.pay_google_user_cancel);
                    ReportRobot.robot.report("IABHELPER_USER_CANCELLED");
                    break;
                case -1006:
                    defaultError = MessageUtils.getString(R.string.pay_google_unknown);
                    ReportRobot.robot.report("IABHELPER_UNKNOWN_PURCHASE_RESPONSE");
                    break;
                case -1007:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("IABHELPER_MISSING_TOKEN");
                    break;
                case -1008:
                    defaultError = MessageUtils.getString(R.string.pay_google_unknown);
                    ReportRobot.robot.report("IABHELPER_UNKNOWN_ERROR");
                    break;
                case -1009:
                    defaultError = MessageUtils.getString(R.string.pay_google_unknown);
                    ReportRobot.robot.report("IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE");
                    break;
                case -1010:
                    defaultError = MessageUtils.getString(R.string.pay_google_service_connect_failed);
                    ReportRobot.robot.report("IABHELPER_INVALID_CONSUMPTION");
                    break;
                // Codes not listed, such as 0 or 2, keep the unknown-error text and send no
                // report.
                default:
                    break;
            }
            return defaultError;
        }
    }

    /**
     * Maps a server op_result to its short message and always reports exactly one event. Any code
     * outside the six cases, including PAY_SUCCESS, falls to the default and is treated as a
     * server error; for example, 2000 gives the 2003 text and reports SERVER_PAY_SERVER_ERROR.
     */
    public static final String getServerErrorMessage(int serverErrorCode) {
        String defaultError;

        // The case labels use constants declared further down. Java allows this because they are
        // static final ints initialised with literals, which makes them compile-time constants.
        switch (serverErrorCode) {
            case PAY_DOING:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2001);
                ReportRobot.robot.report("SERVER_PAY_DOING");
                break;
            case SERVER_ERROR:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2003);
                ReportRobot.robot.report("SERVER_PAY_SERVER_ERROR");
                break;
            case PAY_FAILED:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2004);
                ReportRobot.robot.report("SERVER_PAY_FAIL");
                break;
            case UNKNOWN_PRODUCT:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2005);
                ReportRobot.robot.report("SERVER_PAY_UNKNOWN_PRODUCT");
                break;
            case VERIFY_FAILED:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2006);
                ReportRobot.robot.report("SERVER_PAY_VERIFY_FAIL");
                break;
            // UPDATE_FAILED is 2002, so this case uses the 2002 resource even though it comes last
            // in the switch.
            case UPDATE_FAILED:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2002);
                ReportRobot.robot.report("SERVER_PAY_UPDATE_FAIL");
                break;
            default:
                defaultError = MessageUtils.getString(R.string.pay_server_error_2003);
                ReportRobot.robot.report("SERVER_PAY_SERVER_ERROR");
                break;
        }
        return defaultError;

    }

    /**
     * Uses the same code-to-resource mapping as getServerErrorMessage but picks the longer _msg
     * resources and reports nothing, so it can be called for display without adding events.
     * Unknown codes fall back to the 2003 detail.
     */
    public static final String getServerErrorDetail(int serverErrorCode) {
        String errorDetail;
        switch (serverErrorCode) {
            case PAY_DOING:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2001_msg);
                break;
            case SERVER_ERROR:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2003_msg);
                break;
            case PAY_FAILED:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2004_msg);
                break;
            case UNKNOWN_PRODUCT:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2005_msg);
                break;
            case VERIFY_FAILED:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2006_msg);
                break;
            case UPDATE_FAILED:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2002_msg);
                break;
            default:
                errorDetail = MessageUtils.getString(R.string.pay_server_error_2003_msg);
                break;
        }
        return errorDetail;
    }

    /**
     * The server puts one of these values in op_result of the first purchase entry.
     * GooglePayHelper treats only 2000 as success; every other value leads to a retry or an error.
     */
    public static final int PAY_SUCCESS = 2000;//支付成功
    public static final int PAY_DOING = 2001;//支付中.. 此状态一般交给客户端重试
    public static final int UPDATE_FAILED = 2002;//入库失败
    public static final int SERVER_ERROR = 2003;//服务器错误
    public static final int PAY_FAILED = 2004;//支付失败
    public static final int UNKNOWN_PRODUCT = 2005;//未知商品
    public static final int VERIFY_FAILED = 2006;//平台验证失败
}
