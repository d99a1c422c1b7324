// Stand-in for WebRTC's CameraVideoCapturer: a VideoCapturer that can switch camera and change its
// output format; its handler types are only passed as null here.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void onOutputFormatRequest(int width, int height, int framerate);
}
