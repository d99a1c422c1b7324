/*
 * Keeps one app-wide socket connection to a lobby-level server. It first posts "/server/get" to
 * learn the server address and session data, then opens a GameSocketEngine and emits "enter" once
 * the engine reports connection info. Progress is kept as bit flags in mCurProcessState. Every
 * failure path clears isInit, sets an error bit and schedules mRetryRunnable, which reads those
 * bits to choose the step to repeat. Callbacks hop to the main thread before touching this shared
 * state, and after destroy no retry is scheduled until clearState resets isDestroy.
 */
package cybemex.project.common.engine;

import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.MainThreadUtils;
import com.garteria.TimeZoneUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import java.util.Locale;

import cybemex.project.common.model.GameEnterRoom;
import cybemex.project.common.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public enum GlobalSocketEngine {
    INSTANCE;

    private static final String TAG = "GlobalSocketEngine";

    //当前处理进度的状态位;
    private static final int PROCESS_NONE = 0;
    /**
     * Each value is a distinct power of two so steps can be ORed together; for example a socket
     * error after a successful server/get leaves 1|2|8|32 = 43.
     */
    private static final int PROCESS_SERVER_GET = 1;
    private static final int PROCESS_SERVER_GET_SUCCESS = 2;
    private static final int PROCESS_SERVER_GET_ERROR = 4;
    private static final int PROCESS_SOCKET_ENTER = 8;
    private static final int PROCESS_SOCKET_ENTER_SUCCESS = 16;
    private static final int PROCESS_SOCKET_ENTER_ERROR = 32;

    /**
     * The in-flight server/get request; it is released and replaced by each initWithOutServer call
     * and released by destroy.
     */
    private RequestTask mServerGetRequest = null;
    /**
     * One request body is reused for every server/get; only "user_id" is rewritten per call, while
     * "level" stays "lobby".
     */
    private JSONObject mServerGetPayload = null;
    /**
     * Null until initSocket builds it and again after releaseSocket; isSocketError,
     * getServerCurTime and the send methods all fall back when it is null.
     */
    private GameSocketEngine mSocketEngine;

    /**
     * 可设置、读取和清除的布尔标志;
     */
    public static class BooleanFlag {

        private boolean flag = false;

        public void setFlag() {
            flag = true;
        }

        public boolean getFlag() {
            return flag;
        }

        public void clearFlag() {
            flag = false;
        }
    }

    /**
     * 是否初始化了
     */
    private boolean isInit = false;
    /**
     * 是否已销毁
     */
    private boolean isDestroy = false;


    /**
     * Reset to PROCESS_NONE by clearState and overwritten with PROCESS_SERVER_GET when a request
     * starts; later steps OR their bits in.
     */
    private int mCurProcessState = PROCESS_NONE;

    /**
     * Saved by initWithServer only when the server is non-empty, so a socket-enter retry can
     * reconnect without a new server/get.
     */
    private SocketEngineConfig mSocketEngineConfig = null;

    /**
     * 重试的间隔时间3s
     */
    private final long mRetryDelayTime = 3 * 1000;

    /**
     * The socket-enter error bit is tested before the server/get error bit, so with both set the
     * socket is retried; with neither set and a non-zero state, nothing is done.
     */
    private Runnable mRetryRunnable = () -> {

        if (!isDestroy) {
            if (mCurProcessState == PROCESS_NONE) {
                Log.i(TAG, "socket enter retry because socket config is null at begin");
                initWithOutServer();
            } else {
                if ((mCurProcessState & PROCESS_SOCKET_ENTER_ERROR) != 0) {
                    Logger.debug(TAG, "socket enter retry");
                    if (mSocketEngineConfig != null) {
                        initWithServer(mSocketEngineConfig);
                    } else {
                        initWithOutServer();
                    }
                } else if ((mCurProcessState & PROCESS_SERVER_GET_ERROR) != 0) {
                    Logger.debug(TAG, "server get retry");
                    initWithOutServer();
                }
            }
        }
    };

    /**
     * Cancelling any pending retry before posting means a burst of failure callbacks, such as
     * release and close firing together, leads to one attempt 3 s after the last of them.
     */
    private void retry() {
        if (!isDestroy) {
            MainThreadUtils.removeCallbacks(mRetryRunnable);
            MainThreadUtils.postDelayed(mRetryRunnable, mRetryDelayTime);
        }
    }

    /**
     * Built once when INSTANCE is created. The user id here is read at that moment and is
     * refreshed before each server/get.
     */
    GlobalSocketEngine() {
        mServerGetPayload = new JSONObject();
        try {
            mServerGetPayload.put("user_id", GlobalUserState.getGlobalState().getUserId());
            mServerGetPayload.put("level", "lobby");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no engine the socket counts as errored, and the time falls back to the device clock.
     */
    public boolean isSocketError() {
        return mSocketEngine != null ? mSocketEngine.isSocketError() : true;
    }

    public long getServerCurTime() {
        return mSocketEngine != null ? mSocketEngine.getServerTime() : System.currentTimeMillis();
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    /**
     * 销毁并释放socket
     */
    public void destroy() {
        // Set first so that failure callbacks posted while the socket is released find isDestroy
        // true and schedule no retry.
        isDestroy = true;
        releaseSocket();
        if (mServerGetRequest != null) {
            mServerGetRequest.release();
            mServerGetRequest = null;
        }
        // When init never completed, mSocketEngineConfig is left as it was.
        if (!isInit) {
            Log.i(TAG, "destroy: not init");
            return;
        }
        isInit = false;
        mSocketEngineConfig = null;
    }

    /**
     * Needed after destroy before retries can run again; it neither releases the socket nor clears
     * the saved config.
     */
    public void clearState() {
        isDestroy = false;
        isInit = false;
        mCurProcessState = PROCESS_NONE;
    }

    public void initWithOutServer() {
        // Once server/get has succeeded, repeat calls are ignored; each failure path clears isInit
        // so a later retry gets through.
        if (isInit) {
            Log.i(TAG, "initWithOutServer: has init");
            return;
        }
        Log.i(TAG, "initWithOutServer: ");
        if (mServerGetRequest != null) {
            mServerGetRequest.release();
            mServerGetRequest = null;
        }
        // Overwrites rather than ORs, dropping error bits from earlier attempts.
        mCurProcessState = PROCESS_SERVER_GET;
        try {
            // Refreshed because the user id read when INSTANCE was built may be stale.
            mServerGetPayload.put("user_id", GlobalUserState.getGlobalState().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mServerGetRequest = RequestTask.builder()
                .setPath("/server/get")
                .setUseGet(false)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPayload(mServerGetPayload)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MainThreadUtils.post(() -> {
                            // isInit becomes true as soon as server/get answers, before the socket
                            // connects, so initWithOutServer calls in between are ignored.
                            mCurProcessState = PROCESS_SERVER_GET | PROCESS_SERVER_GET_SUCCESS;
                            isInit = true;
                            Logger.debug(TAG, "server/get success ");
                            try {
                                // Missing fields become empty strings through optString; an empty
                                // "server" is then handled by initWithServer as a socket-enter
                                // error, so this catch mainly sees a body that is not a JSON
                                // object.
                                JSONObject jsonObject = new JSONObject(response);
                                String type = jsonObject.optString("type");
                                String level = jsonObject.optString("level");
                                String server = jsonObject.optString("server");
                                String extraData = jsonObject.optString("extraData");
                                SocketEngineConfig config = new SocketEngineConfig();
                                config.type = type;
                                config.level = level;
                                config.server = server;
                                config.extraData = extraData;
                                initWithServer(config);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isInit = false;
                                mCurProcessState |= PROCESS_SERVER_GET_ERROR;
                                retry();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Logger.debug(TAG, message);
                        // Both failure paths set the state to exactly server-get plus error, so
                        // mRetryRunnable repeats the request.
                        MainThreadUtils.post(() -> {
                            isInit = false;
                            mCurProcessState = PROCESS_SERVER_GET | PROCESS_SERVER_GET_ERROR;
                            retry();
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.error(TAG, "", e);
                        MainThreadUtils.post(() -> {
                            isInit = false;
                            mCurProcessState = PROCESS_SERVER_GET | PROCESS_SERVER_GET_ERROR;
                            retry();
                        });
                    }
                })
                .build();
        mServerGetRequest.execute();
    }

    public void initWithServer(SocketEngineConfig config) {
        Log.i(TAG, "initWithServer: ");
        // With no usable server, only the socket-enter error bit is ORed in; if no earlier config
        // was saved, the retry falls back to server/get. Example: a reply with no "server" gives
        // 1|2|32, and with mSocketEngineConfig null the next retry posts server/get again.
        if (config == null || TextUtils.isEmpty(config.server)) {
            isInit = false;
            mCurProcessState |= PROCESS_SOCKET_ENTER_ERROR;
            retry();
            return;
        }
        // Saved before connecting so later socket failures can rebuild from it.
        mSocketEngineConfig = config;
        initSocket(config.type, config.level, config.server, config.extraData);
    }

    public void reportSendInvite() {

    }

    /**
     * An empty string sends an empty object; text that does not parse as JSON is logged and not
     * sent.
     */
    public void sendMessage(String channel, String msg) {
        if (TextUtils.isEmpty(msg)) {
            sendMessage(channel, new JSONObject());
        } else {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                sendMessage(channel, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dropped without notice while no engine exists; no ack or error callback is attached.
     */
    public void sendMessage(String channel, JSONObject message) {
        if (mSocketEngine != null) {
            try {
                mSocketEngine.emit(channel,
                        message,
                        null,
                        null
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送进入消息
     */
    private void enterSocket(JSONObject room) {
        // The engine is checked again when the posted task runs, because it may have been released
        // in between.
        MainThreadUtils.post(() -> {
            if (mSocketEngine != null) {
                mSocketEngine.emit(
                        "enter",
                        room,
                        (msg) -> {
                            // Only the success bit is ORed in; error bits from earlier attempts
                            // remain in the mask.
                            MainThreadUtils.post(() -> {
                                isInit = true;
                                mCurProcessState |= PROCESS_SOCKET_ENTER_SUCCESS;
                            });
                        },
                        (result) -> {
                            MainThreadUtils.post(() -> {
                                Log.i(TAG, "onOpen: " + result);
                                mCurProcessState |= PROCESS_SOCKET_ENTER_ERROR;
                                retry();
                            });
                        }
                );
            }
        });
    }


    private void initSocket(String type, String level, String server, String extraData) {
        // The previous engine is released first so that only one connection exists at a time.
        mCurProcessState |= PROCESS_SOCKET_ENTER;
        releaseSocket();
        try {
            GameEnterRoom.GameEnterRoomItem item = new GameEnterRoom.GameEnterRoomItem();
            item.id = GlobalUserState.getGlobalState().getUserId();
            item.name = GlobalUserState.getGlobalState().getUserName();
            item.sex = GlobalUserState.getGlobalState().getUserSex();
            item.avatar = GlobalUserState.getGlobalState().getUserIcon();
            GameEnterRoom.GameExtra jsonExtra = new GameEnterRoom.GameExtra();
            jsonExtra.pt = "android";
            jsonExtra.sv = Integer.parseInt("11");
            jsonExtra.tz = TimeZoneUtils.getTimeZoneOffset();
            jsonExtra.v = 180508;
            jsonExtra.lg = Locale.getDefault().getLanguage();
            GameEnterRoom room = new GameEnterRoom();
            room.room_id = "";
            room.password = "";
            room.token = GlobalUserState.getGlobalState().getToken();
            room.type = type;
            room.user = item;
            room.extra = jsonExtra;
            mSocketEngine = new GameSocketEngine("GlobalSocketEngine", "global");
            mSocketEngine.setReconnectLimit(Integer.MAX_VALUE);
            mSocketEngine.setSessionId(extraData);
            mSocketEngine.connect(server, type, "", "/connector");
            mSocketEngine.setCacheMessages(true);
            // The room is serialised once here, so every onConnectInfo on this engine re-sends the
            // same token and profile snapshot; picking up changes needs a new initSocket.
            JSONObject jsonObject = new JSONObject(JsonUtils.getGson().toJson(room));
            mSocketEngine.setStateListener(new GameSocketEngine.SocketStateListener() {

                @Override
                public boolean isReconnectBlocked() {
                    return true;
                }

                // Release, error and close all take the same path: clear isInit, set the
                // socket-enter error bit and schedule a retry that rebuilds the socket from
                // mSocketEngineConfig.
                @Override
                public boolean onRelease() {
                    MainThreadUtils.post(() -> {
                        isInit = false;
                        mCurProcessState |= PROCESS_SOCKET_ENTER_ERROR;
                        retry();
                    });
                    return true;
                }

                @Override
                public boolean onConnectInfo() {
                    MainThreadUtils.post(() -> {
                        enterSocket(jsonObject);
                    });
                    return true;
                }

                @Override
                public boolean shouldReconnectOnError() {
                    MainThreadUtils.post(() -> {
                        isInit = false;
                        mCurProcessState |= PROCESS_SOCKET_ENTER_ERROR;
                        retry();
                    });
                    return true;
                }

                @Override
                public boolean shouldReconnectOnClose() {
                    MainThreadUtils.post(() -> {
                        isInit = false;
                        mCurProcessState |= PROCESS_SOCKET_ENTER_ERROR;
                        retry();
                    });
                    return true;
                }
            });
            mSocketEngine.openSocket();

        } catch (Exception e) {
            // Any exception while building, connecting or opening counts as a socket-enter error
            // and is retried.
            isInit = false;
            mCurProcessState |= PROCESS_SOCKET_ENTER_ERROR;
            retry();
        }
    }

    /**
     * Nulling the field makes isSocketError report true and the send methods skip sending until a
     * new engine is built.
     */
    private void releaseSocket() {
        if (mSocketEngine != null) {
            mSocketEngine.release();
            mSocketEngine = null;
        }
    }

    /**
     * Sent on its own "cancel_invite" channel, unlike sendCancelPrivateRoomInvite, which uses
     * "pri_room".
     */
    public void sendInviteCancel() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", "cancel_invite");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage("cancel_invite", payload);
    }

    public void sendLeaveGameList() {
        JSONObject paylod = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("state", 0);
            paylod.put("type", "mg_wt_st");
            paylod.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage("notify", paylod);
    }

    public void sendPrivateRoomSytarex(String userId, long timer) {
        // Empty or tourist target ids return without sending; the timer is passed on unchanged as
        // "wait_timer".
        if (TextUtils.isEmpty(userId) || Utils.checkUserIdIsTourist(userId)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("type", "invite");
            data.put("room_type", "privacy");
            data.put("target_user_id", userId);
            data.put("wait_timer", timer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage("pri_room", data);
    }

    public void sendAcceptPrivateRoomSytarex(String userId) {
        // Same guard as the invite; the id goes under "invite_user_id" rather than
        // "target_user_id".
        if (TextUtils.isEmpty(userId) || Utils.checkUserIdIsTourist(userId)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("type", "accept_invite");
            data.put("room_type", "privacy");
            data.put("invite_user_id", userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage("pri_room", data);
    }

    /**
     * Unlike the other "pri_room" messages, this one carries no "room_type" and no user id.
     */
    public void sendCancelPrivateRoomInvite() {
        JSONObject data = new JSONObject();
        try {
            data.put("type", "cancel_invite");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage("pri_room", data);
    }

    public void sendPrivateRoomRefuseInvite(String userId) {
        if (TextUtils.isEmpty(userId) || Utils.checkUserIdIsTourist(userId)) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", "refuse_invite");
            payload.put("room_type", "privacy");
            payload.put("invite_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage("pri_room", payload);
    }

}
