/*
 * Singleton that turns named application events into fixed tag strings and sends them to the
 * application's reporter. Each specific method delegates either to report, which sends an event,
 * or to reportNormalError, which sends an exception under a tag. Both catch any exception thrown
 * while reaching or calling the reporter and only print its stack trace, so reporting never throws
 * into the caller.
 */
package cn.sytarex.support;

import cn.sytarex.service.SytarexApplication;

public enum ReportRobot {
    robot;

    /**
     * The field name and its value differ: the tag actually sent is AUDIO_RECORD_NO_PERMISSION,
     * which reportAudioRecordInitFail uses.
     */
    private final String AUDIO_RECORD_INIT_FAIL = "AUDIO_RECORD_NO_PERMISSION";
    private final String AUDIO_RECORD_RELEASE = "AUDIO_RECORD_RELEASE";
    private final String AUDIO_RECORD_INIT_NORMAL = "AUDIO_RECORD_INIT_NORMAL";
    private final String AUDIO_ERROR_NO_PERMISSIONS = "AUDIO_ERROR_NO_PERMISSIONS";
    private final String AUDIO_ERROR_X86 = "AUDIO_ERROR_X86";


    private final String CREATE_MEDIA_STREAM_NORMAL = "CREATE_MEDIA_STREAM_NORMAL";
    private final String CREATE_MEDIA_STREAM_DANGER = "CREATE_MEDIA_STREAM_DANGER";


    private final String CREATE_FACTORY = "CREATE_FACTORY";
    private final String RELEASE_FACTORY = "RELEASE_FACTORY";
    private final String CREATE_PEERCONNECTION = "CREATE_PEERCONNECTION";
    private final String RELEASE_PEERCONNECTION = "RELEASE_PEERCONNECTION";

    private final String RELEASE_AUDIO_TRACKER = "RELEASE_AUDIO_TRACKER";
    private final String RELEASE_VIDEO_TRACKER = "RELEASE_VIDEO_TRACKER";
    private final String CREATE_AUDIO_SOURCE = "CREATE_AUDIO_SOURCE";
    private final String RELEASE_AUDIO_SOURCE = "RELEASE_AUDIO_SOURCE";
    private final String CREATE_VIDEO_SOURCE = "CREATE_VIDEO_SOURCE";
    private final String RELEASE_VIDEO_SOURCE = "RELEASE_VIDEO_SOURCE";
    private final String RECEIVE_ROOM_INFO = "RECEIVE_ROOM_INFO";

    private final String CREATE_OFFER = "CREATE_OFFER";

    private final String LEAN_CLOUD_OPEN_SUCCESS = "LEAN_CLOUD_OPEN_SUCCESS";
    private final String LEAN_CLOUD_OPEN_FAIL = "LEAN_CLOUD_OPEN_FAIL";
    private final String LEAN_CLOUD_OPEN_FAIL_USER_ID_IS_NULL = "LEAN_CLOUD_OPEN_FAIL_USER_ID_IS_NULL";


    public void reportLeanCloudOpenFailIdIsNULL() {
        report(LEAN_CLOUD_OPEN_FAIL_USER_ID_IS_NULL);
    }

    public void reportLeanCloudOpenSuccess() {
        report(LEAN_CLOUD_OPEN_SUCCESS);
    }
    public void reportLeanCloudOpenFail() {
        report(LEAN_CLOUD_OPEN_FAIL);
    }
    /**
     * Unlike the no-argument overload, which sends an event, this sends the exception as an error
     * under the same LEAN_CLOUD_OPEN_FAIL tag.
     */
    public void reportLeanCloudOpenFail(Exception e){
        reportNormalError(LEAN_CLOUD_OPEN_FAIL,e);
    }

    /**
     * Exceptions from getInstance, getReporter or reportError are all caught here, so a missing
     * reporter only produces a printed stack trace.
     */
    public void reportNormalError(String tag, Exception e) {
        try {
            SytarexApplication.getInstance().getReporter().reportError(e, tag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reportReceiveRoomInfo(){
        report(RECEIVE_ROOM_INFO);
    }

    public void reportCreateOffer(){
        report(CREATE_OFFER);
    }

    public void reportCreateAudioSource(){
        report(CREATE_AUDIO_SOURCE);
    }

    public void reportReleaseAudioSource(){
        report(RELEASE_AUDIO_SOURCE);
    }

    public void reportCreateVideoSource(){
        report(CREATE_VIDEO_SOURCE);
    }

    public void reportReleaseVideoSource(){
        report(RELEASE_VIDEO_SOURCE);
    }

    /**
     * These two tags are public, unlike the rest, and are read through the instance as
     * ReportRobot.robot.UDP_AVAILABLE because they are enum instance fields.
     */
    public final String UDP_AVAILABLE = "UDP_AVAILABLE";
    public final String UDP_UNAVAILABLE = "UDP_UNAVAILABLE";

    public final void udpAvailable(){
        report(UDP_AVAILABLE);
    }
    public final void udpUnAvailable(){
        report(UDP_UNAVAILABLE);
    }

    public void reportAudioTrackerRelease() {
        report(RELEASE_AUDIO_TRACKER);
    }

    public void reportVideoTrackerRelease() {
        report(RELEASE_VIDEO_TRACKER);
    }

    public void reportAudioRecordRelease() {
        report(AUDIO_RECORD_RELEASE);
    }

    public void reportCreatePeerConnection() {
        report(CREATE_PEERCONNECTION);
    }

    public void reportReleasePeerConnection() {
        report(RELEASE_PEERCONNECTION);
    }

    /**
     * Sends AUDIO_RECORD_NO_PERMISSION, a tag distinct from the AUDIO_ERROR_NO_PERMISSIONS sent by
     * reportAudioErrorNoPermission.
     */
    public void reportAudioRecordInitFail() {
        report(AUDIO_RECORD_INIT_FAIL);
    }

    /**
     * Every event method funnels through here with its tag unchanged. Callers may also pass any
     * custom tag directly.
     */
    public void report(String tag) {
        try {
            SytarexApplication.getInstance().getReporter().reportEvent(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportAudioErrorNoPermission() {
        report(AUDIO_ERROR_NO_PERMISSIONS);
    }

    public void reportAudioRecordInitSuccess() {
        report(AUDIO_RECORD_INIT_NORMAL);
    }

    public void reportAudioErrorX86() {
        report(AUDIO_ERROR_X86);
    }

    public void reportMediaStreamNormal() {
        report(CREATE_MEDIA_STREAM_NORMAL);
    }

    public void reportMediaStreamDanger() {
        report(CREATE_MEDIA_STREAM_DANGER);
    }

    public void reportCreateFactory() {
        report(CREATE_FACTORY);
    }

    public void reportReleaseFactory() {
        report(RELEASE_FACTORY);
    }
}
