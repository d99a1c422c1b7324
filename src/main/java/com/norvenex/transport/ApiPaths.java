/*
 * Maps a base-path type to a host URL taken from BaseUrls, and builds the relative endpoint paths
 * that callers append to that host. The current type lives in one volatile static field, so a
 * setCurrentType call on any thread changes what getBaseUrl returns from then on, while
 * resolveBaseUrl ignores that field and maps only its argument.
 */
package com.norvenex.transport;

import android.text.TextUtils;

/**
 * 管理request task使用的api地址。
 */

public class ApiPaths {

    private static final String EMPTY_BASE = "";

    /** 此处用于保存当前请求的base path类型 **/
    private volatile static String currentType = EMPTY_BASE;

    private static String getCurrentType() {
        return currentType;
    }

    public static void setCurrentType(String aCurrentType) {
        currentType = aCurrentType;
    }

    /**
     * Only "type_audio" selects the audio host; null, empty, "type_default" and any unknown string
     * all fall back to the default host.
     */
    public static String resolveBaseUrl(String type) {

        String basePath;

        if (TextUtils.isEmpty(type)) {
            basePath = BaseUrls.defaultUrl;
        } else {
            switch (type) {
                case "type_default":
                    basePath = BaseUrls.defaultUrl;
                    break;
                case "type_audio":
                    basePath = BaseUrls.audioUrl;
                    break;
                default:
                    basePath = BaseUrls.defaultUrl;
                    break;
            }
        }

        return basePath;
    }

    /**
     * 获取当前类型对应的基础地址
     *
     * @return 基础地址
     */
    public static String getBaseUrl() {
        return resolveBaseUrl(getCurrentType());
    }

    /**
     * 屏蔽用户
     */
    public static String blockAddPath(String userId) {
        return "/block/add/" + userId;
    }

    /**
     * 游戏记录
     */
    public static String gameRecordPath(String token) {
        // The token is appended as given, and the AppParams suffix begins with "&", so the result
        // reads like "/game_record?access_token=abc&lg=en&v=...".
        return "/game_record?access_token=" + token + AppParams.buildParamSuffix();
    }

    public static String disconnectInfoPath() {
        return "/server/disconnectInfo";
    }

    public static String escapePath() {
        return "/server/escape";
    }
}
