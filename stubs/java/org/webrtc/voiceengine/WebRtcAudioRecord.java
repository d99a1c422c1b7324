// Stand-in for WebRTC's voiceengine WebRtcAudioRecord: keeps the microphone mute flag it is given
// (there is no microphone here).
package org.webrtc.voiceengine;

public class WebRtcAudioRecord {

    private static volatile boolean microphoneMute;

    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }
}
