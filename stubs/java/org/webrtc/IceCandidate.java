// Stand-in for WebRTC's IceCandidate: one candidate line with its media id and m-line index, as
// PeerConnection reports it and the signalling model copies it.
package org.webrtc;

public class IceCandidate {

    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    /** As in WebRTC: "mid:index:candidate", so a relay candidate's text contains "relay". */
    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
