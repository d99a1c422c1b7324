// Stand-in for WebRTC's SdpObserver: the callbacks PeerConnection gives for createOffer/createAnswer
// and setLocalDescription/setRemoteDescription.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
