// Stand-in for WebRTC's Camera1Enumerator: this stand-in device has no camera, so it lists no
// devices and makes no capturer.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        return new String[0];
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return false;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return null;
    }
}
