/*
 * Owns the single game socket engine for the current room and runs the flow of entering it.
 * enterRoom drops any old engine, builds the enter request from the payload and opens a socket
 * whose type follows the game type, then emits enter once the connection is up. The reply launches
 * the matching room screen and fires success; any failure fires the error callback and drops the
 * engine. The engine reference is swapped under one lock, and most methods read it through
 * getEngine, acting on whatever engine is current or falling back when there is none.
 */
package cybemex.project.common.engine;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.MainThreadUtils;
import com.garteria.TimeZoneUtils;
import com.app.R;
import com.toolkit.callback.ValueCallback;
import com.facebook.react.bridge.Callback;

import java.util.Locale;

import cybemex.project.common.engine.task.TaskCallback;
import cybemex.project.common.floatwindow.FloatWindowCommander;
import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.GameEnterRoom;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.WereWolfGameActivity;
import cybemex.project.voice.activity.VoiceRoomActivity;
import cybemex.project.voice.manager.VoiceRoomCommander;
import cybemex.project.voice.model.VoiceToRoomBridgeBean;
import cybemex.project.voice.privateroom.PrivateRoomActivity;

import org.json.JSONObject;

public class RoomSocketEngineManager {

    private static final String TAG = "RoomSocketEngine";

    /**
     * Null when no room is open; it is changed only through setEngine and releaseEngine, both
     * under engineLock.
     */
    private GameSocketEngine engine = null;

    private Object engineLock = new Object();


    public long getCurrentTime() {
        GameSocketEngine engine = getEngine();
        if (engine == null) {
            // Without an engine, the device clock stands in for server time.
            return System.currentTimeMillis();
        }
        return engine.getServerTime();
    }

    public void sendMessage(String tag, JSONObject message, TaskCallback callBack, TaskCallback after) {
        GameSocketEngine engine = getEngine();
        if (engine != null) {
            engine.emit(tag, message, callBack, after);
        } else {
            // With no engine the message is only logged and dropped, and neither callback fires.
            Logger.log(TAG, "sendMessage: Hell! Engine is null");
            Logger.log(TAG, tag + ":" + message);
        }
    }

    /**
     * Lets the engine hand on the room messages it has held back since the room was entered; with
     * no engine this does nothing.
     */
    public void start() {
        if (getEngine() != null) {
            getEngine().start();
        }
    }

    /** Closes the room's socket: the engine is released. */
    public void stop() {
        releaseEngine();
    }

    public void leaveRoom() {
        // The check is only a guard, since releaseEngine already does nothing when no engine is
        // held.
        if (getEngine() != null) {
            releaseEngine();
        }
    }

    /****************************
     * @param context         context
     * @param enterRoomPayload 整个房间的创建过程
     * @param success         emit之后回调
     * @param S               failed 回调
     */

    public void enterRoom(final Context context, EnterRoomPayload enterRoomPayload, final Callback success, final Callback S) {
        //首先执行清场工作
        if (getEngine() != null) {
            // Any previous room's engine is released first, so at most one engine is kept.
            releaseEngine();
        }
        try {
            GameEnterRoom.GameEnterRoomItem also = new GameEnterRoom.GameEnterRoomItem();
            also.id = enterRoomPayload.userId;
            also.name = enterRoomPayload.userName;
            also.sex = enterRoomPayload.userSex;
            also.experience = enterRoomPayload.exp;
            also.avatar = enterRoomPayload.avatar;
            GameEnterRoom.GameExtra apply = new GameEnterRoom.GameExtra();
            apply.pt = "android";
            // sv becomes 11.
            apply.sv = Integer.parseInt("11");
            apply.tz = TimeZoneUtils.getTimeZoneOffset();
            apply.v = 180508;
            apply.lg = Locale.getDefault().getLanguage();
            apply.invitee = enterRoomPayload.invitee;
            apply.inviter = enterRoomPayload.inviter;
            GameEnterRoom gameEnterRoom = new GameEnterRoom();
            // A null or empty from is sent as an empty string.
            if (TextUtils.isEmpty(enterRoomPayload.from)) {
                gameEnterRoom.from = "";
            } else {
                gameEnterRoom.from = enterRoomPayload.from;
            }
            gameEnterRoom.room_id = enterRoomPayload.roomId;
            gameEnterRoom.password = enterRoomPayload.password;
            gameEnterRoom.token = enterRoomPayload.token;
            gameEnterRoom.type = enterRoomPayload.gameType;
            gameEnterRoom.user = also;
            gameEnterRoom.extra = apply;
            // The Gson output is rebuilt as a JSONObject for emit; a failure here lands in the
            // outer catch, which only prints it and fires no callback.
            JSONObject object = new JSONObject(JsonUtils.getGson().toJson(gameEnterRoom));
            GameSocketEngine engine;
            // audio and privacy get engines of the same name, and any other game type, null
            // included, uses werewolf.
            if (TextUtils.equals(enterRoomPayload.gameType, "audio")) {
                engine = new GameSocketEngine(TAG, "audio");
            } else if (TextUtils.equals(enterRoomPayload.gameType, "privacy")) {
                engine = new GameSocketEngine(TAG, "privacy");
            } else {
                engine = new GameSocketEngine(TAG, "werewolf");
            }
            // Without a socket URL the failure callback runs on the main thread, and no engine is
            // stored.
            if (TextUtils.isEmpty(enterRoomPayload.socketUrl)) {
                MainThreadUtils.post(() -> {
                    if (S != null) {
                        S.invoke(MessageUtils.getString(R.string.string_action_failed));
                    }
                });
            } else {
                engine.connectDefault(enterRoomPayload.socketUrl, enterRoomPayload.gameType, enterRoomPayload.roomId);
                // Stored before the socket opens, so sendMessage inside onConnectInfoReceived
                // finds this engine through getEngine.
                setEngine(engine);
                engine.setConnectListener(new GameSocketEngine.SocketConnectListener() {
                    @Override
                    public void onConnectInfoReceived() {
                        // Sent through sendMessage, so the request goes to whichever engine is
                        // current at that moment.
                        sendMessage("enter", object, (args -> {
                            MainThreadUtils.post(() -> {
                                // Parsing and launching run on the main thread; a parse or launch
                                // error becomes a failure callback with a generic message, and the
                                // engine is dropped.
                                try {
                                    EnterRoomResult result = JsonUtils.getGson().fromJson(args, EnterRoomResult.class);
                                    if (TextUtils.equals(enterRoomPayload.gameType, "audio")) {
                                        VoiceRoomActivity.Launch(context, enterRoomPayload.gameType, enterRoomPayload.password,
                                                new VoiceToRoomBridgeBean(result, false));
                                    } else if (TextUtils.equals(enterRoomPayload.gameType, "privacy")) {
                                        VoiceRoomCommander.ContextManager.INSTANCE.InitPrivateRoomContext(result);
                                        PrivateRoomActivity.Companion.launch(context);
                                    } else {
                                        WereWolfGameActivity.Launch(context, enterRoomPayload.gameType, enterRoomPayload.password, result);
                                    }
                                    if (success != null) {
                                        // success receives the raw reply, and only after the room
                                        // screen has been launched.
                                        success.invoke(args);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (S != null) {
                                        S.invoke(MessageUtils.getString(R.string.string_action_failed));
                                    }
                                    releaseEngine();
                                }
                            });
                        }), args -> {
                            MainThreadUtils.post(() -> {
                                if (S != null) {
                                    // The server's failure reply is passed on to the failure
                                    // callback unchanged.
                                    S.invoke(args);
                                }
                                releaseEngine();
                            });
                        });
                    }

                    @Override
                    public void onConnectRelease() {
                        // A dropped connection reports that the network is unavailable and drops
                        // the engine.
                        MainThreadUtils.post(() -> {
                            if (S != null) {
                                S.invoke(MessageUtils.getString(R.string.network_is_unavailable));
                            }
                            releaseEngine();
                        });

                    }
                });
                // Opened last, once the listener is set, so connect events reach it.
                engine.openSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns to a room whose engine is still alive. With no engine, or with a socket error,
     * callback receives an exception. A private room context reopens the private room screen
     * directly; otherwise reenter is emitted, and only an audio room reply launches the voice
     * room, marked as a re-entry with unReplace passed on. callback is never called on success.
     */
    public void reenterRoom(Context context, boolean unReplace, ValueCallback<Exception> callback) {
        if (getEngine() == null) {
            if (callback != null) {
                callback.func(new Exception(MessageUtils.getString(R.string.string_float_enter_failed1)));
            }
        } else if (getEngine().isSocketError()) {
            if (callback != null) {
                callback.func(new Exception(MessageUtils.getString(R.string.string_float_enter_failed2)));
            }
        } else if (VoiceRoomCommander.ContextManager.INSTANCE.GetPrivateRoomContext() != null) {
            FloatWindowCommander.StopService(context, null);
            PrivateRoomActivity.Companion.launch(context);
        } else {
            getEngine().emit("reenter", null, (args -> {
                EnterRoomResult result = JsonUtils.getGson().fromJson(args, EnterRoomResult.class);
                // A reply for any other room type launches nothing, and the float window service
                // keeps running.
                if (TextUtils.equals(result.room.config.type, "audio")) {
                    VoiceRoomActivity.Launch(context, result.room.config.type, result.room.config.room_info.password,
                            new VoiceToRoomBridgeBean(result, true, unReplace));
                    FloatWindowCommander.StopService(context, null);
                }
            }), args -> {
                if (callback != null) {
                    // The failure text from the server becomes the exception message.
                    callback.func(new Exception(args));
                }
            });
        }

    }


    /**
     * The reference is taken and cleared under the lock, but release runs outside it; only one
     * caller can take a given engine, so each engine is released at most once.
     */
    public void releaseEngine() {
        GameSocketEngine old;
        synchronized (engineLock) {
            old = engine;
            engine = null;
        }
        if (old != null) {
            old.release();
            Logger.log(TAG, "releaseEngine: release Success!!");
        }
    }


    public GameSocketEngine getEngine() {
        synchronized (engineLock) {
            return engine;
        }
    }

    private void setEngine(GameSocketEngine engine) {
        synchronized (engineLock) {
            this.engine = engine;
        }
    }
}
