// Stand-in for WebRTC's voiceengine WebRtcAudioManager: keeps the OpenSL ES blacklist setting it is
// given (there is no audio device here).
package org.webrtc.voiceengine;

public class WebRtcAudioManager {

    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
