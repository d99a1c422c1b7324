// Stand-in for WebRTC's VideoCapturer: the start/stop/dispose calls the peer manager makes on a
// camera capturer (this stand-in has no camera, so none is ever created).
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
