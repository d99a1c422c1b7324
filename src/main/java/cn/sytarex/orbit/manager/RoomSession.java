/*
 * OrbitManager creates one RoomSession per room and sets its rtc client in OrbitState. The
 * client's signalling callbacks come here, and the peer manager calls back through
 * PeerEventListener. Opening peers and the SDP steps are posted to the shared task queue, so they
 * run in order and after the factory. Candidates, peer closes and listener reports are made on
 * whatever thread calls in. OrbitState holds the config, the listener, the client, the connected
 * flag and the ids of open peers, and peerUsers maps those ids to users for the peer events. leave
 * stops the signalling and forgets the users but does not close any peers.
 */
package cn.sytarex.orbit.manager;

import android.util.Log;

import cn.sytarex.connect.model.ConnectMessage;
import cn.sytarex.connect.model.MultiVideoMap;
import cn.sytarex.connect.model.RtcRoom;
import cn.sytarex.connect.model.ScreenShareMessage;
import cn.sytarex.connect.model.UserLeave;
import cn.sytarex.orbit.PeerConnectionManager;
import cn.sytarex.orbit.PeerEventListener;
import cn.sytarex.orbit.ResultCode;
import cn.sytarex.sdk.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appspot.apprtc.AppRTCClient;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;

/**
 * One entered room: takes the signalling events of its rtc client to the peer connections, sends
 * the peers' SDP, candidates and ICE states back through the client, and reports to the room's
 * listener. Peer ids are the server's connector ids. Work that creates or drives peers runs on the
 * peer manager's task queue, after the factory that init posted there.
 */
class RoomSession implements AppRTCClient.SignalingEvents, PeerEventListener {
    /**
     * Uses the manager's tag, so the logs of both classes appear under one name.
     */
    private static final String TAG = "OrbitManager";
    private static final String EVENT_CAN_START_BROADCAST = "canStartBroadcast";

    private final OrbitState state;
    private final OrbitManager manager;
    private final PeerConnectionManager peerManager;
    /**
     * The manager's own queue, so room tasks and manager tasks such as setAudioEnable run one
     * after another.
     */
    private final TaskExecutor taskQueue;
    /**
     * The user behind each connector, from the room info; read on the task queue and on the
     * signalling threads, so every access is synchronized on it.
     */
    private final Map<Integer, User> peerUsers = new HashMap<Integer, User>();

    RoomSession(OrbitRoomConfig config, RoomListener listener, OrbitManager manager) {
        this.state = new OrbitState();
        this.state.setRoomConfig(config);
        this.state.setRoomListener(listener);
        this.manager = manager;
        this.peerManager = PeerConnectionManager.getInstance();
        this.taskQueue = peerManager.getTaskQueue();
    }

    OrbitState getState() {
        return state;
    }

    /**
     * Unmuting is sent to the server only while OrbitGlobalConfig allows it.
     */
    void sendMute(boolean mute) {
        AppRTCClient client = state.getRtcClient();
        // A mute is always sent, and an unmute only when the global flag is true; a room with no
        // client yet sends nothing.
        if (client != null && (mute || OrbitGlobalConfig.getUnMuteSendPackage())) {
            client.mute(mute);
        }
    }

    void leave() {
        // Marks the room as not connected before the signalling is closed.
        state.setConnected(false);
        if (state.getRtcClient() != null) {
            state.getRtcClient().disconnectFromRoom();
        }
        synchronized (peerUsers) {
            peerUsers.clear();
        }
    }

    private RoomListener listener() {
        return state.getRoomListener();
    }

    /**
     * A connector that has no user in the room info yields null, and that null is what the
     * listener gets.
     */
    private User userOf(int peerId) {
        synchronized (peerUsers) {
            return peerUsers.get(peerId);
        }
    }

    /**
     * Runs on the task queue. Peers use the room's standby relay while UDP works, its TURN
     * servers otherwise.
     */
    private void openPeer(int peerId) {
        // Guards against a second peer for the same id. For example, after onConnectedToRoom opens
        // peer 5, a later offer for 5 only sets the description.
        if (!state.getIds().contains(peerId)) {
            OrbitRoomConfig config = state.getRoomConfig();
            // An empty list stands in when the config has no TURN servers.
            ArrayList turnServers = config.getTurnServers() != null ? config.getTurnServers() : new ArrayList();
            state.addId(peerId);
            peerManager.createPeerConnectionWithServer(peerId, config.getAudioServerInfo(), turnServers, this);
            // Posted rather than called, so it queues behind the new peer's work, and the mute
            // state last set by setAudioEnable is applied after it.
            taskQueue.post("applyAudio", new Runnable() {
                @Override
                public void run() {
                    manager.applyAudio();
                }
            });
        }
    }

    /**
     * Shared by the socket error, finishRoom and channelClose paths; each passes its own status
     * string to onRoomStatus.
     */
    private void roomLost(String status) {
        state.setConnected(false);
        listener().onRoomStatus(status);
    }

    private void sendIceState(PeerConnection.IceConnectionState iceState, int peerId) {
        // With no client the ICE state is not sent anywhere.
        if (state.getRtcClient() != null) {
            state.getRtcClient().sendIceState(iceState, peerId);
        }
    }

    // ---- signalling events ----

    @Override
    public void onSocketConnected(String channel) {
        Log.i(TAG, "onSocketConnected: " + channel);
    }

    @Override
    public void onSocketError(String description, String channel) {
        Log.i(TAG, "onSocketError: " + channel + " " + description);
        // A socket error reaches the listener as the room status "socketError", not through
        // onError.
        roomLost("socketError");
    }

    /**
     * An answering room brings the server's offer; otherwise this side offers.
     */
    @Override
    public void onConnectedToRoom(final RtcRoom room) {
        // An invalid room gets CODE_FAILED with the room's message, and no peer is opened.
        if (!room.isValidRoom()) {
            listener().onError(ResultCode.CODE_FAILED, room.getMsg());
            return;
        }
        // Set on the signalling thread, before the posted peer work runs.
        state.setConnected(true);
        taskQueue.post("onConnectedToRoom", new Runnable() {
            @Override
            public void run() {
                int peerId = room.getConnectorId();
                openPeer(peerId);
                // When answering, the server's offer is set first and createAnswer's result comes
                // back through onSessionDescription; otherwise createOffer's result comes back the
                // same way.
                if (room.isNeedAnswer()) {
                    peerManager.setRemoteDescription(peerId,
                            new SessionDescription(SessionDescription.Type.OFFER, room.getSdpOffer()));
                    peerManager.createAnswer(peerId);
                } else {
                    peerManager.createOffer(peerId);
                }
            }
        });
    }

    @Override
    public void onConnectedUserStatus(String roomId, int connectorId, User toUser) {
        // Called on the signalling thread while peer events read the map on the queue, hence the
        // lock.
        synchronized (peerUsers) {
            peerUsers.put(connectorId, toUser);
        }
    }

    @Override
    public void onRoomUserList(String roomId, List<User> users) {
        listener().onUserList(users);
    }

    @Override
    public void onEnterRoom(String roomId, String uuid) {
        Log.i(TAG, "onEnterRoom: " + roomId + " uuid=" + uuid);
    }

    @Override
    public void onUserJoined(String roomId, User user) {
        listener().onUserJoin(user);
    }

    @Override
    public void onUserLeave(String roomId, UserLeave userLeave) {
        listener().onUserLeave(userLeave.getLeaveUser());
    }

    @Override
    public void onPeerClosed(int connectorId) {
        // Not posted to the queue; the id and user are forgotten later, in onPeerFailed.
        peerManager.closePeer(connectorId);
    }

    /**
     * A remote offer opens the peer when needed and is answered.
     */
    @Override
    public void onRemoteDescription(final int connectorId, final SessionDescription sdp) {
        taskQueue.post("onRemoteDescription", new Runnable() {
            @Override
            public void run() {
                // Only an offer can open a peer. An answer is applied to a peer that must already
                // exist, one this side offered on in onConnectedToRoom.
                if (sdp.type == SessionDescription.Type.OFFER) {
                    openPeer(connectorId);
                    peerManager.setRemoteDescription(connectorId, sdp);
                    peerManager.createAnswer(connectorId);
                } else {
                    peerManager.setRemoteDescription(connectorId, sdp);
                }
            }
        });
    }

    @Override
    public void onRemoteCandidate(int connectorId, IceCandidate candidate) {
        // Candidates skip the task queue and go straight to the peer manager.
        peerManager.addRemoteIceCandidate(connectorId, candidate);
    }

    @Override
    public void onChangeMuteStatus(String roomId, String uuid, boolean mute, boolean video) {
        // The listener gets uuid, then the negation of video, then mute; for an audio change
        // (video false) that is (uuid, true, mute).
        listener().onMuteChanged(uuid, !video, mute);
    }

    /**
     * Someone else muted everybody: local audio goes off and the server is told.
     */
    @Override
    public void onMuteAll(String roomId, String userName) {
        Log.i(TAG, "onMuteAll by " + userName);
        // Goes through the manager, so on the queue it sets muted, turns local audio off and sends
        // mute(true), which sendMute always passes on.
        manager.setAudioEnable(state.getRoomConfig().getRoomId(), true);
    }

    @Override
    public void onShareScreen(String roomId, ScreenShareMessage message) {
        // The share message is stored in the config, and the whole config goes to the listener
        // again.
        state.getRoomConfig().setScreenShareMessage(message);
        listener().onRoomConfig(state.getRoomConfig());
    }

    @Override
    public void onVideoPairInfo(String roomId, MultiVideoMap videoMap) {
        Log.i(TAG, "onVideoPairInfo: " + roomId);
    }

    @Override
    public void onConnectChanged(String roomId, ConnectMessage connectInfo) {
        listener().onConnectMessage(connectInfo);
    }

    @Override
    public void onCustomMessage(String roomId, String type, String message) {
        listener().onEvent(type, message);
    }

    @Override
    public void onBroadcastReceived(String roomId, String message) {
        listener().onMessage(message);
    }

    @Override
    public void canStartBroadcast() {
        listener().onEvent(EVENT_CAN_START_BROADCAST, state.getRoomConfig().getRoomId());
    }

    @Override
    public void onFinishRoom() {
        roomLost("finishRoom");
    }

    @Override
    public void onChannelClose(String roomId) {
        roomLost("channelClose");
    }

    @Override
    public void onChannelError(String roomId, String description) {
        // The failure goes both to this room's listener and to the manager's error reporters.
        listener().onError(ResultCode.CODE_FAILED, description);
        peerManager.reportOrbitError(new ResultCode(ResultCode.CODE_FAILED));
    }

    // ---- peer events, on the task queue ----

    @Override
    public void onConnected(int peerId) {
        // Tells the server the peer's ICE is CONNECTED, then shows that peer's user.
        sendIceState(PeerConnection.IceConnectionState.CONNECTED, peerId);
        listener().onUserShow(userOf(peerId));
    }

    @Override
    public void onAddRemoteStream(int peerId, String label, VideoRenderer.Callbacks remote) {
    }

    @Override
    public void onIceCandidate(int peerId, IceCandidate candidate) {
        if (state.getRtcClient() != null) {
            // Local candidates go to the server tagged with the peer id and are dropped while
            // there is no client.
            state.getRtcClient().sendLocalIceCandidate(peerId, candidate);
        }
    }

    @Override
    public void onIceGatheringChange(int peerId, PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onSessionDescription(int peerId, SessionDescription sdp) {
        AppRTCClient client = state.getRtcClient();
        if (client == null) {
            return;
        }
        // The offer made in onConnectedToRoom goes out as an offer, and any other description type
        // goes out as an answer.
        if (sdp.type == SessionDescription.Type.OFFER) {
            client.sendOfferSdp(peerId, sdp);
        } else {
            client.sendAnswerSdp(peerId, sdp);
        }
    }

    @Override
    public void onStatsReady(int peerId, StatsReport[] reports) {
        // Stats reach the listener without the peer id.
        listener().onStats(reports);
    }

    @Override
    public void onError(String description) {
        // Peer errors reach the room listener as CODE_FAILED with the description.
        listener().onError(ResultCode.CODE_FAILED, description);
    }

    @Override
    public void onDisconnected(int peerId) {
        // Tells the server DISCONNECTED, then passes the user, possibly null, to onUserUpdate.
        sendIceState(PeerConnection.IceConnectionState.DISCONNECTED, peerId);
        listener().onUserUpdate(userOf(peerId));
    }

    /**
     * The peer manager calls this when ICE fails or an SDP step fails.
     */
    @Override
    public void onPeerJoined(int peerId) {
        // The server hears FAILED first, then the user is hidden, and last the failure goes to the
        // error reporters.
        sendIceState(PeerConnection.IceConnectionState.FAILED, peerId);
        listener().onUserHide(userOf(peerId));
        peerManager.reportOrbitError(new ResultCode(ResultCode.CODE_FAILED));
    }

    /**
     * The peer manager calls this when ICE starts checking.
     */
    @Override
    public void onPeerLeft(int peerId) {
        // The server hears CHECKING, and the listener's onUserSpeak gets the peer's user.
        sendIceState(PeerConnection.IceConnectionState.CHECKING, peerId);
        listener().onUserSpeak(userOf(peerId));
    }

    /**
     * The peer manager calls this when the peer is disposed.
     */
    @Override
    public void onPeerFailed(int peerId) {
        // Boxing picks remove(Object), so the id is removed by value even when getIds is a List,
        // where remove(int) would take an index.
        state.getIds().remove(Integer.valueOf(peerId));
        synchronized (peerUsers) {
            // The user is forgotten too, so a reused connector id gets its user from the next room
            // info.
            peerUsers.remove(peerId);
        }
    }
}
