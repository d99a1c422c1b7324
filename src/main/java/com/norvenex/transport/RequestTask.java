/*
 * Runs one HTTP call built by RequestBuilder on a background thread and reports the outcome to a
 * ResponseCallback. build() creates the Call up front, and submit() or execute() claims the task
 * through markExecuting before handing run() to a thread helper, so a second dispatch while
 * executing is true does nothing. run() reads the JSON envelope and calls onSuccess for code 1000,
 * onFailed for any other code, and onError when anything throws. executing and canceled are
 * guarded by lock so that release() on another thread can cancel the call, and a tracked task is
 * registered under its path in TaskRegistry while it runs.
 */
package com.norvenex.transport;

import com.garteria.Logger;
import com.garteria.ThreadUtils;
import com.garteria.transport.HttpHelper;
import com.tasks.TaskRegistry;
import com.toolkit.action.Executable;
import com.tasks.api.Releasable;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestTask implements Releasable, Executable, Runnable {
    private static final String LOG_TAG = "RequestTask";
    private String path;
    private Call call;
    private ResponseCallback callback;
    /**
     * Set by markExecuting at dispatch rather than when run() starts, so a task still waiting in
     * the executor already counts as executing and release() acts on it.
     */
    private boolean executing = false;
    private boolean canceled = false;
    private boolean tracked = false;

    /**
     * Guards executing, canceled and the call cancel, and it is not held during the blocking
     * network call.
     */
    private Object lock = new Object();

    private RequestTask(RequestBuilder builder, Call aCall) {
        super();
        this.path = builder.path;
        this.call = aCall;
        this.callback = builder.callback;
        this.tracked = builder.tracked;
    }

    /**
     * Uses executeRxDirect, whereas execute() uses executeRx; both go through markExecuting, so
     * while the task is executing a call to either does nothing.
     */
    public void submit() {
        if (markExecuting()) {
            ThreadUtils.executeRxDirect(this);
        }
    }

    @Override
    public void execute() {
        if (markExecuting()) {
            ThreadUtils.executeRx(this);
        }
    }

    @Override
    public void run() {
        // Keeps executing true even when run() is called directly as a Runnable without submit()
        // or execute().
        setExecuting(true);

        // The task is registered under its path before the call, and each exit from run() below
        // unregisters it again.
        if (tracked) {
            registerCallback();
        }

        Response response = null;
        try {

            Logger.debug(LOG_TAG, "Begin RequestTask Url:" + call.request().url().toString());
            response = HttpHelper.execute(call);

            // Checked only after the blocking call returns, so a task released while it was
            // waiting still performs the call, and the response is then closed without any
            // callback.
            if (getCanceled()) {
                Logger.debug(LOG_TAG, "RequestTask has been Canceled");
                response.close();
                if (tracked) {
                    unregisterCallback();
                }
                setExecuting(false);
                return;
            }

            if (response.isSuccessful()) {
                String body = response.body().string();
                Logger.debug(LOG_TAG, "RequestTask receive Response:" + body);

                // A 2xx body that is not JSON throws here and is reported through onError, not
                // onFailed. Example: {"code":1000,"data":{"id":5}} gives onSuccess("{\"id\":5}"),
                // {"code":1000,"message":"ok"} gives onSuccess("ok"), and a missing code reads as
                // 0 and leads to onFailed(0, message).
                JSONObject json = new JSONObject(body);
                int code = json.optInt("code");
                String message = json.optString("message");
                JSONObject payload = json.optJSONObject("data");

                if (code == 1000) {
                    if (payload != null) {
                        if (callback != null) {
                            callback.onSuccess(payload.toString());
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                    }
                } else {
                    if (callback != null) {
                        Logger.debug(LOG_TAG,"onFailed " + message);
                        callback.onFailed(code, message);
                    }
                }
            } else {
                // A non-2xx status never reads the body and reports FAILURE_CODE with a fixed
                // message.
                if (callback != null) {
                    Logger.debug(LOG_TAG,"onFailed Request Failed");
                    callback.onFailed(ResponseCallback.FAILURE_CODE,"请求失败");
                }
            }

            response.close();

            if (tracked) {
                unregisterCallback();
            }

            callback = null;

            setExecuting(false);

            Logger.debug(LOG_TAG, "RequestTask Execute Successfully");
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, "RequestTask Error");

            if (tracked) {
                unregisterCallback();
            }

            try {

                setExecuting(false);

                if (callback != null) {
                    callback.onError(new Exception("请求失败"));
                }

                if (response != null) {
                    response.close();
                }

                release();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // Acts only on a dispatched or running task that has not been canceled. A second call, or
        // a call before execute() or submit(), does nothing.
        if (getCanceled() || !getExecuting()) {
            return;
        }

        setCanceled(true);

        synchronized (lock) {
            try {
                // Only a call that has started and is not already canceled is canceled and
                // dropped. A call still waiting in the executor is kept, and run() later discards
                // its response through the canceled flag.
                if (call != null && call.isExecuted() && !call.isCanceled()) {
                    call.cancel();
                    call = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setExecuting(false);

        if (callback != null) {
            callback = null;
        }

        Logger.debug(LOG_TAG, "Cancel a RequestTask successfully");
    }

    public boolean getExecuting() {
        synchronized (lock) {
            return executing;
        }
    }

    public boolean getCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    private void setCanceled(boolean value) {
        synchronized (lock) {
            canceled = value;
            Logger.debug(LOG_TAG, "setCancel:" + value);
        }
    }

    private void setExecuting(boolean isExecuting) {
        synchronized (lock) {
            executing = isExecuting;
            Logger.debug(LOG_TAG, "setExecuting:" + isExecuting);
        }
    }

    /**
     * Test-and-set under lock: while executing is false, exactly one of several concurrent callers
     * gets true.
     */
    private boolean markExecuting() {
        synchronized (lock) {
            if (executing) {
                return false;
            }
            executing = true;
            return true;
        }
    }

    private void registerCallback() {
        TaskRegistry.getInstance().register(path, this);
    }

    private void unregisterCallback() {
        TaskRegistry.getInstance().unregister(path);
    }

    /**
     * 创建一个请求任务
     */
    @Deprecated
    public static RequestTask newRequest(boolean useGet, String aType, String token, JSONObject aPayload, ResponseCallback callback) {
        // The argument named aType becomes the path, not the base-path type, and the type is
        // always "type_default".
        return RequestTask.builder()
                .setUseGet(useGet)
                .setPath(aType)
                .setType("type_default")
                .setToken(token)
                .setPayload(aPayload)
                .setCallback(callback)
                .build();
    }

    public static RequestBuilder builder() {
        return new RequestBuilder();
    }

    /**
     * Holds the request settings, and build() creates the OkHttp request and call at once, so
     * setter calls made afterwards do not change a task that is already built.
     */
    public static class RequestBuilder {
        private boolean useGet = false;
        private String type = "type_default";
        private String path = "";
        private String token = "";
        private JSONObject payload = null;
        private ResponseCallback callback = null;
        private boolean tracked = false;

        public RequestBuilder setTracked(boolean tracked) {
            this.tracked = tracked;
            return this;
        }

        public RequestBuilder setUseGet(boolean aUseGet) {
            useGet = aUseGet;
            return this;
        }

        @Deprecated
        public RequestBuilder setType(String aType) {
            type = aType;
            return this;
        }

        public RequestBuilder setPath(String aPath) {
            path = aPath;
            return this;
        }

        public RequestBuilder setPayload(JSONObject aPayload) {
            payload = aPayload;
            return this;
        }

        public RequestBuilder setToken(String aToken) {
            token = aToken;
            return this;
        }

        public RequestBuilder setCallback(ResponseCallback aCallback) {
            callback = aCallback;
            return this;
        }

        public boolean getUseGet() {
            return useGet;
        }

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public String getToken() {
            return token;
        }

        public JSONObject getPayload() {
            return payload;
        }

        public ResponseCallback getCallback() {
            return callback;
        }

        public boolean getTracked() { return tracked; }

        /**
         * Each build() creates a new Call, so one builder can produce several independent tasks.
         */
        public RequestTask build() {
            Request request = RequestFactory.buildRequest(this);
            Call call = RequestFactory.createCall(request);
            return new RequestTask(this, call);
        }
    }
}
