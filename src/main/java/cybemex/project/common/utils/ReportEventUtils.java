/*
 * Wraps Umeng's MobclickAgent in static calls that report custom events, errors and page
 * resume/pause. Most calls pass the context stored by bindContext, which is null until bindContext
 * runs. Each MobclickAgent call sits in a try/catch that prints the exception, so analytics
 * failures never reach the caller. Several helpers only build an event id from a type string and
 * hand it to reportType.
 */
package cybemex.project.common.utils;

import android.content.Context;

import com.garteria.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 数据分析
 */
@SuppressWarnings("unchecked")
public class ReportEventUtils {

    private static final String TAG = "ReportEventUtils";

    private static final String EVENT_GAME_ENTER = "EVENT_GAME_ENTER";
    private static final String EVENT_GAME_LEAVE = "EVENT_GAME_LEAVE";
    private static final String EVENT_GAME_LEAVE_ISGAMING = "EVENT_GAME_LEAVE_ISGAMING";

    /**
     * Static and shared by every report call; each later bindContext replaces it.
     */
    private static Context mContext = null;

    /**
     *  注册的一个上下文，方便事件注册以及错误上报
     *  @param context 上下文
     */
     public static void bindContext(Context context) {
         mContext = context;
     }

    /**
     * 错误日志上报自定义异常
     * @param e 异常
     */
     public static void reportError(Exception e) {
        try {
            MobclickAgent.reportError(mContext, e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
     }

     public static void reportError(Throwable e) {
         // Wraps the Throwable as the cause of a new Exception, so the Exception overload above
         // handles it.
         reportError(new Exception(e));
     }

    public static void reportGameEnter() {
        Logger.d(TAG, "reportGameEnter: ");
        try {
            MobclickAgent.onEvent(mContext, EVENT_GAME_ENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件自定义上传
     * @param event 主事件
     * @param map 子事件
     */
    public static void reportEvent(String event, HashMap map) {
        try {
            MobclickAgent.onEvent(mContext, event, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGiftEvent(String type) {
        reportType(type);
    }

    public static void reportTypeNotHit(String type) {
        // Example: reportTypeNotHit("chat") sends the event id chat_Not_Hit; reportTotal adds the
        // _Total suffix the same way.
        reportType(type + "_Not_Hit");
    }

    public static void reportTotalCount() {
        // Both counters use fixed ids, so each call records one occurrence of the event.
        reportType("SocketMsgCount");
    }

    public static void reportNotHitCount() {
        reportType("SocketMsgNotHitCount");
    }

    public static void reportTotal(String type) {
        reportType(type + "_Total");
    }

    public static void reportType(String type) {
        try {
            MobclickAgent.onEvent(mContext, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 错误日志上报.
     * @param msg 异常信息
     */
    public static void reportException(String msg) {
        try {
            // The message is wrapped in a new Exception, so the reported stack trace is the one of
            // this method.
            MobclickAgent.reportError(mContext, new Exception(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGameLeave() {
        Logger.d(TAG, "reportGameLeave: ");
        try {
            MobclickAgent.onEvent(mContext, EVENT_GAME_LEAVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportGameLeaveIsGaming() {
        Logger.d(TAG, "reportGameLeaveIsGaming");
        try {
            MobclickAgent.onEvent(mContext, EVENT_GAME_LEAVE_ISGAMING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面发起调用.
     * @param context 页面context
     */
    public static void reportActivityResume(Context context) {
        try {
            // Page tracking uses the context passed by the caller, not the bound one.
            MobclickAgent.onResume(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportActivityPause(Context context) {
        try {
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
