// Stand-in for AppRTC's PeerConnectionClient: only its PeerConnectionParameters, the call settings
// (in the app's 21-argument form) that the peer manager reads.
package org.appspot.apprtc;

/**
 * Unlike AppRTC's PeerConnectionClient, which creates the factory and peer connection and drives
 * the call, this stub keeps only the parameter class and runs nothing.
 */
public class PeerConnectionClient {

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final boolean useCamera2;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoStartBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean captureToTexture;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        /** True to gather ICE candidates continually rather than once. */
        public final boolean continueCather;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                boolean useCamera2, int videoWidth, int videoHeight, int videoFps, int videoStartBitrate,
                String videoCodec, boolean videoCodecHwAcceleration, boolean captureToTexture,
                int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean enableLevelControl, boolean continueCather) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.useCamera2 = useCamera2;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.captureToTexture = captureToTexture;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.continueCather = continueCather;
        }
    }
}
