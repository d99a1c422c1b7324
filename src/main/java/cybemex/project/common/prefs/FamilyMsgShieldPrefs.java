/*
 * Keeps one boolean per user in a private preferences file; setter and getter both build the key
 * from the user id current at call time, so a value written for one user is not seen by another.
 */
package cybemex.project.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.datasource.GlobalUserState;

/**
 * Whether the signed-in user has muted the family chat, kept per user.
 */
public class FamilyMsgShieldPrefs {

    private static final String NAME = "family_msg_shield";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String key() {
        return "shield_" + GlobalUserState.getGlobalState().getUserId();
    }

    public static void setShieldEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(key(), enabled).apply();
    }

    public static boolean isShieldEnabled(Context context) {
        // A key never written reads as false, so the chat starts unmuted.
        return prefs(context).getBoolean(key(), false);
    }
}
