// Stand-in for WebRTC's VideoSource: made by PeerConnectionFactory around a capturer; dispose
// marks it disposed.
package org.webrtc;

public class VideoSource {

    final VideoCapturer capturer;
    boolean disposed;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    public void dispose() {
        disposed = true;
    }
}
