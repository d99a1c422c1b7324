/*
 * Opens a socket connection for a mini game room and joins it. enterRoom drops any previous engine
 * and builds a join request from the launch model and the global user state. It then creates a
 * GameSocketEngine for the given server, and once connection info arrives it emits an "enter"
 * event. The reply or failure goes to the caller's ResultCallback, posted to the main thread. The
 * single engine field is shared by enterRoom, sendMessage and the listener callbacks, and the
 * failure paths after connecting release it; static helpers build small JSON strings for game
 * control messages.
 */
package cybemex.project.common.engine;

import android.text.TextUtils;

import com.R;
import com.garteria.Logger;
import com.garteria.MainThreadUtils;
import com.garteria.TimeZoneUtils;
import com.datasource.GlobalUserState;
import com.toolkit.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.sytarex.support.JsonUtils;
import cybemex.project.common.engine.task.TaskCallback;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.GameEnterRoom;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.minigame.model.MiniGameLaunch;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniGameEngine {


    /**
     * Used both as the log tag and as the name passed to each new GameSocketEngine.
     */
    private static final String TAG = "MiniGameSocketEngine";

    /**
     * Null until enterRoom creates one and null again after releaseEngine; at most one engine is
     * held, because enterRoom releases the old one first.
     */
    private GameSocketEngine engine = null;

    public GameSocketEngine getEngine() {
        return engine;
    }

    /**
     * Calling it again finds null and does nothing, so the failure paths may each call it without
     * a check.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }


    /*****************************小游戏交互绑定事件(事件不一样)********************************************/

    private static final List<String> allowedEvents = new ArrayList<>();

    static {
        // Only these event names are registered on each new engine through addListenedEvents; the
        // static list is shared by every instance.
        allowedEvents.add("ready");
        allowedEvents.add("move");
    }


    /*****************************发送数据方法***************************************/

    public void sendMessage(String event, JSONObject params, TaskCallback success, TaskCallback fail) {
        // With no engine (before enterRoom or after a release) the message is dropped, neither
        // callback fires and only a debug line is written.
        if (getEngine() != null) {
            engine.emit(event, params, success, fail);
        } else {
            Logger.debug(TAG, "sendMessage: Hell! Engine is null");
        }
    }

    public void disconnect() {
        if (getEngine() != null) {
            getEngine().start();
        }
    }

    /**************************开启游戏*********************************************/

    public void enterRoom(MiniGameLaunch model, ResultCallback<EnterRoomResult> resultCallback) {
        // Released before the server check, so even a launch with no server leaves no old
        // connection open.
        releaseEngine();
        try {
            GameEnterRoom.GameEnterRoomItem game_item = new GameEnterRoom.GameEnterRoomItem();
            game_item.id = GlobalUserState.getGlobalState().getUserId();
            game_item.name = GlobalUserState.getGlobalState().getUserName();
            game_item.sex = GlobalUserState.getGlobalState().getUserSex();
            game_item.avatar = GlobalUserState.getGlobalState().getUserIcon();
            GameEnterRoom.GameExtra extra = new GameEnterRoom.GameExtra();
            extra.pt = "android";
            extra.sv = Integer.parseInt("11");
            extra.tz = TimeZoneUtils.getTimeZoneOffset();
            extra.v = 180508;
            extra.lg = Locale.getDefault().getLanguage();
            GameEnterRoom enterRoom = new GameEnterRoom();
            enterRoom.room_id = model.getRoomId();
            enterRoom.password = model.getPassword();
            enterRoom.token = GlobalUserState.getGlobalState().getToken();
            enterRoom.type = model.getType();
            enterRoom.user = game_item;
            enterRoom.extra = extra;
            // A null or empty server gives the caller a generic failure on the main thread, and no
            // engine is created.
            if (TextUtils.isEmpty(model.getServer())) {
                MainThreadUtils.post(() -> {
                    if (resultCallback != null) {
                        resultCallback.onResult(null, new Exception(MessageUtils.getString(R.string.string_action_failed)));
                    }
                });
                return;
            }
            // Serialising with Gson and then re-parsing into a JSONObject can throw JSONException,
            // which is caught below and turned into an unknown-error result; the object built here
            // is captured by the listener and sent later.
            JSONObject json = new JSONObject(JsonUtils.getGson().toJson(enterRoom));
            this.engine = new GameSocketEngine(TAG, "mini_game");
            this.engine.setSessionId(model.getExtraData());
            this.engine.addListenedEvents(allowedEvents);
            this.engine.connectDefault(model.getServer(), model.getType(), model.getRoomId());
            // The listener is attached before openSocket is called, and the enter request goes out
            // only when connection info arrives, not right after opening.
            this.engine.setConnectListener(new GameSocketEngine.SocketConnectListener() {
                @Override
                public void onConnectInfoReceived() {
                    MainThreadUtils.post(() -> {
                        sendMessage("enter", json, data -> {
                            MainThreadUtils.post(() -> {
                                // data is the payload text that the socket task passes to its
                                // success callback, parsed here into EnterRoomResult.
                                EnterRoomResult result = JsonUtils.getGson().fromJson(data, EnterRoomResult.class);
                                if (result == null) {
                                    return;
                                }
                                if (resultCallback != null) {
                                    resultCallback.onResult(result, null);
                                }
                            });
                        }, error -> {
                            MainThreadUtils.post(() -> {
                                if (resultCallback != null) {
                                    resultCallback.onResult(null, new Exception(error));
                                }
                                // A failed enter drops the engine, so a retry needs a new
                                // enterRoom call.
                                releaseEngine();
                            });
                        });

                    });
                }

                @Override
                public void onConnectRelease() {
                    MainThreadUtils.post(() -> {
                        if (resultCallback != null) {
                            // A released connection is reported to the caller as the network being
                            // unavailable, and the engine is dropped.
                            resultCallback.onResult(null, new Exception(MessageUtils.getString(R.string.network_is_unavailable)));
                        }
                        releaseEngine();
                    });
                }
            });
            this.engine.openSocket();
        } catch (JSONException e) {
            e.printStackTrace();
            MainThreadUtils.post(() -> {
                if (resultCallback != null) {
                    resultCallback.onResult(null, new Exception(MessageUtils.getString(R.string.string_unkown_error)));
                }
            });
        }
    }

    /**
     * Each of these static builders returns a one-key JSON object as text, for example
     * {"change_game":true}; put with a literal key and a boolean does not throw, so the catch only
     * logs.
     */
    public static String changeGameMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("change_game", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String requireMessage() {
        return buildTypeMessage("require");
    }

    /**
     * For example, buildTypeMessage("require") returns {"type":"require"}, which is what
     * requireMessage produces.
     */
    public static String buildTypeMessage(String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String changeOppoMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("change_oppo", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String replayMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("replay", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
