/*
 * Implements the AppRTCClient signaling channel over a socket.io connection. WebRTC offers,
 * answers, ICE candidates and room controls go out as JSON models under the action event, and
 * incoming action frames become SignalingEvents callbacks. Most public calls post their work onto
 * the PeerConnectionManager task queue, while socket listeners run handleMessage and
 * acknowledgement handling directly. Each sent model stays in pendingMessages until a dataReceive
 * frame with its messageUUID arrives, and the list is sent again when the socket opens.
 * connectToRoom opens the socket; the first canEnterRoom starts the EnterRoom request and a
 * 15-second keep-alive loop, which disconnectFromRoom ends by setting CLOSED.
 */
package cn.sytarex.connector;

import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.connect.model.Answer;
import cn.sytarex.connect.model.BaseModel;
import cn.sytarex.connect.model.CloseVideo;
import cn.sytarex.connect.model.DirectAnswer;
import cn.sytarex.connect.model.DirectOffer;
import cn.sytarex.connect.model.EnterRoom;
import cn.sytarex.connect.model.IceState;
import cn.sytarex.connect.model.KeeAlive;
import cn.sytarex.connect.model.MediaAnswer;
import cn.sytarex.connect.model.MediaOffer;
import cn.sytarex.connect.model.Message;
import cn.sytarex.connect.model.MultiVideoMap;
import cn.sytarex.connect.model.Mute;
import cn.sytarex.connect.model.MuteAll;
import cn.sytarex.connect.model.RtcRoom;
import cn.sytarex.connect.model.ScreenShareMessage;
import cn.sytarex.connect.model.UserLeave;
import cn.sytarex.orbit.PeerConnectionManager;
import cn.sytarex.orbit.manager.TaskExecutor;
import cn.sytarex.sdk.model.Broadcast;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;
import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.JsonUtils;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.appspot.apprtc.AppRTCClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class SocketIORTCClient implements AppRTCClient {

    private static final String LOG_TAG = "WebRtc";
    /**
     * Task queue taken from the PeerConnectionManager singleton; if it is null, post and
     * postDelayed drop the runnable silently, so no queued action runs.
     */
    private TaskExecutor orbitManager;

    private enum ConnectionState {
        NEW, CONNECTED, CLOSED, ERROR
    }

    private SocketIOClient socket;
    /**
     * True until the first canEnterRoom frame. That frame starts room entry, and any later one is
     * reported as onFinishRoom. connectSocket does not reset it, so it flips once per instance.
     */
    private boolean awaitingFirstEnter = true;
    /**
     * Models sent but not yet acknowledged by a dataReceive frame carrying their messageUUID.
     * Access is under this object's lock in sendModel, removePendingMessage, flushPendingMessages
     * and the clear in connectSocket.
     */
    private ArrayList<BaseModel> pendingMessages = new ArrayList<BaseModel>();
    private ConnectionState state;
    private AppRTCClient.SignalingEvents events;
    /**
     * Written by connectToRoom and again by ROOM_INFO handling. It is read from socket listener
     * callbacks and queued tasks, hence volatile.
     */
    private volatile String roomId;
    private volatile RoomInfo roomInfo;
    private RtcRoom rtcRoom;
    private volatile User selfUser;
    private User toUser;
    private String socketUrl;
    /**
     * Report payload for socket lifecycle events. Only STATUS is set here, overwritten with
     * socket_open, socket_error or socket_close just before each report.
     */
    Map<String,String> eventStats=new HashMap<>();
    /**
     * Wall-clock millis of the last open event. Zero means no open yet, which suppresses the
     * duration report in the error listener and in closeSocket.
     */
    private long openTime=0;
    /**
     * Id received in a message of type uuid; used to skip muteAll notices whose uuid equals this
     * client's own.
     */
    private String myUuid;

    public SocketIORTCClient(SignalingEvents events, User self, String serverUrl) {
        this.events = events;
        this.state = ConnectionState.NEW;
        this.selfUser = self;
        this.socketUrl = serverUrl;
        initOrbitManager();
    }

    private void initOrbitManager() {
        orbitManager = PeerConnectionManager.getInstance().getTaskQueue();
    }

    /**
     * post is postDelayed with zero delay; both pass a tag naming the action and do nothing when
     * orbitManager is null.
     */
    private void post(String tag,Runnable runnable) {
        postDelayed(tag,runnable,0);
    }

    private void postDelayed(String tag,Runnable runnable, long delayMillis) {
        if (orbitManager!=null) {
            orbitManager.postDelayed(tag,runnable, delayMillis);
        }
    }

    // 连接到房间
    @Override
    public void connectToRoom(RoomInfo info) {
        // The room fields are set on the caller's thread before the connect is queued, so models
        // built later by queued sends carry this room.
        this.roomInfo = info;
        roomId = roomInfo.getId();
        post("connectToRoom", new Runnable() {
            @Override
            public void run() {
                connectSocket(socketUrl);
            }
        });
    }
    // 关闭socket连接
    @Override
    public void disconnectFromRoom() {
        Log.i(LOG_TAG, "disconnectFromRoom");
        post("disconnectFromRoom", new Runnable() {
            @Override
            public void run() {
                disconnectSocket();
            }
        });
    }

    /**
     * Runs on the task queue. It clears unacknowledged models from an earlier connection and sets
     * CONNECTED before the socket is open, so sends made meanwhile pass their state checks. It
     * then closes any previous socket and registers the message, error and open listeners before
     * calling connect.
     */
    private void connectSocket(String url) {
        synchronized (this) { pendingMessages.clear(); }
        state = ConnectionState.CONNECTED;
        closeSocket();
        socket = new SocketIOClient(url);
        socket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                String str = null;
                try {
                    String msgStr = null;
                    // Only the first listener argument is used; a call with no arguments returns
                    // here.
                    if (data.length > 0) {
                        msgStr = data[0].toString();
                    }
                    if (msgStr == null) {
                        return;
                    }
                    // Strip the leading packet type digits
                    while (msgStr.length() > 0) {
                        // Removes every leading decimal digit, e.g. 123["action",{...}] becomes
                        // ["action",{...}]. Text made only of digits ends up empty and then fails
                        // JSON parsing, landing in the catch below.
                        char firstChar = msgStr.charAt(0);
                        if (firstChar < '0' || firstChar > '9') {
                            break;
                        }
                        msgStr = msgStr.substring(1);
                    }
                    Log.d("JSON-ERROR ", msgStr);
                    JSONArray jsonArray = new JSONArray(msgStr);
                    String message = null;
                    // Scans every element: the string action or dataReceive becomes the frame
                    // kind, and any other element becomes the payload, the last one winning. For
                    // ["dataReceive","u1"] the kind is dataReceive and u1 goes to
                    // removePendingMessage; frames of any other kind are ignored.
                    for (int j = 0, len = jsonArray.length(); j < len; j++) {
                        Object obj = jsonArray.get(j);
                        if (TextUtils.equals(IWebSocketDefines.ACTION_KEY, obj.toString()) || TextUtils.equals("dataReceive", obj.toString())) {
                            str = obj.toString();
                        } else {
                            message = obj.toString();
                        }
                    }
                    if (TextUtils.equals(str, IWebSocketDefines.ACTION_KEY)) {
                        handleMessage(message);
                    } else if (TextUtils.equals(str, "dataReceive")) {
                        removePendingMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                Log.i(LOG_TAG, "call: ERROR");
                if (openTime > 0) {
                    // Seconds since the last open, truncated: an open 125,400 ms ago reports 125.
                    int duration = (int)((System.currentTimeMillis() - openTime) / 1000);
                    SytarexApplication.getInstance().getReporter().reportEventCount("OLIVE_DUR_TIME",duration);
                }
                if (eventStats!=null){
                    eventStats.put("STATUS", "socket_error");
                    SytarexApplication.getInstance().getReporter().reportEvent("event_socket",eventStats);
                }
                // With no active peer work the channel is reported closed to the listener.
                // Otherwise, unless CLOSED or ERROR is set, the same socket object is told to
                // connect again after 2 seconds.
                if(PeerConnectionManager.getInstance().isIdle()){
                    Log.i(LOG_TAG, "call: Socket.EVENT_ERROR ");
                    if(events!=null){
                        events.onChannelClose(roomId);
                    }
                }else{
                    if (state != ConnectionState.CLOSED && state != ConnectionState.ERROR) {
                        postDelayed("reconnectSocketRTClient", new Runnable() {
                            @Override
                            public void run() {
                                if (socket != null) {
                                    socket.connect();
                                }
                            }
                        }, 2 * 1000);
                    }
                }
            }
        });
        socket.on("open", new Emitter.Listener() {
            @Override
            public void call(Object... data) {
                Log.i(LOG_TAG, "call: OPEN");
                if (eventStats!=null){
                    eventStats.put("STATUS", "socket_open");
                    SytarexApplication.getInstance().getReporter().reportEvent("event_socket",eventStats);
                }
                // The open time is recorded, then every model still unacknowledged is sent again
                // through flushPendingMessages.
                openTime=System.currentTimeMillis();
                flushPendingMessages();
            }
        });
        socket.connect();
        Log.i(LOG_TAG, "create a new SocketIO: ");
    }

    private void disconnectSocket() {
        Log.i(LOG_TAG, "Disconnect. Room state: " + state);
        // Setting CLOSED before closing stops the keep-alive chain at its next tick and blocks the
        // reconnect in the error listener.
        state = ConnectionState.CLOSED;
        closeSocket();
    }
    // 发送sdp交换的offer信息
    @Override
    public void sendOfferSdp(final int connectorId, final SessionDescription sessionDescription) {
        post("sendOfferSdp", new Runnable() {
            @Override
            public void run() {
                // The state is checked when the task runs on the queue, not at call time. A state
                // other than CONNECTED drops the model and goes through reportError, which raises
                // onChannelError only once.
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                // The offer carries room, self user, the SDP type's canonical form and the SDP
                // text; the connector id is set after construction.
                MediaOffer mediaOffer = new MediaOffer(roomInfo, selfUser, sessionDescription.type
                        .canonicalForm(), sessionDescription.description);
                mediaOffer.setConnectorId(connectorId);
                sendModel(mediaOffer);
            }
        });
    }

    @Override
    public void sendAnswerSdp(final int connectorId, final SessionDescription sessionDescription) {
        post("sendAnswerSdp", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                // Unlike the offer, the answer model holds only the SDP text and the connector id.
                DirectAnswer directAnswer = new DirectAnswer(sessionDescription.description);
                directAnswer.setConnectorId(connectorId);
                sendModel(directAnswer);
            }
        });
    }

    @Override
    public void sendLocalIceCandidate(final int connectorId, final IceCandidate candidate) {
        post("sendLocalIceCandidate", new Runnable() {
            @Override
            public void run() {
                sendIceCandidate(connectorId,candidate);
            }
        });
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {

    }

    @Override
    public void broadcastMessage(final String connectorId, final String message) {
        // Runs on the caller's thread with no state check, unlike the other sends. If no socket
        // exists, the emit failure is caught inside sendModel after the model was already added to
        // pendingMessages.
        Broadcast broadcast = new Broadcast();
        broadcast.connectorId = connectorId;
        broadcast.setMessage(message);
        sendModel(broadcast);
    }

    private void sendIceCandidate(final int connectorId, IceCandidate candidate) {
        // Wraps the WebRTC candidate in the app's own IceCandidate model with room, self user and
        // connector id. Its only caller, the queued sendLocalIceCandidate, makes no state check.
        cn.sytarex.connect.model.IceCandidate iceCandidate = new cn.sytarex.connect.model.IceCandidate();
        iceCandidate.setRoomInfo(roomInfo);
        iceCandidate.setUserInfo(selfUser);
        iceCandidate.setCandidate(candidate);
        iceCandidate.setConnectorId(connectorId);
        sendModel(iceCandidate);
    }

    @Override
    public void closeVideo(final boolean close) {
        post("closeVideo", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                CloseVideo closeVideo = new CloseVideo(close);
                sendModel(closeVideo);
            }
        });
    }

    // 更改是否可以说话状态
    @Override
    public void mute(final boolean mute) {
        post("mute", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                Mute muteModel = new Mute(mute);
                sendModel(muteModel);
            }
        });
    }

    @Override
    public void sendCustomMessage(final String data) {
        post("sendCustomMessage", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    // Custom messages drop silently when not connected, without reportError. The
                    // data must be a JSON object string, otherwise the JSONException is only
                    // printed. They bypass pendingMessages, so they are never sent again on open.
                    return;
                }
                JSONArray array;
                try {
                    array = new JSONArray();
                    array.put(IWebSocketDefines.ACTION_KEY);
                    array.put(new JSONObject(data));
                    socket.emit("2" + array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void muteAll(final boolean mute) {
        post("muteAll", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                MuteAll muteAll = new MuteAll(mute);
                sendModel(muteAll);
            }
        });
    }

    @Override
    public void sendIceState(final PeerConnection.IceConnectionState iceConnectionState, final int connectorId) {
        post("sendIceState", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CONNECTED) {
                    reportError("Sending offer SDP in non connected state.");
                    return;
                }
                // The ICE state enum name is lower-cased with Locale.ROOT, e.g. CONNECTED becomes
                // connected regardless of device locale.
                IceState iceState = new IceState(iceConnectionState.toString().toLowerCase(Locale.ROOT), connectorId);
                sendModel(iceState);
            }
        });
    }

    /**
     * Parses one action payload. Every message is acknowledged by echoing its messageUUID before
     * dispatch, even when the action is unknown. Typed actions are then resolved through MsgType,
     * and message actions are routed by their type field. JSON errors become a channel error; any
     * other exception, such as a missing nested field, is only logged.
     */
    public void handleMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String action = json.optString(IWebSocketDefines.ACTION_KEY);
            sendDataReceived(json.optString("messageUUID"));
            IWebSocketDefines.MsgType type = IWebSocketDefines.MsgType.getMsgType(action);
            if (type != null) {
                switch (type) {
                    case ROOM_INFO:
                        // ROOM_INFO overwrites selfUser and roomId with the server's values, so
                        // later models and callbacks use them. The room is reported before the
                        // status of the connected user.
                        rtcRoom = JsonUtils.getGson().fromJson(message, RtcRoom.class);
                        selfUser = (rtcRoom.getSelf());
                        roomId = rtcRoom.roomInfo.getId();
                        int connectorId = rtcRoom.getConnectorId();
                        toUser = rtcRoom.getToUserInfo();
                        events.onConnectedToRoom(rtcRoom);
                        events.onConnectedUserStatus(roomId, connectorId, toUser);
                        break;
                    case USER_LEAVE:
                        UserLeave userLeave = JsonUtils.getGson().fromJson(message, UserLeave.class);
                        events.onUserLeave(roomId, userLeave);
                        break;
                    case JOIN_ROOM:
                        EnterRoom enterRoom = JsonUtils.getGson().fromJson(message, EnterRoom.class);
                        events.onUserJoined(roomId, enterRoom.getUserInfo());
                        break;
                    case MEDIA_ANSWER:
                        MediaAnswer mediaAnswer = JsonUtils.getGson().fromJson(message, MediaAnswer.class);
                        final SessionDescription sdp = new SessionDescription(
                                SessionDescription.Type.ANSWER, mediaAnswer.getSdpAnswer());
                        events.onRemoteDescription(mediaAnswer.getConnectorId(), sdp);
                        break;
                    case ICE_CANDIDATE:
                        cn.sytarex.connect.model.IceCandidate candidateInfo =
                                JsonUtils.getGson().fromJson(message, cn.sytarex.connect.model.IceCandidate.class);
                        events.onRemoteCandidate(candidateInfo.getConnectorId(), candidateInfo.getIceCandidate());
                        break;
                    case ANSWER:
                        Answer answer = JsonUtils.getGson().fromJson(message, Answer.class);
                        final SessionDescription answerSdp = new SessionDescription(
                                SessionDescription.Type.ANSWER, answer.getSdpAnswer());
                        events.onRemoteDescription(answer.getConnectorId(), answerSdp);
                        break;
                    case DIRECT_OFFERS:
                        DirectOffer directOffer = JsonUtils.getGson().fromJson(message, DirectOffer.class);
                        final SessionDescription offerSdp =
                                new SessionDescription(SessionDescription.Type.OFFER, directOffer.offer.sdp);
                        events.onRemoteDescription(directOffer.getConnectorId(), offerSdp);
                        break;
                    case CAN_ENTER_ROOM:
                        // The first canEnterRoom begins entering the room; each later one is
                        // treated as the room finishing.
                        if (awaitingFirstEnter) {
                            onSocketConnected();
                            awaitingFirstEnter = false;
                        } else {
                            events.onFinishRoom();
                        }
                        break;
                    default:

                }
            }
            // Checked apart from the switch, which has no MESSAGE case; a type value matching none
            // of the branches is ignored.
            if (TextUtils.equals(IWebSocketDefines.MsgType.MESSAGE.getValue(), action)) {
                String type2 = json.optString("type");
                if (TextUtils.equals("uuid", type2)) {
                    String data = json.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        myUuid = data;
                        events.onEnterRoom(roomId, myUuid);
                    }
                } else if (TextUtils.equals(IWebSocketDefines.STATE_CHANGE_KEY, type2)) {
                    Message.Data data = JsonUtils.getGson().fromJson(message, Message.class).getData();
                    String uuid = data.getUuid();
                    boolean mute = data.getMute();
                    boolean video = data.getVideo();
                    events.onChangeMuteStatus(roomId, uuid, mute, video);
                } else if (TextUtils.equals(IWebSocketDefines.SCREEN_SHARE_KEY, type2)) {
                    ScreenShareMessage screenShareMessage =
                            JsonUtils.getGson().fromJson(message, ScreenShareMessage.class);
                    events.onShareScreen(roomId, screenShareMessage);
                } else if (TextUtils.equals(IWebSocketDefines.SHOW_VIDEO_MAP_KEY, type2)) {
                    MultiVideoMap videoInfo =
                            JsonUtils.getGson().fromJson(message, MultiVideoMap.class);
                    events.onVideoPairInfo(roomId, videoInfo);
                } else if (TextUtils.equals(IWebSocketDefines.MUTE_ALL_KEY, type2)) {
                    Message.Data msg = JsonUtils.getGson().fromJson(message, Message.class).getData();
                    // Notices carrying this client's own uuid are skipped. Only a mute value of
                    // true raises onMuteAll with the sender's name; an unmute raises no callback.
                    if (!TextUtils.equals(msg.getUuid(), myUuid)) {
                        if (msg.getMute()) {
                            String name = msg.getUserInfo().getName();
                            events.onMuteAll(roomId, name);
                        }
                    }
                } else if (TextUtils.equals(IWebSocketDefines.MsgType.TIP.getValue(), type2)) {
                    Broadcast broadcast = JsonUtils.getGson().fromJson(message, Broadcast.class);
                    events.onBroadcastReceived(roomId, broadcast.getMessage());
                }
            }

        } catch (JSONException e) {
            reportError("WebSocket message JSON parsing error: " + e.toString());
        } catch (Exception e) {
            Log.i("SocketIO", "receive Msg error", e);
        }
    }

    /**
     * Called from handleMessage on the first canEnterRoom. It reports the connection, starts the
     * keep-alive chain, then queues the EnterRoom request.
     */
    public void onSocketConnected() {
        events.onSocketConnected("SocketIO");
        scheduleKeepAlive();
        post("onWebSocketConnected", new Runnable() {
            @Override
            public void run() {
                sendModel(new EnterRoom(roomInfo, selfUser));
            }
        });
    }

    private void reportError(final String errorMessage) {
        // Logs at once but changes state on the queue. The ERROR check lets only the first error
        // reach onChannelError until connectSocket sets CONNECTED again. ERROR blocks the guarded
        // sends and the reconnect in the error listener, but not the keep-alive loop, which stops
        // only on CLOSED.
        Log.i(LOG_TAG, errorMessage);
        post("reportError", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.ERROR) {
                    state = ConnectionState.ERROR;
                    events.onChannelError(roomId, errorMessage);
                }
            }
        });
    }

    // Queues the model until the server acknowledges it, then sends it
    private synchronized void sendModel(BaseModel model) {
        // The model is appended to pendingMessages before the emit, so a model whose emit fails
        // stays pending and is sent again by flushPendingMessages on the next open. Being
        // synchronized, these additions are serialized with removals made by acknowledgements.
        try {
            String json = model.toJsonString(JsonUtils.getGson());
            pendingMessages.add(model);
            JSONArray array = new JSONArray();
            array.put(IWebSocketDefines.ACTION_KEY);
            array.put(new JSONObject(json));
            socket.emit("2" + array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the frame ["dataReceive", uuid] for each incoming action; it is not tracked in
     * pendingMessages and is never resent.
     */
    private void sendDataReceived(String uuid) {
        try {
            final JSONArray array = new JSONArray();
            array.put("dataReceive");
            array.put(uuid);
            socket.emit("2" + array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void removePendingMessage(final String uuid) {
        try {
            // Removes every pending model whose messageUUID equals the acknowledged uuid; an
            // unknown uuid leaves the list unchanged.
            if (pendingMessages != null && pendingMessages.size() > 0) {
                Iterator<BaseModel> iterator = pendingMessages.iterator();
                while (iterator.hasNext()) {
                    BaseModel model = iterator.next();
                    if (TextUtils.equals(model.messageUUID, uuid)) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Close websocket
    private void closeSocket() {
        if (socket != null) {
            socket.close();
            Log.i(LOG_TAG, "disconnectSocket: close Socket done");
            socket = null;
        }
        // The duration is reported only once a socket has opened; the close event is always reported.
        if (openTime > 0) {
            int duration = (int)((System.currentTimeMillis() - openTime) / 1000);
            SytarexApplication.getInstance().getReporter().reportEventCount("OLIVE_DUR_TIME",duration);
        }
        if (eventStats!=null){
            eventStats.put("STATUS", "socket_close");
            SytarexApplication.getInstance().getReporter().reportEvent("event_socket",eventStats);
        }
    }

    private synchronized void flushPendingMessages() {
        // The list is swapped for an empty one before resending because sendModel adds each model
        // back. Iterating the same list would modify it during the loop. Models still
        // unacknowledged after the resend stay in the new list.
        ArrayList<BaseModel> pendingMessages = this.pendingMessages;
        this.pendingMessages = new ArrayList<BaseModel>();
        for (BaseModel message : pendingMessages) {
            sendModel(message);
        }
    }
    // 每隔一段时间发送心跳
    private void scheduleKeepAlive() {
        // Each tick sends a KeeAlive model, which also enters pendingMessages, and reschedules
        // itself 15 seconds later until a tick sees CLOSED. onSocketConnected is the only other
        // caller that starts the chain.
        Log.i(LOG_TAG, "keep alive");
        postDelayed("keepAlive", new Runnable() {
            @Override
            public void run() {
                if (state != ConnectionState.CLOSED) {
                    sendModel(new KeeAlive());
                    scheduleKeepAlive();
                } else {
                    Log.i(LOG_TAG, "Socket has been closed");
                }
            }
        }, 15000L);
    }
}
