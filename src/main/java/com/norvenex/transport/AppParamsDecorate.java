package com.norvenex.transport;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The app's header decorator: every request to the backend, and every URL given to
 * decorateUrl, carries the app's common signed parameters (AppParams: language, version, time
 * zone, platform, sign, app and device) in its query. Pages and sockets take them in their URLs
 * too, so their headers get nothing more.
 */
public class AppParamsDecorate implements GlobalDecorateManager.HeaderDecorate {

    @Override
    public Request.Builder decorate(Request.Builder builder) {
        Request request = builder.build();
        return request.newBuilder().url(decorateUrl(request.url().toString()));
    }

    @Override
    public void decorate(Map<String, ?> headers) {
    }

    @Override
    public void addHeaders(Map<String, String> headers) {
    }

    /** The URL with AppParams appended, after "?" or, when it has a query already, "&". */
    @Override
    public String decorateUrl(String url) {
        int hash = url.indexOf('#');
        String base = hash >= 0 ? url.substring(0, hash) : url;
        String fragment = hash >= 0 ? url.substring(hash) : "";
        HttpUrl parsed = HttpUrl.parse(url);
        boolean hasQuery = parsed != null ? parsed.query() != null : base.contains("?");
        return base + (hasQuery ? AppParams.buildParamSuffix() : AppParams.buildQueryString()) + fragment;
    }
}
