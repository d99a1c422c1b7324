/*
 * Keeps one boolean in a private preferences file that says whether a voice room has been entered
 * before. build must run first: until then hadComeIn returns false and recordComeIn does nothing.
 */
package cybemex.project.voice.basic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user has entered a voice room before (for the first-time guide).
 */
public class ShareIsFirstComeIn {

    private static final String PREFS = "voice_first_come_in";
    private static final String KEY = "had_come_in";

    private static SharedPreferences prefs;

    public static void build(Context context) {
        // Taking the application context means the static field does not keep the passed context
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hadComeIn() {
        return prefs != null && prefs.getBoolean(KEY, false);
    }

    public static void recordComeIn() {
        if (prefs != null) {
            prefs.edit().putBoolean(KEY, true).apply();
        }
    }
}
