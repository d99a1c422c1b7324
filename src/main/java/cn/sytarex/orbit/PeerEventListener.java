/*
 * Callbacks for WebRTC events of individual peers, keyed by an integer peer id. They cover
 * connection, remote streams, ICE candidates and gathering state, session descriptions, stats, and
 * peers joining, leaving or failing.
 */
package cn.sytarex.orbit;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;

public interface PeerEventListener {
    void onConnected(int peerId);

    void onAddRemoteStream(int peerId, String label, VideoRenderer.Callbacks remote);

    void onIceCandidate(int peerId, IceCandidate candidate);

    void onIceGatheringChange(int peerId, PeerConnection.IceGatheringState newState);

    void onSessionDescription(int peerId, SessionDescription sdp);

    void onStatsReady(int peerId, StatsReport[] reports);

    /**
     * Unlike the other callbacks, an error carries only a description and no peer id.
     */
    void onError(String description);

    void onDisconnected(int disconnectedPeerId);

    void onPeerJoined(int connectedPeerId);

    void onPeerLeft(int disconnectedPeerId);

    void onPeerFailed(int failedPeerId);
}
