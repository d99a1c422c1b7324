/*
 * Persists a set of on/off switches as booleans in one SharedPreferences file named
 * UniversalSetting. Each switch has a setter and getter pair keyed by its own constant. Every
 * method first opens the file into the shared static preferences field if that is still null, so
 * whichever Context calls first supplies the handle and later Contexts are ignored. Setters write
 * through commit, which blocks the calling thread until the value is stored; its boolean result is
 * discarded. Getters return the caller's default when a key has never been written.
 */
package cn.sytarex.support;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    /**
     * Cached handle shared by every method. Because it is public, assigning it from outside
     * changes the file that all methods read and write, and setting it to null makes the next call
     * reopen it.
     */
    public static SharedPreferences preferences;

    /**
     * These strings are the names stored in the file; renaming one makes earlier saved values
     * unreachable, and its getter then falls back to the default.
     */
    private static final String TRANSMITTER_STATUS_KEY = "transmitter_status";

    private static final String SHAKE_STATUS_KEY = "shake_status";
    private static final String VOICE_STATUS_KEY = "voice_status";
    private static final String VOLUME_STATUS_KEY = "volume_status";

    private static final String CAMERA_STATUS_KEY = "camera_status";

    private static final String MESSAGE_STATUS_KEY = "message_status";

    private static final String SOUND_STATUS_KEY = "sound_status";

    /**
     * The context is used only while preferences is still null; before the first open, a null
     * context throws NullPointerException, and afterwards it is never touched.
     */
    public static void setTransmitterStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(TRANSMITTER_STATUS_KEY, status).commit();
    }

    /**
     * Returns defaultValue while the key is absent, so on first launch getTransmitterStatus(ctx,
     * true) gives true until a setter stores false.
     */
    public static boolean getTransmitterStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }

        return preferences.getBoolean(TRANSMITTER_STATUS_KEY, defaultValue);
    }

    public static void setVoiceStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(VOICE_STATUS_KEY, status).commit();
    }

    public static boolean getVoiceStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }

        return preferences.getBoolean(VOICE_STATUS_KEY, defaultValue);
    }

    public static void setVolumeStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(VOLUME_STATUS_KEY, status).commit();
    }

    public static boolean getVolumeStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        return preferences.getBoolean(VOLUME_STATUS_KEY, defaultValue);
    }

    public static void setCameraStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(CAMERA_STATUS_KEY, status).commit();
    }

    public static boolean getCameraStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        return preferences.getBoolean(CAMERA_STATUS_KEY, defaultValue);
    }

    public static void setMessageStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(MESSAGE_STATUS_KEY, status).commit();
    }

    public static boolean getMessageStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }

        return preferences.getBoolean(MESSAGE_STATUS_KEY, defaultValue);
    }

    /**
     * Sound and voice are separate keys, so writing one never changes what the other getter
     * returns.
     */
    public static void setSoundStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(SOUND_STATUS_KEY, status).commit();
    }

    public static boolean getSoundStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        return preferences.getBoolean(SOUND_STATUS_KEY, defaultValue);
    }

    public static void setShakeStatus(Context context, final boolean status) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        preferences.edit().putBoolean(SHAKE_STATUS_KEY, status).commit();
    }

    /**
     * Every switch lives in the same file, but each edit puts and commits only its own key and
     * leaves the other stored switches as they were.
     */
    public static boolean getShakeStatus(Context context, final boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("UniversalSetting", Context.MODE_APPEND);
        }
        return preferences.getBoolean(SHAKE_STATUS_KEY, defaultValue);
    }
}
