package com.norvenex.transport;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.support.PreferenceHelper;
import cn.sytarex.support.ReflectUtil;

/**
 * The base URLs of the app's REST API: defaultUrl for most calls, audioUrl for the voice rooms'.
 * Both start on the app's server, the host in the system property sytarex.host (the one the SDK
 * reads); the lobby may replace them with NativeJSModule.updateRequestUrl, which saves them in the
 * preferences and restarts the app, and load reads them back at start.
 */
public class BaseUrls {

    private static final String PREFERENCES = "REQUEST_NAME";
    private static final String KEY_URL = "REQUEST_URL";
    private static final String KEY_AUDIO_URL = "REQUEST_AUDIO_URL";

    public static String defaultUrl = "https://" + ReflectUtil.invoke("android.os.SystemProperties", "get",
            "sytarex.host", "game.service.example");
    public static String audioUrl = defaultUrl;

    /**
     * Takes the URLs saved by NativeJSModule.updateRequestUrl; an empty one keeps the URL in use.
     */
    public static void load(Context context) {
        String url = PreferenceHelper.getString(PREFERENCES, context, KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            defaultUrl = url;
            TransportConfig.baseUrl = url;
        }
        String audio = PreferenceHelper.getString(PREFERENCES, context, KEY_AUDIO_URL);
        if (!TextUtils.isEmpty(audio)) {
            audioUrl = audio;
        }
    }
}
