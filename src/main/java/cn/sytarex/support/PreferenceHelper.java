/*
 * Static helpers read and write single typed values in a named SharedPreferences file, and every
 * call opens that file through getPreferences using the table name. Each reader first checks that
 * table and key are non-empty and that the key exists; if any check fails it returns a fixed value
 * for its type instead of the caller's default, except getStringOrDefault. Each writer applies the
 * same non-empty checks and commits one value synchronously in its own editor. The short getters
 * delegate to their OrDefault counterparts.
 */
package cn.sytarex.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class PreferenceHelper {

    /**
     * Passes 0 as the default, but an absent key still yields -1 from getIntOrDefault, so 0 comes
     * back only when 0 is actually stored.
     */
    public static int getInt(String table, Context ctx, String key) {
        return getIntOrDefault(table, ctx, key, 0);
    }

    /**
     * Returns -1 for an empty table, an empty key or a key not in the file. For example, table
     * "cfg" with key "n" absent gives -1 whatever value is passed. When the key exists, the stored
     * int is returned, and a stored value of another type makes getInt throw ClassCastException,
     * which is not caught here.
     */
    public static int getIntOrDefault(String table, Context ctx, String key, int value) {

        if (TextUtils.isEmpty(table)) {
            return -1;
        }
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        final SharedPreferences pref = getPreferences(ctx, table);
        if (pref.contains(key)) {
            return pref.getInt(key, value);
        } else {
            return -1;
        }
    }

    /**
     * Uses the same guards as the int reader with false as the fallback, so callers cannot tell an
     * absent key from a stored false.
     */
    public static boolean getBooleanOrDefault(String table, Context ctx, String key , boolean defaultValue) {
        if (TextUtils.isEmpty(table)) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        final SharedPreferences pref = getPreferences(ctx, table);
        if (pref.contains(key)) {
            return pref.getBoolean(key , defaultValue);
        } else {
            return false;
        }
    }

    public static boolean getBoolean(String table, Context ctx, String key) {
        return getBooleanOrDefault(table, ctx, key, false);
    }

    /**
     * Returns -1 for empty input or an absent key, otherwise the stored long.
     */
    public static long getLongOrDefault(String table, Context ctx, String key , long defaultValue) {
        if (TextUtils.isEmpty(table)) {
            return -1;
        }
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        final SharedPreferences pref = getPreferences(ctx, table);
        if (pref.contains(key)) {
            return pref.getLong(key , defaultValue);
        } else {
            return -1;
        }
    }

    public static long getLong(String table, Context ctx, String key) {
        return getLongOrDefault(table, ctx, key, 0);
    }

    /**
     * Returns "" for empty input or an absent key, so defaultValue reaches getString only when the
     * key is present.
     */
    public static String getStringOrEmpty(String table, Context ctx, String key, String defaultValue) {
        if (TextUtils.isEmpty(table)) {
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        final SharedPreferences pref = getPreferences(ctx, table);
        if (pref.contains(key)) {
            return pref.getString(key, defaultValue);
        } else {
            return "";
        }
    }

    /**
     * Unlike getStringOrEmpty, every failed check falls through to return defaultValue, so an
     * absent key yields the caller's value.
     */
    public static String getStringOrDefault(String table, Context ctx, String key, String defaultValue) {
        if (!TextUtils.isEmpty(table) && !TextUtils.isEmpty(key)) {
            SharedPreferences pref = getPreferences(ctx, table);
            if (pref.contains(key)) {
                return pref.getString(key, defaultValue);
            }
        }

        return defaultValue;
    }

    public static String getString(String table, Context ctx, String key) {
        return getStringOrEmpty(table, ctx, key, "");
    }

    public static float getFloat(String table, Context ctx, String key) {
        return getFloatOrDefault(table, ctx, key, 0);
    }

    /**
     * Checks both inputs in one test and returns -1 on either empty input or an absent key.
     */
    public static float getFloatOrDefault(String table, Context ctx, String key , float defaultValue) {
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(key)) {
            return -1;
        }

        final SharedPreferences pref = getPreferences(ctx, table);
        if (pref.contains(key)) {
            return pref.getFloat(key , defaultValue);
        } else {
            return -1;
        }
    }

    /**
     * Returns null, not defaultValue, for empty input or an absent key, so callers must null-check
     * the result.
     */
    public static Set<String> getStringSetOrDefault(String table, Context ctx, String key, Set<String> defaultValue) {
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(key)) {
            return null;
        }

        final SharedPreferences pref = getPreferences(ctx, table);
        if (pref.contains(key)) {
            return pref.getStringSet(key, defaultValue);
        } else {
            return null;
        }
    }

    public static Set<String> getStringSet(String table, Context ctx, String key) {
        return getStringSetOrDefault(table, ctx, key, null);
    }

    /**
     * Returns silently on an empty table or key. commit() writes synchronously on the calling
     * thread, its boolean result is ignored, and any exception is discarded.
     */
    public static void saveString(String table, Context ctx, String key, String value) {
        if (TextUtils.isEmpty(table)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        final SharedPreferences pref = getPreferences(ctx, table);

        try {
            pref.edit().putString(key, value).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Removes every key in the table. Unlike the save methods, this one does not check the table
     * name and prints a failure instead of discarding it.
     */
    public static void clearPreferences(String table, Context ctx) {
        final SharedPreferences pref = getPreferences(ctx, table);
        try {
            pref.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveInt(String table, Context ctx, String key, int value) {
        if (TextUtils.isEmpty(table)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        final SharedPreferences pref = getPreferences(ctx, table);

        try {
            pref.edit().putInt(key, value).commit();
        } catch (Exception e) {
        }
    }

    public static void saveLong(String table, Context ctx, String key, long value) {
        if (TextUtils.isEmpty(table)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        final SharedPreferences pref = getPreferences(ctx, table);

        try {
            pref.edit().putLong(key, value).commit();
        } catch (Exception e) {
        }
    }

    public static void saveBoolean(String table, Context ctx, String key, boolean value) {
        if (TextUtils.isEmpty(table)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        final SharedPreferences pref = getPreferences(ctx, table);

        try {
            pref.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
        }
    }

    public static void saveFloat(String table, Context ctx, String key, float value) {
        if (TextUtils.isEmpty(table)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        final SharedPreferences pref = getPreferences(ctx, table);

        try {
            pref.edit().putFloat(key, value).commit();
        } catch (Exception e) {
        }
    }

    public static void saveStringSet(String table, Context ctx, String key, Set<String> value) {
        if (TextUtils.isEmpty(table)) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }

        final SharedPreferences pref = getPreferences(ctx, table);

        try {
            pref.edit().putStringSet(key, value).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Every helper opens its table here, so changing the mode or the name handling affects all
     * reads and writes; a null ctx throws NullPointerException.
     */
    public static SharedPreferences getPreferences(Context ctx, String table) {
        return ctx.getSharedPreferences(table, Context.MODE_APPEND);
    }
}
