/*
 * Forwards errors and events to Umeng's MobclickAgent, using the Context given at construction. An
 * error is rebuilt as a new Exception whose message is the original stack trace followed by a user
 * id and extra text, so that text reaches the report.
 */
package cn.sytarex.analytics;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.orbit.manager.UserManager;
import cn.sytarex.sdk.model.User;

import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class UmengReporter {

    private final String tag = "UmengReporter";

    private Context context;

    public UmengReporter(Context context) {
        this.context = context;
    }

    public void reportError(Throwable error, String extraInfo) {
        // Any failure inside the try, including a null error, is swallowed, so reportError never
        // throws to its caller.
        try {
            // The id falls back from client id to phone number when the client id is null or
            // empty. With no current user it stays empty.
            User user = UserManager.getInstance().getUser();
            String userId = "";
            if (user != null) {
                userId = user.getClientID();
                if (TextUtils.isEmpty(userId)) {
                    userId = user.getPhone();
                }
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            error.printStackTrace(pw);
            // No separator is inserted, so userId "42" and extraInfo "upload" give "42upload". A
            // null extraInfo appends the text "null".
            pw.append(userId + extraInfo);
            error = new Exception(sw.toString());
            MobclickAgent.reportError(this.context, error);
        } catch (Exception e) {
            // ignore
        }
    }

    public void reportEvent(String eventId, Map<String, String> m) {
        MobclickAgent.onEvent(context, eventId, m);
    }

    public void reportEvent(String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public void reportEventValue(String eventId, Map<String, String> m, int value) {
        MobclickAgent.onEventValue(context, eventId, m, value);
    }

    public void reportEventCount(String eventId, int count) {
        // The count is sent as the event's string label, so 3 becomes "3".
        MobclickAgent.onEvent(context, eventId, Integer.toString(count));
    }
}
