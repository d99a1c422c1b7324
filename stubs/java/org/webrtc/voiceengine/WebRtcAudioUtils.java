// Stand-in for WebRTC's voiceengine WebRtcAudioUtils: keeps the software AEC/AGC/NS choices it is
// given (there is no audio device here).
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {

    private static volatile boolean webRtcBasedAcousticEchoCanceler;
    private static volatile boolean webRtcBasedAutomaticGainControl;
    private static volatile boolean webRtcBasedNoiseSuppressor;

    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }

    public static void setWebRtcBasedAutomaticGainControl(boolean enable) {
        webRtcBasedAutomaticGainControl = enable;
    }

    public static void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNoiseSuppressor = enable;
    }
}
