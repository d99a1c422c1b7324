// Stand-in for WebRTC's CameraEnumerationAndroid: reports the camera count, which is 0 here (no
// camera), so the peer manager falls back to audio-only calls.
package org.webrtc;

public class CameraEnumerationAndroid {

    public static int getDeviceCount() {
        return 0;
    }
}
