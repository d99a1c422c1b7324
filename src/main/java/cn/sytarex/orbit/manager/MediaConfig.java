/*
 * Holds audio and video settings, with defaults, and converts them into WebRTC peer connection
 * parameters. toParameters copies only the video-enabled flag, resolution, frame rate, max video
 * bitrate, video codec, audio bitrate and audio codec. Every other parameter flag is a fixed
 * literal. hwAcceleration, debugMode, recorderClass and cameraId are not passed to toParameters
 * and are read only through their getters. Setters store values without validation, so zero,
 * negative or null values are passed on unchanged.
 */
package cn.sytarex.orbit.manager;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.voiceengine.CustomRecorder;

/**
 * 音视频设置
 */
public class MediaConfig {
    /**
     * The default width is smaller than the height, so the default frame is portrait, 480 by 640
     * at 15 fps.
     */
    private int videoWidth = 480;
    private int videoHeight = 640;
    private int videoFps = 15;
    private int audioBitrate = 0;
    private int maxVideoBitrate = 300;
    private int maxBitrate = 512;
    private boolean videoCallEnabled = true;
    private String videoCodec = "VP8";
    private String audioCodec = "OPUS";
    private boolean hwAcceleration = true;
    private boolean debugMode = false; // 调试模式
    private Class<? extends CustomRecorder> recorderClass = null;
    /**
     * Defaults to -1 and is stored as given.
     */
    private int cameraId = -1;

    /**
     * Builds a new parameters object from the current field values on each call, so setter changes
     * made later do not reach an object already built. The arguments are positional, so their
     * order must match the library constructor exactly.
     */
    public PeerConnectionClient.PeerConnectionParameters toParameters() {
        return new PeerConnectionClient.PeerConnectionParameters(
                videoCallEnabled,
                false,
                false,
                false,
                videoWidth,
                videoHeight,
                videoFps,
                maxVideoBitrate,
                videoCodec,
                false,
                false,
                audioBitrate,
                audioCodec,
                false,
                false,
                false,
                false,
                false,
                false,
                true,
                false
        );
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getMaxVideoBitrate() {
        return maxVideoBitrate;
    }

    /**
     * The parameter is named maxBitrate, but it sets maxVideoBitrate, the value that toParameters
     * passes on.
     */
    public void setMaxVideoBitrate(int maxBitrate) {
        this.maxVideoBitrate = maxBitrate;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isVideoCallEnabled() {
        return videoCallEnabled;
    }

    public void setVideoCallEnabled(boolean videoCallEnabled) {
        this.videoCallEnabled = videoCallEnabled;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public boolean isHwAcceleration() {
        return hwAcceleration;
    }

    public void setHwAcceleration(boolean hwAcceleration) {
        this.hwAcceleration = hwAcceleration;
    }

    /**
     * Stored only; null by default.
     */
    public void setRecorderClass(Class<? extends CustomRecorder> recorderClass) {
        this.recorderClass = recorderClass;
    }

    public Class<? extends CustomRecorder> getRecorderClass() {
        return recorderClass;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
