package cn.sytarex.orbit.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.connector.SocketIORTCClient;
import cn.sytarex.connector.WebSocketRTCClient;
import cn.sytarex.orbit.MultiPeerConnectionClientReport;
import cn.sytarex.orbit.PeerConnectionManager;
import cn.sytarex.orbit.task.ServerCallback;
import cn.sytarex.orbit.task.ServerTask;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;
import cn.sytarex.support.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

import org.appspot.apprtc.AppRTCClient;

/**
 * Entry point of Orbit: sets up the peer connection manager and its media, enters rooms through
 * a signalling client, mutes and unmutes, and leaves. Room work runs on the peer connection
 * manager's task queue, one task at a time, so rooms are only touched from there.
 */
public class OrbitManager {
    private static final String TAG = "OrbitManager";
    /**
     * Meta-data of the application in the manifest holding the app id.
     */
    private static final String APP_ID_KEY = "ORBIT_APPID";
    private static final OrbitManager INSTANCE = new OrbitManager();
    private static Application sApplication;

    private final PeerConnectionManager peerManager = PeerConnectionManager.getInstance();
    private final TaskExecutor taskQueue = peerManager.getTaskQueue();
    private final Map<String, RoomSession> rooms = new HashMap<String, RoomSession>();
    private Context appContext;
    private boolean videoCallEnabled = true;
    /**
     * Local audio as setAudioEnable last set it; muted again once all rooms are left.
     */
    private boolean muted = true;

    private OrbitManager() {
    }

    public static OrbitManager getInstance() {
        return INSTANCE;
    }

    /**
     * The running application, found through ActivityThread, so it works before any init.
     */
    public static Application getApplication() {
        if (sApplication == null) {
            sApplication = (Application) ReflectUtil.invoke("android.app.ActivityThread", "currentApplication");
        }
        return sApplication;
    }

    /**
     * The ORBIT_APPID meta-data of the application; null when it is not declared.
     */
    public static String getAppId() {
        try {
            Application app = getApplication();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData.getString(APP_ID_KEY);
        } catch (Exception e) {
            return null;
        }
    }

    public Context getAppContext() {
        return appContext != null ? appContext : getApplication();
    }

    /**
     * Sets up the peer connection manager; audioOnly turns the video call off.
     */
    public void initAVManager(Context context, boolean audioOnly) {
        appContext = context;
        videoCallEnabled = !audioOnly;
        MediaConfig config = new MediaConfig();
        config.setVideoCallEnabled(videoCallEnabled);
        peerManager.init(context, config.toParameters());
    }

    public void initBaseResource() {
        peerManager.initBaseResource();
    }

    public void releaseBaseResource() {
        peerManager.releaseBaseResource();
    }

    public void initAudioSource() {
        peerManager.initAudioSource();
    }

    public void releaseAudioSource() {
        peerManager.releaseAudioSource();
    }

    public void releaseVideoSource() {
        peerManager.releaseVideoSource();
    }

    public void addOrbitErrorReporter(MultiPeerConnectionClientReport.ReportListener listener) {
        peerManager.addErrorReporter(listener);
    }

    /**
     * While blocked, the UDP check does not open its probe peer and reuses its last result.
     */
    public void setBlockOtherRequest(boolean block) {
        peerManager.setUdpCheckOnly(block);
    }

    /**
     * A config without a room server gets the servers from a ServerTask first.
     */
    public void enterRoom(final OrbitRoomConfig config, final RoomListener listener) {
        if (!TextUtils.isEmpty(config.getRoomServer())) {
            connectRoom(config, listener);
            return;
        }
        ServerTask task = new ServerTask(config.getRoomId());
        task.setObserver(new ServerCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onServerReady(OrbitRoomConfig serverConfig) {
                serverConfig.setUser(config.getUser());
                serverConfig.setAudioServerInfo(config.getAudioServerInfo());
                connectRoom(serverConfig, listener);
            }

            @Override
            public void onError(int status, String error) {
                listener.onError(status, error);
            }
        });
        task.start();
    }

    /**
     * A ws:// or wss:// room server is spoken to over a plain WebSocket, any other over socket.io.
     */
    private void connectRoom(final OrbitRoomConfig config, final RoomListener listener) {
        taskQueue.post("enterRoom", new Runnable() {
            @Override
            public void run() {
                if (config.getUser() != null) {
                    UserManager.getInstance().setUser(config.getUser());
                }
                User self = UserManager.getInstance().getUser();
                String server = config.getRoomServer();
                RoomSession room = new RoomSession(config, listener, OrbitManager.this);
                AppRTCClient client = server.startsWith("ws")
                        ? new WebSocketRTCClient(room, self, server)
                        : new SocketIORTCClient(room, self, server);
                room.getState().setRtcClient(client);
                rooms.put(config.getRoomId(), room);
                listener.onRoomConfig(config);
                String type = videoCallEnabled ? RoomInfo.TYPE_VIDEO : RoomInfo.TYPE_AUDIO;
                client.connectToRoom(new RoomInfo(config.getRoomId(), config.getRoomId(), type,
                        config.getRtmpLocation()));
            }
        });
    }

    /**
     * Mutes (true) or unmutes the local microphone and tells the room's server.
     */
    public void setAudioEnable(final String roomId, final boolean mute) {
        taskQueue.post("setAudioEnable", new Runnable() {
            @Override
            public void run() {
                muted = mute;
                applyAudio();
                RoomSession room = rooms.get(roomId);
                if (room != null) {
                    room.sendMute(mute);
                }
            }
        });
    }

    /**
     * On the task queue: local audio as last set. A new peer's task turns it off, so each room
     * applies this again after it.
     */
    void applyAudio() {
        peerManager.setAudioEnabled(!muted);
        if (muted) {
            peerManager.stopAudioSource();
        } else {
            peerManager.startAudioSource();
        }
    }

    /**
     * Leaves every room, then closes all peers; callback follows the closing of the peers.
     */
    public void exitAllRoom(final TaskExecutor.TaskCallback callback) {
        taskQueue.post("exitAllRoom", new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "exitAllRoom: " + rooms.keySet());
                for (RoomSession room : rooms.values()) {
                    room.leave();
                }
                rooms.clear();
                muted = true;
                peerManager.closeAll(callback);
            }
        });
    }
}
