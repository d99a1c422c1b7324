/*
 * Turns a RequestTask.RequestBuilder into an OkHttp Request and then a Call. The URL is the base
 * host resolved from the builder's type followed by its path. GET and POST both carry the token
 * and app-name headers and then pass through the optional global header decorator. A POST sends
 * the payload as a JSON body, and the request is logged before it is returned.
 */
package com.norvenex.transport;

import com.garteria.Logger;
import com.garteria.transport.HttpHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestFactory {
    private static final String LOG_TAG = "RequestTask";

    /**
     * Sent as the "app" header, and setAppName also copies it into AppParams so the app query
     * parameter matches.
     */
    public static String appName = "";

    public static void setAppName(String appName) {
        RequestFactory.appName = appName;
        AppParams.setAppId(appName);
    }

    public static Request buildRequest(RequestTask.RequestBuilder param) {

        String baseUrl = ApiPaths.resolveBaseUrl(param.getType());

        JSONObject json = param.getPayload();
        Request request;

        if (param.getUseGet()) {

            String pathUrl = baseUrl + param.getPath();

            Request.Builder builder = new Request.Builder()
                    .url(pathUrl)
                    .addHeader("x-access-token", param.getToken())
                    .addHeader("app", appName);

            // The decorator returns the builder used from here on, so it may replace the one built
            // above rather than only add headers to it.
            if (GlobalDecorateManager.INSTANCE.getHeaderDecorate() != null)
                builder = GlobalDecorateManager.INSTANCE.getHeaderDecorate().decorate(builder);

            request = builder.build();

        } else {

            // A null payload still produces a POST, with "{}" as its body.
            if (json == null) {
                json = new JSONObject();
            }

            RequestBody body = RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, json.toString());

            String aUrl = baseUrl + param.getPath();

            Request.Builder rBuilder = new Request.Builder()
                    .url(aUrl)
                    .addHeader("x-access-token", param.getToken())
                    .addHeader("app", appName);

            if (GlobalDecorateManager.INSTANCE.getHeaderDecorate() != null)
                rBuilder = GlobalDecorateManager.INSTANCE.getHeaderDecorate().decorate(rBuilder);

            rBuilder.post(body);

            request = rBuilder.build();
        }

        // Logging failures are swallowed, so they cannot stop the request from being returned.
        try {
            Logger.debug(LOG_TAG, "request Url " + request.url().toString());
            // Only header names are logged so the access token stays out of the log
            Logger.debug(LOG_TAG, "request Header " + request.headers().names());
            Logger.debug(LOG_TAG, "request Body " + json);
        } catch (Exception e) {
        }

        return request;
    }

    public static Call createCall(Request request) {

        Call call = null;

        if (request != null) {
            call = HttpHelper.newCall(request);
        }

        return call;
    }

}
