// Stand-in for AppRTC's AppRTCClient, in the app's form: the signalling client interface its
// socket clients implement, the SignalingEvents they report to, and SignalingParameters, which
// carries the ICE servers for a peer connection.
package org.appspot.apprtc;

import cn.sytarex.connect.model.ConnectMessage;
import cn.sytarex.connect.model.MultiVideoMap;
import cn.sytarex.connect.model.RtcRoom;
import cn.sytarex.connect.model.ScreenShareMessage;
import cn.sytarex.connect.model.UserLeave;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public interface AppRTCClient {

    void connectToRoom(RoomInfo roomInfo);

    void disconnectFromRoom();

    void sendOfferSdp(int connectorId, SessionDescription sdp);

    void sendAnswerSdp(int connectorId, SessionDescription sdp);

    void sendLocalIceCandidate(int connectorId, IceCandidate candidate);

    void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

    void sendIceState(PeerConnection.IceConnectionState iceConnectionState, int connectorId);

    void sendCustomMessage(String message);

    void broadcastMessage(String connectorId, String message);

    void mute(boolean mute);

    void muteAll(boolean mute);

    void closeVideo(boolean close);

    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String clientId;
        public final String wssUrl;
        public final String wssPostUrl;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                String wssUrl, String wssPostUrl, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.wssPostUrl = wssPostUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    interface SignalingEvents {
        void onSocketConnected(String channel);

        void onSocketError(String description, String channel);

        void onConnectedToRoom(RtcRoom room);

        void onConnectedUserStatus(String roomId, int connectorId, User toUser);

        void onRoomUserList(String roomId, List<User> users);

        void onEnterRoom(String roomId, String uuid);

        void onUserJoined(String roomId, User user);

        void onUserLeave(String roomId, UserLeave userLeave);

        void onPeerClosed(int connectorId);

        void onRemoteDescription(int connectorId, SessionDescription sdp);

        void onRemoteCandidate(int connectorId, IceCandidate candidate);

        void onChangeMuteStatus(String roomId, String uuid, boolean mute, boolean video);

        void onMuteAll(String roomId, String userName);

        void onShareScreen(String roomId, ScreenShareMessage message);

        void onVideoPairInfo(String roomId, MultiVideoMap videoMap);

        void onConnectChanged(String roomId, ConnectMessage connectInfo);

        void onCustomMessage(String roomId, String type, String message);

        void onBroadcastReceived(String roomId, String message);

        void canStartBroadcast();

        void onFinishRoom();

        void onChannelClose(String roomId);

        void onChannelError(String roomId, String description);
    }
}
