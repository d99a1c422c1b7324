/*
 * Static wrappers around the app's HTTP endpoints. Each method builds a JSON payload or query
 * string, usually attaches the session token from GlobalUserState, and runs a RequestTask whose
 * ResponseCallback turns the outcome into a result for the caller. Results come back as a
 * ResultCallback pair (value or exception), as a ValueCallback value, or not at all for calls that
 * ignore the response. Server-side failures usually become ApiFailedException and transport errors
 * NetWorkException, while the friend-request path also posts toasts on the main thread. No state
 * is kept here beyond the log tag; shared session data is read from GlobalUserState on every call.
 */
package cybemex.project.common.api;

import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.MainThreadUtils;
import com.garteria.RxHelper;
import com.R;
import com.toolkit.callback.ResultCallback;
import com.toolkit.callback.ValueCallback;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvenex.transport.ApiPaths;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exception.ApiFailedException;
import cybemex.project.common.exception.NetWorkException;
import cybemex.project.common.exception.UnKnownException;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cybemex.project.common.model.BlockListResult;
import cybemex.project.common.model.DisConnectInfoResult;
import cybemex.project.common.model.GiftHistoryResult;
import cybemex.project.common.model.LeanCloudConfig;
import cybemex.project.common.model.ServerGet;
import cybemex.project.common.model.UpLoadTokenResult;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    /**
     * Only the error log in doTaskWithCallback uses this tag; the gift manifest and task
     * success/failure logs use their own literal tags.
     */
    private static final String TAG = "ApiManager";

    /**
     * Sends a friend request after three local checks. Each check shows a toast and returns
     * without calling any callback: the current user is a tourist, the target id is a tourist id,
     * or the target is in BlackListManager's list. On success it passes a RequestAddFriendEvent
     * for this id to RxHelper.cancel, toasts success, then hands the raw response to success.
     * Failure toasts the server message, and error toasts a generic network error, before calling
     * failed or error. Any of the three callbacks may be null.
     */
    public static void addFriend(String friendId, ValueCallback<String> success, ValueCallback<String> failed, ValueCallback<String> error) {
        if (GlobalUserState.getGlobalState().isTourist()) {
            MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.tourist_friend)));
            return;
        }
        if (Utils.checkUserIdIsTourist(friendId)) {
            MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.str_login_add_friend_2)));
            return;
        }
        if (BlackListManager.isInBlackList(friendId)) {
            MainThreadUtils.post(RunnableFactory.createMsgToastLongRunnable(MessageUtils.getString(R.string.action_add_friend_in_blacklist)));
            return;
        }
        JSONObject params = new JSONObject();
        // JSONException is a checked exception here; if it is thrown, the stack trace is printed
        // and the request still goes out with whatever fields were already set.
        try {
            params.put("friend_id", friendId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.builder()
                .setUseGet(false)
                .setPath("/friend/add")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPayload(params)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        RxHelper.cancel(new ViewEvent.RequestAddFriendEvent(friendId));
                        MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.add_success)));
                        if (success != null) success.func(json);
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(result));
                        if (failed != null) {
                            failed.func(result);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Only the exception message reaches the error callback, and it may be
                        // null.
                        MainThreadUtils.post(RunnableFactory.createNetworkErrorRunnable());
                        if (error != null) {
                            error.func(e.getMessage());
                        }
                    }
                })
                .build()
                .execute();
    }


    /**
     * Fetches one user's profile. A null or empty id is answered synchronously with an exception,
     * and no request is built. The body is parsed with Gson into UserInfoResult inside the try, so
     * a parse exception reaches the callback as the error instead of a result. Server failures
     * become a plain Exception carrying the server message, and transport errors become a
     * NetWorkException that does not wrap the original cause.
     */
    public static void getUserInfo(String userId, final ResultCallback<UserInfoResult> callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onResult(null, new Exception("UserId is Null"));
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.builder()
                .setUseGet(false)
                .setPath("/user/info")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPayload(params)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            UserInfoResult userInfoResult = JsonUtils.getGson().fromJson(json, UserInfoResult.class);
                            if (callback != null) {
                                callback.onResult(userInfoResult, null);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            if (callback != null) {
                                callback.onResult(null, e);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        if (callback != null) {
                            callback.onResult(null, new Exception(result));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Posts to the disconnect-info path with the token and no payload. The callback is invoked
     * only when the body parses. Parse exceptions are printed, and failures and transport errors
     * do nothing, so the caller hears nothing in those cases.
     */
    public static void getDisconnectInfo(ValueCallback<DisConnectInfoResult> callback) {
        RequestTask.builder()
                .setUseGet(false)
                .setPath(ApiPaths.disconnectInfoPath())
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            DisConnectInfoResult result = JsonUtils.getGson().fromJson(json, DisConnectInfoResult.class);
                            if (callback != null) {
                                callback.func(result);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                })
                .build()
                .execute();

    }


    /**
     * Requests an upload token. A non-empty key is sent as type "room/" plus the key; for example,
     * key "42" gives type "room/42". A null or empty key sends an empty JSON object. A null parse
     * result, which Gson returns for an empty body, is reported as UnKnownException rather than
     * passed through as a null token.
     */
    public static void getUploadToken(String key, final ResultCallback<UpLoadTokenResult> callback) {
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(key)) {
            try {
                params.put("type", "room/"+key);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        RequestTask.builder()
                .setPayload(params)
                .setUseGet(false)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPath("/image/token")
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        UpLoadTokenResult upLoadTokenResult = JsonUtils.getGson().fromJson(json, UpLoadTokenResult.class);
                        try {
                            if (upLoadTokenResult != null) {
                                if (callback != null) {
                                    callback.onResult(upLoadTokenResult, null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResult(null, new UnKnownException());
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onResult(null, new UnKnownException());
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(result));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Passing null skips the type field, so the server receives an empty payload.
     */
    public static void getDefaultUploadToken(final ResultCallback<UpLoadTokenResult> callback) {
        getUploadToken(null, callback);
    }

    /**
     * Fetches the gift manifest with a GET and no token; the revision goes into the query string,
     * so rev 12 requests "/gifts/android?rev=12". On failure or error the callback receives null
     * first, and then the message is reported through ReportEventUtils inside Utils.runSafely. A
     * parse exception is reported the same way, but the callback is not called at all in that
     * case.
     */
    public static void getGiftManifest(int rev, ValueCallback<GiftManifest> callback) {
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/gifts/android?rev=" + rev)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // Logs the body size in bytes using the platform default charset, not
                            // its character count.
                            Log.i("Api", "onSuccess: json -> length " + json.getBytes().length);
                            GiftManifest mGiftManifest = JsonUtils.getGson().fromJson(json, GiftManifest.class);
                            if (callback != null) {
                                callback.func(mGiftManifest);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            Utils.runSafely(() -> ReportEventUtils.reportException(e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        if (callback != null) {
                            callback.func(null);
                        }
                        Utils.runSafely(() -> ReportEventUtils.reportException(result));
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.func(null);
                        }
                        Utils.runSafely(() -> ReportEventUtils.reportException(e.getMessage()));
                    }
                })
                .build()
                .execute();
    }

    /**
     * Posts to ApiPaths.escapePath with only the token. No payload or callback is set, so the
     * outcome is never observed.
     */
    public static void sendHeartbeat() {
        RequestTask.builder()
                .setUseGet(false)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPath(ApiPaths.escapePath())
                .build()
                .execute();
    }

    /**
     * Passes a null callback, so the outcome is only logged.
     */
    public static void doTask(String type, int count) {
        doTaskWithCallback(type, count, null);
    }

    /**
     * Posts the task type and count. Success reports an empty string instead of the response body.
     * Success and failure are logged under "DoShareApi", and errors are logged under TAG with the
     * exception.
     */
    public static void doTaskWithCallback(String type, int count, ResultCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("count", count);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.newRequest(false, "/task/do", GlobalUserState.getGlobalState().getToken(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Logger.d("DoShareApi", "onSuccess: " + json);
                if (callback != null) {
                    callback.onResult("", null);
                }
            }

            @Override
            public void onFailed(int code, String result) {
                Logger.d("DoShareApi", "onFailed: " + result);
                if (callback != null) {
                    callback.onResult(null, new ApiFailedException(result));
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.e(TAG, "onError: ", e);
                if (callback != null) {
                    callback.onResult(null, new NetWorkException());
                }
            }
        })
                .execute();
    }

    /**
     * Accepts a request with a GET; the id is concatenated into the query string without encoding.
     * The callback must be non-null because it is called without a check. Every outcome carries a
     * displayable string: a localized success message, the server message (also wrapped in a plain
     * Exception), or a localized network-unavailable message with a NetWorkException that wraps
     * the cause.
     */
    public static void acceptFriend(String userId, ResultCallback<String> callback) {
        RequestTask.newRequest(true, "/friend/accept?friend_id=" + userId, GlobalUserState.getGlobalState().getToken(), null, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                callback.onResult(MessageUtils.getString(R.string.add_friend_success), null);
            }

            @Override
            public void onFailed(int code, String result) {
                callback.onResult(result, new Exception(result));
            }

            @Override
            public void onError(Exception e) {
                callback.onResult(MessageUtils.getString(R.string.network_is_unavailable), new NetWorkException(e));
            }
        }).execute();
    }

    /**
     * Same shape as acceptFriend against the reject endpoint: the callback is required, and each
     * outcome supplies a displayable string alongside any exception.
     */
    public static void rejectFriend(String userId, ResultCallback<String> callback) {
        RequestTask.newRequest(true, "/friend/reject?friend_id=" + userId, GlobalUserState.getGlobalState().getToken(), null, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                callback.onResult(MessageUtils.getString(R.string.refuse_friend_success), null);
            }

            @Override
            public void onFailed(int code, String result) {
                callback.onResult(result, new Exception(result));
            }

            @Override
            public void onError(Exception e) {
                callback.onResult(MessageUtils.getString(R.string.network_is_unavailable), new NetWorkException(e));
            }
        }).execute();
    }

    /**
     * putOpt leaves friend_id out when it is null, so the request then carries an empty object.
     * Success returns the raw response body.
     */
    public static void deleteFriend(String friendId, ResultCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("friend_id", friendId);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.newRequest(false, "/friend/delete", GlobalUserState.getGlobalState().getToken(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (callback != null) {
                    callback.onResult(json, null);
                }
            }

            @Override
            public void onFailed(int code, String result) {
                if (callback != null) {
                    callback.onResult(null, new ApiFailedException(result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(null, new NetWorkException());
                }
            }
        }).execute();
    }

    /**
     * Issues a GET to the path ApiPaths builds from the user id. The callback is required. Success
     * yields a localized message, failure a plain Exception with the server text, and error a
     * NetWorkException that wraps the cause. No local block list is updated here.
     */
    public static void addToBlacklist(String userId, ResultCallback<String> callback) {
        RequestTask.builder()
                .setUseGet(true)
                .setPath(ApiPaths.blockAddPath(userId))
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        callback.onResult(MessageUtils.getString(R.string.add_into_black_list_success), null);
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        callback.onResult(null, new Exception(result));
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onResult(null, new NetWorkException(e));
                    }
                })
                .build()
                .execute();
    }


    /**
     * Files a report about a user. room_id is added from the global state only while isGaming is
     * true, so reports made outside a game carry just user_id, type and message. Success reports
     * an empty string.
     */
    public static void reportUser(String userId, String type, String message, ResultCallback<String> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("type", type);
            params.put("message", message);
            if (GlobalUserState.getGlobalState().isGaming()) {
                params.put("room_id", GlobalUserState.getGlobalState().getCurRoomId());
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.newRequest(false, "/account/report", GlobalUserState.getGlobalState().getToken(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (callback != null) {
                    callback.onResult("", null);
                }
            }

            @Override
            public void onFailed(int code, String result) {
                if (callback != null) {
                    callback.onResult(null, new ApiFailedException(result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(null, new NetWorkException());
                }
            }
        })
                .execute();
    }

    public static void getLeanCloudConfig(ResultCallback<LeanCloudConfig> callback) {
        // Sends an empty token string and an empty JSON object instead of the session token. The
        // body is parsed only when a callback exists.
        RequestTask.newRequest(false, "/lean/config", "", new JSONObject(), new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (callback != null) {
                    LeanCloudConfig config = JsonUtils.getGson().fromJson(json, LeanCloudConfig.class);
                    callback.onResult(config, null);
                }
            }

            @Override
            public void onFailed(int code, String result) {
                if (callback != null) {
                    callback.onResult(null, new ApiFailedException(result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(null, new NetWorkException());
                }
            }
        })
                .execute();
    }

    /**
     * The system field is always "android"; version_code and channel come from the caller. The
     * parsed detail is passed on as is, so it can be null if Gson returns null.
     */
    public static void checkUpgrade(int versionCode, String channel, ResultCallback<AppUpgradeInfo.AppUpgradeDetail> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("version_code", versionCode);
            params.put("system", "android");
            params.put("channel", channel);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.newRequest(false, "/upgrade", GlobalUserState.getGlobalState().getToken(), params, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                AppUpgradeInfo.AppUpgradeDetail result = JsonUtils.getGson().fromJson(json, AppUpgradeInfo.AppUpgradeDetail.class);
                if (callback != null) {
                    callback.onResult(result, null);
                }
            }

            @Override
            public void onFailed(int code, String result) {
                if (callback != null) {
                    callback.onResult(null, new ApiFailedException(result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(null, new NetWorkException());
                }
            }
        })
                .execute();
    }

    /**
     * Fire-and-forget GET with no token payload or callback, started with submit instead of
     * execute.
     */
    public static void notifyAppResumed() {
        RequestTask.newRequest(true, "/user/status/resumeApp", GlobalUserState.getGlobalState().getToken(), null, null).submit();
    }

    public static void notifyAppLeft() {
        RequestTask.newRequest(true, "/user/status/leaveApp", GlobalUserState.getGlobalState().getToken(), null, null).submit();
    }

    /**
     * Pages through a user's gift history. The canceled argument is passed straight to setTracked
     * on the builder. Server failures become ApiFailedException without the status code.
     */
    public static void getGiftHistory(String userId, int page, boolean canceled, ResultCallback<GiftHistoryResult> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", userId);
            params.put("page", page);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        RequestTask.builder()
                .setUseGet(false)
                .setPath("/gift/history")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPayload(params)
                .setTracked(canceled)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        GiftHistoryResult result = JsonUtils.getGson().fromJson(json, GiftHistoryResult.class);
                        if (callback != null) {
                            callback.onResult(result, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(result));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * The GET query is built by plain concatenation from the room id and the current user's
     * location and id; for example, room "123", location "cn" and user "u1" give
     * "/room/search?room_id=123&lc=cn&user_id=u1". Success returns the raw body. Failures keep the
     * status code in ApiFailedException.
     */
    public static void searchRoom(String roomId, ResultCallback<String> callback) {
        RequestTask.newRequest(true, ("/room/search?room_id=" + roomId + "&lc=" + GlobalUserState.getGlobalState().getUserLocation() + "&user_id=" + GlobalUserState.getGlobalState().getUserId()), GlobalUserState.getGlobalState().getToken(), null, new ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                if (callback != null) {
                    callback.onResult(json, null);
                }
            }

            @Override
            public void onFailed(int code, String result) {
                if (callback != null) {
                    callback.onResult(null, new ApiFailedException(code, result));
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onResult(null, new NetWorkException());
                }
            }
        }).execute();
    }

    /**
     * room_id is sent only when non-empty. lc, user_id and level are always put, although org.json
     * leaves a key out when its value is null. This catch takes any Exception, not just
     * JSONException, and the request proceeds either way.
     */
    public static void getServer(String level, String roomId, String userId, String lc, final ResultCallback<ServerGet> callback) {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(roomId)) {
                params.put("room_id", roomId);
            }
            params.put("lc", lc);
            params.put("user_id", userId);
            params.put("level", level);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        RequestTask.builder()
                .setUseGet(false)
                .setPath("/server/get")
                .setPayload(params)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        ServerGet serverGet = JsonUtils.getGson().fromJson(json, ServerGet.class);
                        if (callback != null) {
                            callback.onResult(serverGet, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(code, result));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Fetches the whole block list with a GET. As with searchRoom and getServer, the failure
     * exception carries both the status code and the message.
     */
    public static void getBlockList(ResultCallback<BlockListResult> callback) {
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/block/list/all")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        BlockListResult blockListResult = JsonUtils.getGson().fromJson(json, BlockListResult.class);
                        if (callback != null) {
                            callback.onResult(blockListResult, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(code, result));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }
}
