// Stand-in for WebRTC's PeerConnectionFactory (the app's build of it, with the UDP flag and the
// standby relay): creates PeerConnections, sources, tracks and local streams; the static set-up
// calls only record what they are given.
package org.webrtc;

import cn.sytarex.sdk.model.AudioServerInfo;

public class PeerConnectionFactory {

    public static class Options {
        public int networkIgnoreMask;
    }

    private static boolean tracerInitialized;
    private static String tracingFile;
    private static String fieldTrials;
    private static boolean androidGlobalsInitialized;

    final Options options;
    private boolean udpAvailable;
    private AudioServerInfo standbyRelay;
    private boolean disposed;

    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public static void initializeInternalTracer() {
        tracerInitialized = true;
    }

    public static void shutdownInternalTracer() {
        tracerInitialized = false;
    }

    public static boolean startInternalTracingCapture(String tracingFilename) {
        tracingFile = tracingFilename;
        return true;
    }

    public static void stopInternalTracingCapture() {
        tracingFile = null;
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
        fieldTrials = fieldTrialsInitString;
    }

    /**
     * This only sets a flag and returns true, whereas WebRTC's version sets up its native Android
     * audio and video support.
     */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
            boolean videoHwAcceleration) {
        androidGlobalsInitialized = true;
        return true;
    }

    public void setUdpAvailable(boolean udpAvailable) {
        this.udpAvailable = udpAvailable;
    }

    public boolean isUdpAvailable() {
        return udpAvailable;
    }

    public void setStandbyRelay(AudioServerInfo relay) {
        this.standbyRelay = relay;
    }

    public AudioServerInfo getStandbyRelay() {
        return standbyRelay;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
            PeerConnection.Observer observer) {
        return new PeerConnection(rtcConfig, constraints, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource(capturer);
    }

    /**
     * The source is ignored here, whereas in WebRTC the track carries its source's media.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public void stopAecDump() {
    }

    public void dispose() {
        disposed = true;
    }
}
