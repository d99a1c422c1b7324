/*
 * Runs one real-time audio room session on the OrbitManager singleton and acts as its room
 * listener. Construction sets up the manager's audio and video resources, blocks other requests
 * and subscribes to speak and server-message events. A room message then builds an OrbitRoomConfig
 * and enters the room, with the started flag guarding against a second entry. Room status reports
 * and hidden users exit all rooms and schedule a re-entry five seconds later on the main-thread
 * handler, using the last config. A background or socket-ready teardown exits the rooms and
 * releases the resources instead. Local audio and speaker mute follow speak events, the pause flag
 * and room callbacks.
 */
package cybemex.project.common.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.orbit.manager.OrbitManager;
import cn.sytarex.orbit.manager.OrbitRoomConfig;
import cn.sytarex.orbit.manager.TaskExecutor;
import cn.sytarex.sdk.model.User;
import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.google.gson.JsonSyntaxException;

import java.util.List;

import cybemex.project.common.engine.room.SimpleRoomListener;
import cybemex.project.common.event.ServerEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEvent;

import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioTrack;

public class OrbitRtcClient extends SimpleRoomListener implements RoomEngineCallback {

    private static final String TAG = "PCRTCClient";

    private Context context;

    private OrbitManager orbitManager;

    /**
     * enterRoomInner sets this, and it is flipped back when an exit-all completes; it gates entry
     * and speak events.
     */
    private boolean started = false;

    /**
     * Bound to the main looper, so every task posted here, including reconnects and shutdown
     * follow-ups, runs on the main thread.
     */
    private Handler handler = null;

    private String roomId;

    /**
     * Last config used to enter; reconnectTask reuses it, and until the first onRoomMessage it is
     * null, so reconnects do nothing.
     */
    private OrbitRoomConfig orbitParams;

    private User currentUser;

    private boolean audioPaused = false;

    public OrbitRtcClient(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        initEngine();
        // setSpeakerMute is static on WebRtcAudioTrack, so this clears a mute left by an earlier
        // onRoomClosed on any client.
        onRoomRetry();
    }

    /**
     * Only records the flag; onUserShow reads it to decide whether to turn local audio on.
     */
    @Override
    public void onStateChanged(boolean pause) {
        this.audioPaused = pause;
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        postDebugMessage("code=" + code + " reason = " + msg);
    }

    @Override
    public void onUserList(List<User> userList) {
        // A fresh user list turns local audio on for the stored roomId through
        // setAudioEnable(roomId, true).
        onRoomLeft();
    }

    private void initEngine() {
        //TODO all init work do in here
        orbitManager = OrbitManager.getInstance();
        blockOtherRequests();
        initAVManager();
        initAudioSource();
        initPlaceholder();
        initBaseResource();
        // Listeners come last because the error reporter is added to orbitManager, which must
        // already be set.
        registerListeners();
    }

    private void initBaseResource() {
        orbitManager.initBaseResource();
    }

    private void initAudioSource() {
        orbitManager.initAudioSource();
    }

    private void initPlaceholder() {
        //TODO 清空拉流过程中 视频流的placeholder
    }

    private void releaseAudioSource() {
        orbitManager.releaseAudioSource();
    }

    private void releaseVideoSource() {
        orbitManager.releaseVideoSource();
    }

    private void blockOtherRequests() {
        if (orbitManager != null) {
            orbitManager.setBlockOtherRequest(true);
        }
    }

    private void unblockOtherRequests() {
        if (orbitManager != null) {
            orbitManager.setBlockOtherRequest(false);
        }
    }


    private void initAVManager() {
        orbitManager.initAVManager(context.getApplicationContext(), true);
    }

    @Override
    public void onRoomMessage(String roomId, EnterRoomResult.RoomServerMessage roomServer, User currentUser) {
        OrbitRoomConfig config = new OrbitRoomConfig();
        config.setRoomId(roomId);
        config.setMeetingServerType(roomServer.type);
        config.setRoomServer(roomServer.media_server);
        config.setTurnServers(roomServer.turn_servers);
        config.setUser(currentUser);
        config.setAudioServerInfo(roomServer.standby_relay);
        // Kept so that reconnectTask and handleOliveChanged can enter again with the same config
        // and user.
        orbitParams = config;
        this.currentUser = currentUser;
        Logger.log(TAG, config.toString());
        enterRoomInner(config);
    }

    private void enterRoomInner(OrbitRoomConfig config) {
        // While a room is active a second call is only logged; entry is allowed again once an
        // exit-all completes and flips the flag back.
        if (!isStarted()) {
            this.roomId = config.getRoomId();
            orbitManager.enterRoom(config, this);
            // Flipped right after enterRoom is called, without waiting to see whether entry
            // succeeds.
            toggleStarted();
        } else {
            Log.i(TAG, "startInner: sorry engineIsStart");
        }
    }

    private void postDebugMessage(String msg) {
        RoomSocketEngineHelper.postMessageIntoDebug(msg);
    }

    @Override
    public void onRoomStatus(String isConnect) {
        super.onRoomStatus(isConnect);
        Log.i(TAG, "onDisconnectFromRoom: ");
        // Any status report exits all rooms with reconnect set and release off, so the session
        // re-enters about 5000 ms after the exit finishes.
        shutdown(true, false, null);
    }

    @Override
    public void onUserShow(User user) {
        Log.i(TAG, "onRemoteUserConnected: ");
        // Hands an AudioServerEvent with 1 to RxHelper.cancel; onUserUpdate hands one with 0.
        RxHelper.cancel(new ServerEvent.AudioServerEvent(1));
        // When onStateChanged last reported a pause, audio for roomId is set to disabled through
        // onRoomReset.
        if (audioPaused) {
            onRoomReset();
        }
    }

    @Override
    public void onUserHide(User user) {
        Log.i(TAG, "onRemoteUserFailed: ");
        shutdown(true, false, null);
    }

    @Override
    public void onUserUpdate(User user) {
        Log.i(TAG, "onRemoteUserDisconnected: ");
        RxHelper.cancel(new ServerEvent.AudioServerEvent(0));
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Before the first onRoomMessage orbitParams is null and nothing happens; otherwise
            // the AV manager is set up again before re-entering with the stored config.
            if (handler != null && orbitParams != null) {
                postDebugMessage("Begin Reconnect to the Orbit!");
                Log.i(TAG, "run: Begin Reconnect to the Orbit");
                initAVManager();
                enterRoomInner(orbitParams);
            }
        }
    };

    private void scheduleReconnect() {
        if (handler != null) {
            // Removing first keeps at most one reconnect pending, so repeated disconnects within
            // 5000 ms push the attempt back instead of stacking attempts.
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 5000);
        }
    }

    /**
     * After the exit-all finishes, exactly one follow-up runs: reconnect schedules a re-entry,
     * release frees audio, video and the request block on the main thread and then runs
     * onShutDown, and otherwise onShutDown is only posted. On the reconnect path onShutDown never
     * runs, and with no manager nothing happens at all. fit only decides whether the view destroy
     * event is sent.
     */
    private void shutdownInner(boolean reconnectImmediately, boolean release, boolean fit, final Runnable onShutDown) {
        Log.i(TAG, "shutdownInner: prepare shut down");
        if (orbitManager != null) {
            Log.i(TAG, "shutdownInner: begin shut down");
            //退出所有房间
            orbitManager.exitAllRoom(new TaskExecutor.TaskCallback() {
                @Override
                public void onStart() {
                    Log.i(TAG, "onStart[exitAll]: onStart release all resource");

                }

                @Override
                public void onError(Throwable e) {
                    Log.i(TAG, "onError: onError release all resource", e);

                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "onComplete[exitAll]: onComplete release all resource");
                    // Flips back the flag set in enterRoomInner before any follow-up runs, so an
                    // entry made from onShutDown is not rejected.
                    toggleStarted();
                    //如果是重连 activity不会平凡 所以不需要显示发出销毁
                    if (reconnectImmediately) {
                        if (handler != null) {
                            // Posted to the main-thread handler; scheduleReconnect then adds its
                            // own 5000 ms delay.
                            handler.post(() -> scheduleReconnect());
                        }
                    } else if (release && handler != null) {
                        handler.post(() -> {
                            //释放音视频 以及配置
                            releaseAudioSource();
                            releaseVideoSource();
                            unblockOtherRequests();
                            //释放view
                            if (fit) {
                                RxHelper.cancel(new ViewEvent.DestroyEvent(1));
                            }
                            if (handler != null) {
                                // Drops a reconnect still pending from an earlier disconnect, so
                                // it cannot re-enter after the resources are released.
                                handler.removeCallbacks(reconnectTask);
                                Log.i(TAG, "onComplete: remove ConnectRunnable");
                            }
                            if (onShutDown != null) {
                                onShutDown.run();
                            }
                        });
                    } else if (onShutDown != null && handler != null) {
                        handler.post(onShutDown);
                    }
                }
            });
        }
    }

    private void shutdown(boolean reconnectImmediately, boolean release, Runnable runnable) {
        // fit is fixed to true here, but it only has an effect when release is set.
        shutdownInner(reconnectImmediately, release, true, runnable);
    }

    /**
     * Full teardown: base resources are freed at once, before the rooms are exited; background
     * becomes fit, and the runnable runs after the release.
     */
    @Override
    public void onStateChangedThen(boolean background, Runnable runnable) {
        //更新监听器
        RxHelper.register(this);
        //释放基本资源
        releaseBaseResource();
        //关闭房间 并释放资源
        shutdownInner(false, true, background, runnable);
    }

    @Override
    public void onSocketReady() {
        // Socket readiness is handled as a full background teardown with no follow-up.
        onStateChangedThen(true, null);
    }

    @Override
    public void onRoomLeft() {
        if (orbitManager != null) {
            // roomId is the one stored by the last enterRoomInner, and it stays null until a room
            // has been entered.
            orbitManager.setAudioEnable(roomId, true);
        }
    }

    @Override
    public void onRoomReset() {
        if (orbitManager != null) {
            orbitManager.setAudioEnable(roomId, false);
        }
    }

    @Override
    public void onRoomClosed() {
        // A global speaker mute on WebRtcAudioTrack; onRoomRetry clears it.
        WebRtcAudioTrack.setSpeakerMute(true);

    }

    @Override
    public void onRoomRetry() {
        WebRtcAudioTrack.setSpeakerMute(false);
    }


    private void releaseBaseResource() {
        orbitManager.releaseBaseResource();

    }

    private boolean isStarted() {
        return started;
    }

    private void toggleStarted() {
        // Flipped, not assigned, so every entry in enterRoomInner must be paired with one exit-all
        // completion to keep the flag accurate.
        this.started = !started;
    }

    private void registerListeners() {
        registerSpeakListener();
        registerServerMessageListener();

        //TODO 每次有error来的时候 再去分析 吧 不然 只能退出去 重连
        orbitManager.addOrbitErrorReporter((error) -> RxHelper.cancel(error));
    }

    private void registerServerMessageListener() {
        RxHelper.create(OrbitRtcClient.this, ServerMessageEvent.class).setCallback((object) -> {
            // Only messages of type olive_changed are acted on; all others are ignored.
            if (TextUtils.equals(object.type, "olive_changed")) {
                handleOliveChanged(object.payload);
            }
        }).execute();
    }

    private void handleOliveChanged(JSONObject payload) {
        try {
            EnterRoomResult result = JsonUtils.getGson().fromJson(payload.toString(), EnterRoomResult.class);
            // Needs a new media server plus the user and roomId from an earlier entry; otherwise
            // the message is dropped.
            if (result != null && result.media_server != null && currentUser != null && !TextUtils.isEmpty(roomId)) {
                // Exits with neither reconnect nor release, then re-enters on the main thread
                // using the new server. By then the started flag is already flipped back, so the
                // entry goes through, and onRoomMessage replaces orbitParams so later reconnects
                // use the new server.
                shutdown(false, false, () -> {
                    //断开连接事件
                    RxHelper.cancel(new ServerEvent.AudioServerEvent(0));
                    //重新进入房间
                    onRoomMessage(roomId, result.media_server, currentUser);
                });
            }
        } catch (JsonSyntaxException e) {
            // A malformed payload is only printed, and the current room is left as it is.
            e.printStackTrace();
        }

    }

    private void registerSpeakListener() {
        // Ignored unless a room has been entered. Motion 0 (press) turns local audio on and 1
        // (release) turns it off; other values do nothing.
        RxHelper.create(OrbitRtcClient.this, ViewEvent.SpeakViewEvent.class).setCallback((event) -> {
            if (isStarted()) {
                switch (event.getMotionEvent()) {
                    case 0: {
                        onRoomReset();
                        break;
                    }
                    case 1: {
                        onRoomLeft();
                        break;
                    }
                }
            }
        }).execute();
    }
}
