/*
 * Maps each ConstKey to one device or app value as a string. Version and channel come from
 * ChannelUtils, the device id from getDeviceId, and the rest straight from Build, the context or
 * the default Locale.
 */
package cn.sytarex.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Device and app values sent with every request, read from the given context.
 */
public class ConstInfo {
    /**
     * The device id is kept in this private preferences file across launches; renaming it or
     * DEVICE_ID_KEY makes existing installs lose the stored id and derive it again.
     */
    private static final String PREFS_NAME = "const_info";
    private static final String DEVICE_ID_KEY = "device_id";

    public enum ConstKey {
        APP_VERSION,
        SDK_VERSION,
        CHANNEL,
        DEVICE_ID,
        DEVICE_MODEL,
        APP_PACKAGE,
        PHONE_LANGUAGE
    }

    public static String getValue(Context context, ConstKey key) {
        // A null key throws NullPointerException here; default returns null only for a constant
        // added to ConstKey without a case below.
        switch (key) {
            case APP_VERSION:
                return ChannelUtils.getVersionName(context);
            case SDK_VERSION:
                // The device's API level, e.g. "28", not a version of this library.
                return String.valueOf(Build.VERSION.SDK_INT);
            case CHANNEL:
                return ChannelUtils.getChannel(context);
            case DEVICE_ID:
                return getDeviceId(context);
            case DEVICE_MODEL:
                return Build.MODEL;
            case APP_PACKAGE:
                return context.getPackageName();
            case PHONE_LANGUAGE:
                // Only the language part, e.g. "zh" for a zh_CN locale.
                return Locale.getDefault().getLanguage();
            default:
                return null;
        }
    }

    /**
     * The id is made once, from ANDROID_ID or else a random UUID, and then kept in preferences so
     * it stays the same for this install.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(DEVICE_ID_KEY, null);
        // Because the method is synchronized, concurrent first calls agree; otherwise two threads
        // could both find nothing stored and, with ANDROID_ID empty, save different UUIDs.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            // commit writes synchronously, so the id is on disk before it is returned.
            prefs.edit().putString(DEVICE_ID_KEY, deviceId).commit();
        }
        return deviceId;
    }
}
