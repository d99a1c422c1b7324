// Stand-in for WebRTC's Camera2Enumerator: this stand-in device has no camera, so it lists no
// devices and makes no capturer.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {

    final Context context;

    public Camera2Enumerator(Context context) {
        this.context = context;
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
