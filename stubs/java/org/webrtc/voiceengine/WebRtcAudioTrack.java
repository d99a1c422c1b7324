// Stand-in for WebRTC's voiceengine WebRtcAudioTrack: keeps the speaker mute flag it is given
// (there is no speaker here).
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    private static volatile boolean speakerMute;

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }
}
