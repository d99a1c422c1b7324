/*
 * Builds the shared query parameters sent with requests: language, the fixed v and sv values,
 * time-zone offset, platform, a signature, the app id and a device id. The two builders differ
 * only in the first separator, so buildParamSuffix extends a URL that already has a query and
 * buildQueryString starts a new one. appId is a mutable static set through setAppId or
 * RequestFactory.setAppName, and it is read again on every build.
 */
package com.norvenex.transport;

import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.ConstInfo;

import com.garteria.SignUtils;
import com.garteria.TimeZoneUtils;

import java.util.Locale;

public class AppParams {

    public static final String SV_KEY = "sv";
    public static final String SV_VERSION = "11";

    /**
     * Stays empty until set, and then the parameter goes out as "&app=" with no value.
     */
    public static String appId = "";

    public static void setAppId(String appId) {
        AppParams.appId = appId;
    }

    public static final String buildParamSuffix() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("&lg=" + Locale.getDefault().getLanguage());
        stringBuilder.append("&v=" + Integer.toString(180508));
        stringBuilder.append("&" + SV_KEY + "=" + SV_VERSION);
        stringBuilder.append("&tz=" + TimeZoneUtils.getTimeZoneOffset());
        stringBuilder.append("&pt=android");
        stringBuilder.append("&sign=" + SignUtils.getSign());
        stringBuilder.append("&app=" + appId);

        // If the device id lookup throws, the did parameter is left off and the rest of the string
        // is still returned.
        try {
            stringBuilder.append("&did=" + ConstInfo.getDeviceId(SytarexApplication.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    public static final String buildQueryString() {
        StringBuilder stringBuilder = new StringBuilder()
                .append("?lg=" + Locale.getDefault().getLanguage())
                .append("&v=" + Integer.toString(180508))
                .append("&" + SV_KEY + "=" + SV_VERSION)
                .append("&tz=" + TimeZoneUtils.getTimeZoneOffset())
                .append("&pt=android")
                .append("&sign=" + SignUtils.getSign())
                .append("&app=" + appId);

        try {
            stringBuilder.append("&did=" + ConstInfo.getDeviceId(SytarexApplication.getInstance()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

}
