/*
 * Runs a set of WebRTC peer connections that share one PeerConnectionFactory, one local audio
 * source and track, and one camera capturer and video track, all held in a single instance. Most
 * public calls post their work to the TaskExecutor from getTaskQueue under a name tag, and the
 * library's SDP and connection callbacks post their follow-up work there too, so the PeerSession
 * map and the shared media fields are mostly changed inside those tasks. The calls fit this order:
 * init, which posts factory creation; initAudioSource and optionally initVideoSource;
 * createPeerConnection per peer id; offer or answer, remote description and candidate exchange;
 * then closePeer or closeAll and the release methods. The peer id STANDBY_ID builds a probe
 * connection with no media that gathers candidates against a relay, reports whether a relay
 * candidate appeared, and then closes itself. SDP from either side is rewritten to put the
 * preferred codec first, and remote SDP also gets bitrate parameters.
 */
package cn.sytarex.orbit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.orbit.manager.TaskExecutor;
import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.ReportRobot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.appspot.apprtc.AppRTCClient.SignalingParameters;
import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.ContinualGatheringPolicy;
import org.webrtc.PeerConnection.IceServer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRenderer.Callbacks;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * Only one instance exists, reached through getInstance. The constructor creates just the task
 * queue; peerSessions and peerParams stay null until init runs, so methods that use them need init
 * first.
 */
public class PeerConnectionManager {

    /**
     * Upper bounds applied in initPeerConstraints after zero values have been replaced by
     * defaults. Width and height are capped separately, so the aspect ratio can change: a request
     * of 1920x1080 ends up as 1280x1080.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int MAX_VIDEO_HEIGHT = 1280;
    private static final int MAX_VIDEO_FPS = 30;
    private static final int STATS_INTERVAL_MS = 1000;
    /**
     * Peer id of the probe connection. In setupPeerConnection it gets no local media stream,
     * createOffer uses offerConstraints for it, onCreateSuccess skips codec reordering, its
     * observer collects local candidates, and it closes itself once gathering completes. Task tags
     * for it get UDP_CHECK_TAG_PREFIX.
     */
    public static final int STANDBY_ID = -2;
    public static final String UDP_CHECK_TAG_PREFIX = "UDP_CHECK_FILTER_TAG_";
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    public static final String MEDIA_TYPE_VIDEO = "video";
    private static final String LOG_TAG = "WebRtc";
    private static final String CODEC_VP8 = "VP8";
    private static final String CODEC_VP9 = "VP9";
    private static final String CODEC_H264 = "H264";
    private static final String CODEC_OPUS = "opus";
    private static final String CODEC_ISAC = "ISAC";
    private static final String START_BITRATE_KEY = "x-google-start-bitrate";
    private static final String START_BITRATE_ATTR = "x-google-start-bitrate";
    private static final String MAX_BITRATE_KEY = "x-google-max-bitrate";
    private static final String MAX_QUANTIZATION_KEY = "x-google-max-quantization";
    private static final String MAX_AVERAGE_BITRATE_KEY = "maxaveragebitrate";
    private static final String ECHO_CANCELLATION_KEY = "googEchoCancellation";
    private static final String AUTO_GAIN_CONTROL_KEY = "googAutoGainControl";
    private static final String HIGHPASS_FILTER_KEY = "googHighpassFilter";
    private static final String NOISE_SUPPRESSION_KEY = "googNoiseSuppression";
    private static final String LEVEL_CONTROL_KEY = "levelControl";
    private static final String DTLS_SRTP_KEY_AGREEMENT_KEY = "DtlsSrtpKeyAgreement";
    private static final int DEFAULT_VIDEO_WIDTH = 1280;
    private static final int DEFAULT_VIDEO_HEIGHT = 720;
    private static final PeerConnectionManager INSTANCE = new PeerConnectionManager();
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * One PeerSession per peer id, including STANDBY_ID. init replaces it with an empty map,
     * setupPeerConnection adds an entry only after the connection exists, and disposePeer removes
     * entries. An empty map is the condition releaseTracksIfIdle checks.
     */
    private HashMap<Integer, PeerSession> peerSessions;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private AudioTrack localAudioTrack;
    private VideoRenderer.Callbacks renderCallbacks;
    private boolean videoEnabled;
    private boolean useIsac;
    private String preferredVideoCodec;
    /**
     * Set when stopVideoSource pauses capture and cleared when startVideoSource resumes it, so a
     * repeated stop or start does nothing after the first. init resets it to false;
     * releaseVideoSource leaves it as it is.
     */
    private boolean videoCapturerStopped;
    private MediaConstraints peerConstraints;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private MediaConstraints audioConstraints;
    private ParcelFileDescriptor parcelFd;
    private MediaConstraints sdpConstraints;
    private MediaConstraints offerConstraints;
    private PeerConnectionClient.PeerConnectionParameters peerParams;
    /**
     * Filled by initPeerConstraints each time a peer is created. doSwitchCamera needs a value of
     * at least 2, so switching is refused before the first peer exists.
     */
    private int cameraCount;
    private CameraVideoCapturer videoCapturer;
    /**
     * Desired enabled state for the local tracks. createLocalVideoTrack and createLocalAudioTrack
     * apply it to each new track, so a setVideoEnabled or setAudioEnabled made before a track
     * exists still takes effect when the track is built.
     */
    private boolean videoTrackEnabled;
    private boolean audioTrackEnabled;
    private Context appContext;
    /**
     * Outcome of the last stopAudioSource that had a track to act on; it is read through
     * hasAudioStopError.
     */
    private boolean audioStopFailed;

    private BroadcastReceiver connectivityReceiver;
    private final int unsetId = -1;

    /**
     * Passed to the PeerConnectionFactory constructor in initFactory. releaseFactory sets it back
     * to null, so options must be set again before a later init builds a new factory.
     */
    PeerConnectionFactory.Options factoryOptions = null;

    private boolean udpCheckOnly = false;

    public boolean isIdle() {
        return idle;
    }

    /**
     * Starts true. It turns false when any peer's ICE state reaches CONNECTED, and
     * releaseTracksIfIdle sets it back to true once no sessions remain.
     */
    private boolean idle = true;

    public void setUdpCheckOnly(boolean udpCheckOnly) {
        this.udpCheckOnly = udpCheckOnly;
    }

    public boolean isUdpCheckOnly() {
        return udpCheckOnly;
    }

    private PeerConnectionManager() {
        taskQueue = new TaskExecutor();
    }

    public static PeerConnectionManager getInstance() {
        return INSTANCE;
    }

    public void setFactoryOptions(PeerConnectionFactory.Options factoryOptions) {
        this.factoryOptions = factoryOptions;
    }

    public boolean isFactoryCreated() {
        return this.peerConnectionFactory != null;
    }

    /**
     * Iterates the live key set of peerSessions. Disposing a peer removes its key, so callers must
     * not dispose while iterating; closeAll copies the ids first for this reason.
     */
    public Iterator<Integer> getPeerIds() {
        return this.peerSessions.keySet().iterator();
    }

    private final TaskExecutor taskQueue;

    public TaskExecutor getTaskQueue() {
        return taskQueue;
    }

    /**
     * serverInfo is the relay that setupPeerConnection uses when UDP is available, or for the
     * standby probe. iceServers is the list it falls back on when UDP is unavailable and no
     * standby relay has been stored.
     */
    public void createPeerConnectionWithServer(final int peerId, AudioServerInfo serverInfo, ArrayList iceServers, PeerEventListener listener) {
        createPeerConnectionChecked(peerId, null, null, null, serverInfo, iceServers, listener);
    }

    /**
     * Passes no serverInfo. For a regular id this builds a connection only when the factory
     * reports UDP unavailable. In any other case signalingParameters stays null and no session is
     * stored.
     */
    public void createPeerConnection(int peerId, ArrayList iceServers, PeerEventListener listener) {
        createPeerConnectionChecked(peerId, null, null, null, null, iceServers, listener);
    }

    /**
     * Resets the per-call state and replaces the session map, so sessions still held are dropped
     * from it without being disposed. The connectivity receiver is registered only the first time
     * init runs, because of the null check. After that, every CONNECTIVITY_CHANGE broadcast marks
     * UDP unavailable on whatever factory exists at that moment.
     */
    public void init(final Context context, PeerConnectionClient.PeerConnectionParameters peerConnectionParameters) {
        peerParams = peerConnectionParameters;
        videoEnabled = peerParams.videoCallEnabled;

        peerConnectionFactory = null;
        appContext = context;
        peerSessions = new HashMap<>();
        useIsac = false;
        videoCapturerStopped = false;
        videoCapturer = null;
        videoTrackEnabled = true;
        localVideoTrack = null;
        remoteVideoTrack = null;
        audioTrackEnabled = true;
        localAudioTrack = null;
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                        if (peerConnectionFactory != null) {
                            peerConnectionFactory.setUdpAvailable(false);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(connectivityReceiver, filter);
        }
        // initFactory reads peerParams and videoEnabled, which are assigned above, so they must be
        // set before this post. isFactoryCreated stays false until this task has run.
        taskQueue.post("createPeerConnectionFactory", new Runnable() {
            @Override
            public void run() {
                initFactory(context);

            }
        });
    }

    public void setErrorReporter(MultiPeerConnectionClientReport.ReportListener errorListener) {

    }

    /**
     * If the factory does not exist yet, the request is dropped and nothing is logged.
     * peerConnectionFactory is set only inside initFactory, which runs as the task posted by init.
     * remoteRenders is stored on the session, where onAddStream uses it.
     */
    public void createPeerConnectionChecked(final int peerId, final EglBase.Context renderEGLContext, final VideoRenderer.Callbacks localRender, final ArrayList<VideoRenderer.Callbacks> remoteRenders, final AudioServerInfo serverInfo, final ArrayList iceServers, final PeerEventListener listener) {
        if (peerConnectionFactory != null) {
            if (this.peerParams == null) {
                Log.e(LOG_TAG, "Creating peer connection without initializing factory.");
            } else {
                startPeerConnection(peerId, remoteRenders, iceServers, serverInfo, listener);
            }
        }
    }

    /**
     * Builds the PeerSession and passes it to setupPeerConnection inside one posted task, whose
     * tag carries the standby prefix for the probe. After setup, the shared audio flag is forced
     * off; if a local audio track exists, it is disabled and the microphone muted. So each new
     * peer starts with outgoing audio silenced until startAudioSource turns both back on. On an
     * exception, the peer is marked failed through reportError and the exception is rethrown to
     * the executor.
     */
    private void startPeerConnection(final int peerId, final ArrayList<VideoRenderer.Callbacks> remoteRenders, final ArrayList iceServers, final AudioServerInfo serverInfo, final PeerEventListener listener) {

        taskQueue.post(prefixForId(peerId, "createPeerConnection[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                try {
                    PeerSession peerSession = new PeerSession();
                    peerSession.id = peerId;
                    peerSession.iceServerInfos = iceServers;
                    peerSession.serverInfo = serverInfo;
                    peerSession.listener = listener;
                    peerSession.remoteRenderers = remoteRenders;
                    initPeerConstraints();
                    setupPeerConnection(peerId, peerSession);
                    audioTrackEnabled = false;
                    if (localAudioTrack != null) {
                        localAudioTrack.setEnabled(audioTrackEnabled);
                        WebRtcAudioRecord.setMicrophoneMute(true);
                    }
                } catch (Exception e) {
                    reportError(peerId, "Failed to create peer connection: " + e.getMessage());
                    throw e;
                }
            }
        });
    }

    /**
     * The ids are copied into a list first because disposePeer removes each entry from
     * peerSessions, which would break iteration over the live key set. Any exception is logged and
     * not propagated, so doneCallBack is handed to the executor with the task either way.
     */
    public void closeAll(TaskExecutor.TaskCallback doneCallBack) {
        taskQueue.post("closeAll", new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    Iterator<Integer> iterator = getPeerIds();
                    while (iterator.hasNext()) {
                        ids.add(iterator.next());
                    }
                    for (Integer id : ids) {
                        disposePeer(id);
                    }
                    releaseTracksIfIdle();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "run:Exception ", e);
                }
            }
        }, doneCallBack);
    }

    /**
     * A null list is ignored, and ids with no session are skipped inside disposePeer. Tracks are
     * released only through disposePeer, and only when the id is not STANDBY_ID.
     */
    public void closeIds(final List<Integer> ids) {
        taskQueue.post("closeIds", new Runnable() {
            @Override
            public void run() {
                if (ids != null) {
                    for (Integer id : ids) {
                        disposePeer(id);
                    }
                }
            }
        });
    }

    public void closePeer(final int peerId) {
        taskQueue.post(prefixForId(peerId, "close[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                disposePeer(peerId);
            }
        });
    }

    /**
     * Sets up tracing, codec choice and the audio device options on the library's static globals
     * before constructing the factory. It also builds offerConstraints and audioConstraints, which
     * later tasks read.
     */
    private void initFactory(Context appContext) {
        PeerConnectionFactory.initializeInternalTracer();
        if (peerParams.tracing) {
            PeerConnectionFactory.startInternalTracingCapture(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt");
        }

        PeerConnectionFactory.initializeFieldTrials("");
        // VP8 is the default. VP9 or H264 is chosen only when video is enabled and videoCodec
        // equals that name exactly; for example, "vp9" in lower case leaves VP8.
        this.preferredVideoCodec = CODEC_VP8;
        if (videoEnabled && peerParams.videoCodec != null) {
            if (peerParams.videoCodec.equals(CODEC_VP9)) {
                this.preferredVideoCodec = CODEC_VP9;
            } else if (peerParams.videoCodec.equals(CODEC_H264)) {
                this.preferredVideoCodec = CODEC_H264;
            }
        }
        // ISAC is preferred in SDP only when audioCodec equals "ISAC" exactly. Any other value, or
        // null, leaves the SDP's own audio order in place.
        this.useIsac = peerParams.audioCodec != null && peerParams.audioCodec.equals("ISAC");
        // With useOpenSLES off, the device is blacklisted for OpenSL ES, so the library uses its
        // Java-based audio path instead.
        if (!peerParams.useOpenSLES) {
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        } else {
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }
        // Each disableBuiltIn flag switches to the WebRTC software version of echo cancellation,
        // gain control or noise suppression in place of the device's own effect; false keeps the
        // built-in effect where the device has one.
        if (peerParams.disableBuiltInAEC) {
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }
        if (peerParams.disableBuiltInAGC) {
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        } else {
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }
        if (peerParams.disableBuiltInNS) {
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            android.util.Log.i(LOG_TAG, "Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }
        // A false result is only logged; the factory is still created below.
        if (!PeerConnectionFactory.initializeAndroidGlobals(appContext, true, true, peerParams.videoCodecHwAcceleration)) {
            android.util.Log.e(LOG_TAG, "Failed to initializeAndroidGlobals");
        }

        if (factoryOptions != null) {
            android.util.Log.i(LOG_TAG, "Factory networkIgnoreMask option: " + factoryOptions.networkIgnoreMask);
        }
        this.appContext = appContext;
        this.peerConnectionFactory = new PeerConnectionFactory(this.factoryOptions);
        // Each new factory starts with UDP marked unavailable. Regular peers therefore take the
        // standby-relay or ICE-list branch of setupPeerConnection until the flag changes.
        this.peerConnectionFactory.setUdpAvailable(false);
        android.util.Log.i(LOG_TAG, "Peer connection factory created.");
        // Used only for offers from the standby probe. It asks to receive audio and not to send
        // audio or video, which matches the probe having no local stream.
        this.offerConstraints = new MediaConstraints();
        this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToSendAudio", "false"));
        this.offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToSendVideo", "false"));
        // Read by initAudioSource when the audio source is made, so it only affects sources
        // created after this point. noAudioProcessing forces all four processing keys off, and
        // enableLevelControl adds level control independently of it.
        this.audioConstraints = new MediaConstraints();
        if (peerParams.noAudioProcessing) {
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(ECHO_CANCELLATION_KEY, "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUTO_GAIN_CONTROL_KEY, "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(HIGHPASS_FILTER_KEY, "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(NOISE_SUPPRESSION_KEY, "false"));
        }
        if (peerParams.enableLevelControl) {
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(LEVEL_CONTROL_KEY, "true"));
        }
        ReportRobot.robot.reportCreateFactory();
    }

    /**
     * Rebuilt from peerParams on every peer creation. DTLS-SRTP key agreement is turned off only
     * in loopback. A device with no camera sets videoEnabled to false, and it stays false until
     * init runs again; that also switches off video codec preference in the SDP handling.
     */
    private void initPeerConstraints() {
        this.peerConstraints = new MediaConstraints();
        if (this.peerParams.loopback) {
            this.peerConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_KEY, "false"));
        } else {
            this.peerConstraints.optional.add(new MediaConstraints.KeyValuePair(DTLS_SRTP_KEY_AGREEMENT_KEY, "true"));
        }
        this.cameraCount = CameraEnumerationAndroid.getDeviceCount();
        if (this.cameraCount == 0) {
            android.util.Log.w(LOG_TAG, "No camera on device. Switch to audio only call.");
            this.videoEnabled = false;
        }
        if (this.videoEnabled) {
            this.videoWidth = this.peerParams.videoWidth;
            this.videoHeight = this.peerParams.videoHeight;
            this.videoFps = this.peerParams.videoFps;
            // A zero width or height selects 1280x720, and a zero fps selects 30; then each value
            // is capped. For example, 1920x1080 at 60 becomes 1280x1080 at 30, and 0x480 at 15
            // becomes 1280x720 at 15.
            if (this.videoWidth == 0 || this.videoHeight == 0) {
                this.videoWidth = DEFAULT_VIDEO_WIDTH;
                this.videoHeight = DEFAULT_VIDEO_HEIGHT;
            }
            if (this.videoFps == 0) {
                this.videoFps = MAX_VIDEO_FPS;
            }
            this.videoWidth = Math.min(this.videoWidth, MAX_VIDEO_WIDTH);
            this.videoHeight = Math.min(this.videoHeight, MAX_VIDEO_HEIGHT);
            this.videoFps = Math.min(this.videoFps, MAX_VIDEO_FPS);
        }
        this.sdpConstraints = new MediaConstraints();
        this.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Video reception is still requested in loopback even when local video is off.
        if (this.videoEnabled || this.peerParams.loopback) {
            this.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        } else {
            this.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }
    }

    /**
     * Tries front-facing devices first and returns on the first one that yields a capturer, then
     * tries the other devices. Each failed createCapturer writes null into videoCapturer. If the
     * enumerator lists no devices, the field keeps its earlier value.
     */
    private void selectCapturer(CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();

        Logging.d(LOG_TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(LOG_TAG, "Creating front facing camera capturer.");
                this.videoCapturer = enumerator.createCapturer(deviceName, null);
                if (this.videoCapturer != null) {
                    return;
                }
            }
        }

        Logging.d(LOG_TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(LOG_TAG, "Creating other camera capturer.");
                this.videoCapturer = enumerator.createCapturer(deviceName, null);
                if (this.videoCapturer != null) {
                    break;
                }
            }
        }
    }

    private void setupPeerConnection(int peerId, PeerSession peerSession) {

        SignalingParameters signalingParameters;
        // A failed session or a missing factory returns before anything is stored, so the peer
        // never appears in peerSessions.
        if (this.peerConnectionFactory == null || peerSession.failed) {
            android.util.Log.e(LOG_TAG, "Peerconnection factory is not created");
            return;
        }
        // Standby probe with UDP marked unavailable. The server URL gets a TCP variant, saved on
        // the factory as the standby relay, and a UDP variant used as this probe's only ICE
        // server. For example, turn:host:3478 is saved as turn:host:3478?transport=tcp and probed
        // as turn:host:3478?transport=udp. Username and credential are copied unchanged.
        if (peerId == STANDBY_ID && !this.peerConnectionFactory.isUdpAvailable()) {
            signalingParameters = null;
            if (peerSession.serverInfo != null) {
                AudioServerInfo tcpServerInfo = new AudioServerInfo();
                tcpServerInfo.url = peerSession.serverInfo.url + "?transport=tcp";
                tcpServerInfo.username = peerSession.serverInfo.username;
                tcpServerInfo.credential = peerSession.serverInfo.credential;
                this.peerConnectionFactory.setStandbyRelay(tcpServerInfo);

                AudioServerInfo udpServerInfo = new AudioServerInfo();
                udpServerInfo.url = peerSession.serverInfo.url;
                udpServerInfo.username = peerSession.serverInfo.username;
                udpServerInfo.credential = peerSession.serverInfo.credential;
                if (!udpServerInfo.url.endsWith("?transport=udp")) {
                    udpServerInfo.url += "?transport=udp";
                }
                IceServer iceServer = new IceServer(udpServerInfo.url, udpServerInfo.username, udpServerInfo.credential);
                List<IceServer> iceServers = new ArrayList<>();
                iceServers.add(iceServer);
                signalingParameters = new SignalingParameters(iceServers, true, null, null, null, null, null);
            }
        } else if (this.peerConnectionFactory.isUdpAvailable()) {
            signalingParameters = null;
            if (peerSession.serverInfo != null) {
                List<IceServer> iceServers = new ArrayList<>();
                IceServer iceServer = new IceServer(peerSession.serverInfo.url, peerSession.serverInfo.username, peerSession.serverInfo.credential);
                iceServers.add(iceServer);
                signalingParameters = new SignalingParameters(iceServers, true, null, null, null, null, null);
            }
        } else {
            AudioServerInfo tcpServerInfo = this.peerConnectionFactory.getStandbyRelay();
            if (tcpServerInfo != null) {
                IceServer iceServer = new IceServer(tcpServerInfo.url, tcpServerInfo.username, tcpServerInfo.credential);
                List<IceServer> iceServers = new ArrayList<>();
                iceServers.add(iceServer);
                signalingParameters = new SignalingParameters(iceServers, true, null, null, null, null, null);
            } else {
                List<IceServer> iceServers = new ArrayList<>();
                iceServers.addAll(toIceServers(peerSession.iceServerInfos));
                signalingParameters = new SignalingParameters(iceServers, true, null, null, null, null, null);
            }

        }
        // Only the first two branches can leave this null, and only when the session has no
        // serverInfo.
        if (signalingParameters == null) {
            android.util.Log.e(LOG_TAG, "signalingParameters == null ERROR!!");
            return;
        }

        // TCP candidates are disabled, all media is bundled on one transport with RTCP multiplexed
        // on it, certificates use ECDSA, and only low-cost networks are gathered. continueCather
        // chooses between continual and one-time gathering.
        PeerConnection.RTCConfiguration rTCConfiguration = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
        rTCConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rTCConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rTCConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rTCConfiguration.keyType = PeerConnection.KeyType.ECDSA;
        rTCConfiguration.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.LOW_COST;

        if (this.peerParams.continueCather) {
            rTCConfiguration.continualGatheringPolicy = ContinualGatheringPolicy.GATHER_CONTINUALLY;
        } else {
            rTCConfiguration.continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        }
        PeerSession session = peerSession;
        PeerObserver observer = new PeerObserver(peerId);
        // The observer is bound to this peer id before the connection exists, because the library
        // may report candidates and state changes for it from then on.
        PeerConnection PC = this.peerConnectionFactory.createPeerConnection(rTCConfiguration, this.peerConstraints, observer);
        session.id = peerId;
        session.peerConnection = PC;
        // A non-null list means remote candidates are queued. drainPendingCandidates later applies
        // them and sets the list to null, after which new candidates go straight to the
        // connection.
        session.pendingCandidates = new LinkedList<>();
        session.peerObserver = observer;
        session.sdpObserver = new SdpHandler(peerId);
        session.statsTimer = new Timer();
        session.offerPending = false;
        // Each PeerSession made in startPeerConnection starts without a stream, so the else branch
        // is reached only by a session that already carries one. The probe gets no stream at all.
        // A regular peer gets a new stream holding a video track when video is on, plus an audio
        // track. Each track comes from createLocalVideoTrack or createLocalAudioTrack, which makes
        // a new track when the matching source exists and otherwise returns the current field.
        if (session.mediaStream == null) {

            if (session.id != STANDBY_ID) {
                session.mediaStream = this.peerConnectionFactory.createLocalMediaStream("ARDAMS");
                if (this.videoEnabled) {
                    session.mediaStream.addTrack(createLocalVideoTrack());
                }
                session.mediaStream.addTrack(createLocalAudioTrack());
                PC.addStream(session.mediaStream);
            }
            ReportRobot.robot.reportMediaStreamNormal();

        } else {
            ReportRobot.robot.reportMediaStreamDanger();
        }

        // The session is stored only after the connection and its observers exist. Tasks for this
        // id that look it up before this point find nothing and do nothing.
        peerSessions.put(peerId, session);
        ReportRobot.robot.reportCreatePeerConnection();

    }

    /**
     * Just clears the registered reporters inside a posted task; releaseBaseResource below does
     * the same.
     */
    public void initBaseResource() {
        taskQueue.post("initBaseResource", new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClientReport.Reporter.clearReporters();
            }
        });
    }

    public void releaseBaseResource() {
        taskQueue.post("releaseBaseResource", new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClientReport.Reporter.clearReporters();
            }
        });
    }


    public void addErrorReporter(final MultiPeerConnectionClientReport.ReportListener listener) {
        taskQueue.post("addOrbitErrorReport", new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClientReport.Reporter.addReporter(listener);
            }
        });
    }

    public void reportOrbitError(final ResultCode error) {
        taskQueue.post("reportOrbitError", new Runnable() {
            @Override
            public void run() {
                MultiPeerConnectionClientReport.Reporter.report(error);
            }
        });
    }

    /**
     * Needs the factory to exist, so it must run after the task posted by init. The track built
     * here takes the current audioTrackEnabled, and setupPeerConnection replaces localAudioTrack
     * again for each regular peer.
     */
    public void initAudioSource() {
        taskQueue.post("initAudioSource", new Runnable() {
            @Override
            public void run() {
                audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
                localAudioTrack = createLocalAudioTrack();
                ReportRobot.robot.reportCreateAudioSource();
            }
        });
    }

    /**
     * Capture uses videoWidth, videoHeight and videoFps, which initPeerConstraints sets when a
     * peer is created. Before the first peer they are still 0. Without a capturer no video
     * source is made.
     */
    public void initVideoSource() {
        taskQueue.post("initVideoSource", new Runnable() {
            @Override
            public void run() {
                VideoCapturer capturer = createVideoCapturer();
                if (capturer == null) {
                    return;
                }
                // The source is bound to the capturer before capture starts, and the track is
                // created afterwards, so createLocalVideoTrack finds videoSource already set.
                videoSource = peerConnectionFactory.createVideoSource(capturer);
                capturer.startCapture(videoWidth, videoHeight, videoFps);
                localVideoTrack = createLocalVideoTrack();
                ReportRobot.robot.reportCreateVideoSource();
            }
        });
    }

    /**
     * With Camera2 selected but captureToTexture off, no capturer is made, and initVideoSource
     * returns without a video source. Otherwise selectCapturer stores the chosen capturer in
     * videoCapturer, which is also returned. Later stop, start, switch and format calls act on
     * that field.
     */
    public VideoCapturer createVideoCapturer() {
        if (peerParams.useCamera2) {
            if (!peerParams.captureToTexture) {
                return null;
            }
            Logging.d(LOG_TAG, "Creating capturer using camera2 API.");
            selectCapturer(new Camera2Enumerator(appContext));
        } else {
            Logging.d(LOG_TAG, "Creating capturer using camera1 API.");
            selectCapturer(new Camera1Enumerator(peerParams.captureToTexture));
        }
        return videoCapturer != null ? videoCapturer : null;
    }

    /**
     * Stops and disposes the capturer before disposing the source. An interrupt during stopCapture
     * is rethrown wrapped in a RuntimeException, and then neither dispose call runs.
     */
    public void releaseVideoSource() {
        taskQueue.post("releaseVideoSource", new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    videoCapturer.dispose();
                    videoCapturer = null;
                }
                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }
                ReportRobot.robot.reportReleaseVideoSource();
            }
        });
    }

    public void releaseAudioSource() {
        taskQueue.post("releaseAudioSource", new Runnable() {
            @Override
            public void run() {
                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }
                ReportRobot.robot.reportReleaseAudioSource();
            }
        });
    }

    /**
     * Does nothing when no factory exists. Tracing is stopped and shut down here, pairing with the
     * tracer set up in initFactory. Clearing factoryOptions means a later factory uses null
     * options unless setFactoryOptions is called again.
     */
    public void releaseFactory() {
        taskQueue.post("releaseFactory", new Runnable() {
            @Override
            public void run() {
                if (peerConnectionFactory != null) {
                    if (peerParams.aecDump) {
                        peerConnectionFactory.stopAecDump();
                    }
                    peerConnectionFactory.dispose();
                    peerConnectionFactory = null;
                    factoryOptions = null;
                    PeerConnectionFactory.stopInternalTracingCapture();
                    PeerConnectionFactory.shutdownInternalTracer();
                    ReportRobot.robot.reportReleaseFactory();
                }
            }
        });
    }

    /**
     * Acts only when no sessions remain, and the standby probe counts as a session. It drops the
     * references to both local tracks, reports each release, and marks the manager idle. The
     * sources and the capturer are left to the release methods.
     */
    public void releaseTracksIfIdle() {
        try {
            if (peerSessions.size() == 0) {
                if (localVideoTrack != null) {
                    localVideoTrack = null;
                    ReportRobot.robot.reportVideoTrackerRelease();
                }

                if (localAudioTrack != null) {
                    ReportRobot.robot.reportAudioTrackerRelease();
                    localAudioTrack = null;
                }

                idle = true;
            }
        } catch (Throwable throwable) {
            Log.e(LOG_TAG, "release resource", throwable);
        }
    }

    /**
     * The entry is removed first, so any task for this id that runs afterwards finds no session
     * and returns. The listener's onPeerFailed is called for every disposal, whether it comes from
     * a close request or from the probe finishing. Closing the standby probe does not call
     * releaseTracksIfIdle.
     */
    public void disposePeer(int id) {

        PeerSession session = peerSessions.remove(id);
        if (session != null) {
            session.peerConnection.dispose(session.mediaStream);
            if (session.listener != null) {
                session.listener.onPeerFailed(id);
            }
            session.release();
            ReportRobot.robot.reportReleasePeerConnection();

            if (id != PeerConnectionManager.STANDBY_ID) {
                releaseTracksIfIdle();
            }
        }
    }

    /**
     * True only with video on and at least 921600 pixels: 1280x720 qualifies, and 960x720, at
     * 691200, does not.
     */
    public boolean isHdVideo() {
        return videoEnabled && (videoWidth * videoHeight) >= 1280 * 720;
    }

    /**
     * Skips failed sessions. The stats arrive later in onComplete and go straight to the session's
     * listener there, without a posted task. A false return from getStats is only logged.
     */
    private void reportStats(final int peerId) {
        PeerSession session = getPeer(peerId);
        if (peerSessions != null && session != null) {
            PeerConnection PC = session.peerConnection;
            if (PC != null && !session.failed &&
                    !PC.getStats(new StatsObserver() {
                        @Override
                        public void onComplete(final StatsReport[] reports) {
                            if (session.listener != null) {
                                session.listener.onStatsReady(peerId, reports);
                            }
                        }
                    }, null)) {
                android.util.Log.e(LOG_TAG, "getStats() returns false!");
            }
        }
    }

    /**
     * With reportV true, a timer task is scheduled that fires at once and then every
     * reportIntervalMs milliseconds, posting a getStats task each time. Each true call adds
     * another schedule. With reportV false, the timer is cancelled; a cancelled java.util.Timer
     * rejects any later schedule with an exception, which is caught and logged here. A
     * non-positive interval is rejected and logged the same way.
     */
    public void setStatsTimer(final int peerId, boolean reportV, int reportIntervalMs) {
        PeerSession session = getPeer(peerId);
        if (session != null) {
            if (session.statsTimer != null) {
                if (reportV) {
                    try {
                        session.statsTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                taskQueue.post("getStats", new Runnable() {
                                    @Override
                                    public void run() {
                                        reportStats(peerId);
                                    }
                                });

                            }
                        }, 0, reportIntervalMs);
                    } catch (Exception e) {
                        android.util.Log.e(LOG_TAG, "Can not schedule statistics timer", e);
                    }
                } else {
                    session.statsTimer.cancel();
                }
            }
        }
    }

    /**
     * Changes only the track's enabled state. The microphone mute set by startPeerConnection or
     * stopAudioSource stays as it is; only startAudioSource clears it.
     */
    public void setAudioEnabled(final boolean enable) {
        taskQueue.post("setAudioEnabled", new Runnable() {
            @Override
            public void run() {

                audioTrackEnabled = enable;
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(audioTrackEnabled);
                }
            }
        });
    }

    /**
     * Stores the wanted state even when no track exists yet, so createLocalVideoTrack applies it
     * later.
     */
    public void setVideoEnabled(final boolean enable) {
        taskQueue.post("setVideoEnabled", new Runnable() {
            @Override
            public void run() {

                videoTrackEnabled = enable;
                if (localVideoTrack != null) {
                    localVideoTrack.setEnabled(videoTrackEnabled);
                }
            }
        });
    }

    private PeerSession getPeer(int peerId) {
        return peerSessions.get(peerId);
    }

    /**
     * Setting offerPending to true tells onSetSuccess that this peer is the offering side. The
     * probe offers with offerConstraints, which send nothing, and regular peers use
     * sdpConstraints.
     */
    public void createOffer(final int peerId) {
        taskQueue.post(prefixForId(peerId, "createOffer[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                PeerSession peerSession = getPeer(peerId);
                if (peerSession != null) {
                    PeerConnection PC = peerSession.peerConnection;
                    if (PC != null && !peerSession.failed) {
                        android.util.Log.i(LOG_TAG, "PC Create OFFER");
                        peerSession.offerPending = true;
                        if (peerSession.id == STANDBY_ID) {
                            PC.createOffer(peerSession.sdpObserver, offerConstraints);
                        } else {
                            PC.createOffer(peerSession.sdpObserver, sdpConstraints);
                        }
                    }
                }
            }
        });
    }

    /**
     * Setting offerPending to false marks this peer as the answering side. onSetSuccess then
     * forwards the local answer and drains queued candidates once it has been set.
     */
    public void createAnswer(final int peerId) {
        taskQueue.post(prefixForId(peerId, "createAnswer[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                PeerSession peerSession = getPeer(peerId);
                if (peerSession != null) {
                    PeerConnection PC = getPeer(peerId).peerConnection;
                    if (PC != null && !peerSession.failed) {
                        peerSession.offerPending = false;
                        PC.createAnswer(peerSession.sdpObserver, sdpConstraints);
                    }
                }
            }
        });
    }

    /**
     * Until drainPendingCandidates runs for this peer, candidates wait in the queue; after that,
     * the queue is null and each candidate is added to the connection at once.
     */
    public void addRemoteIceCandidate(final int peerId, final IceCandidate candidate) {
        taskQueue.post(prefixForId(peerId, "addRemoteIceCandidate[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                PeerSession peerSession = getPeer(peerId);
                if (peerSession != null) {
                    PeerConnection PC = peerSession.peerConnection;
                    if (PC != null && !peerSession.failed) {
                        if (peerSession.pendingCandidates != null) {
                            peerSession.pendingCandidates.add(candidate);
                        } else {
                            PC.addIceCandidate(candidate);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queued candidates are applied first, so the removal acts on a connection that already holds
     * them; any later candidates bypass the queue.
     */
    public void removeRemoteIceCandidates(final int peerId, final IceCandidate[] candidates) {
        taskQueue.post(prefixForId(peerId, "removeRemoteIceCandidates[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                PeerSession peerSession = getPeer(peerId);
                if (peerSession != null) {
                    PeerConnection PC = peerSession.peerConnection;
                    if (PC != null && !peerSession.failed) {
                        drainPendingCandidates(peerId);
                        PC.removeIceCandidates(candidates);
                    }
                }
            }
        });
    }

    /**
     * Rewrites the remote SDP before applying it. ISAC is moved first in the audio line when
     * useIsac is set, then the preferred video codec in the video line. When the start bitrate is
     * positive, each of VP8, VP9 and H264 that appears gets the bitrate fmtp parameters. The SDP
     * type is kept, and the result goes through the session's SdpHandler.
     */
    public void setRemoteDescription(final int peerId, final SessionDescription sdp) {
        taskQueue.post(prefixForId(peerId, "setRemoteDescription[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                PeerSession peerSession = getPeer(peerId);
                if (peerSession != null) {
                    PeerConnection PC = peerSession.peerConnection;
                    if (PC != null && !peerSession.failed) {
                        String sdpCurrent = sdp.description;
                        if (useIsac) {
                            sdpCurrent = preferCodecInSdp(sdpCurrent, CODEC_ISAC, true);
                        }
                        if (videoEnabled) {
                            sdpCurrent = preferCodecInSdp(sdpCurrent, preferredVideoCodec, false);
                        }
                        if (videoEnabled && peerParams.videoStartBitrate > 0) {
                            sdpCurrent = applyBitrateToSdp(CODEC_VP8, true, sdpCurrent, peerParams);
                            sdpCurrent = applyBitrateToSdp(CODEC_VP9, true, sdpCurrent, peerParams);
                            sdpCurrent = applyBitrateToSdp(CODEC_H264, true, sdpCurrent, peerParams);
                        }
                        PC.setRemoteDescription(peerSession.sdpObserver, new SessionDescription(sdp.type, sdpCurrent));
                    }
                }
            }
        });
    }

    /**
     * A peer id of -1 never matches STANDBY_ID, so this tag gets no prefix. An interrupt during
     * stopCapture is swallowed, and the capturer is still marked stopped.
     */
    public void stopVideoSource() {
        taskQueue.post(prefixForId(-1, "stopVideoSource"), new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !videoCapturerStopped) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException ignored) {
                    }
                    videoCapturerStopped = true;
                }
            }
        });
    }

    /**
     * Uses videoWidth, videoHeight and videoFps as last set by initPeerConstraints;
     * changeCaptureFormat does not update those fields.
     */
    public void startVideoSource() {
        taskQueue.post(prefixForId(-1, "startVideoSource"), new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && videoCapturerStopped) {
                    videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        taskQueue.post("setVideoMaxBitrate", new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The failed flag is set inside a posted task rather than on the caller's thread, and only if
     * the session is still in the map. Once it is set, every per-peer method and callback here
     * that checks failed leaves the connection alone.
     */
    private void reportError(final int peerId, final String errorMessage) {
        taskQueue.post(prefixForId(peerId, "reportError[" + peerId + "]"), new Runnable() {
            @Override
            public void run() {
                PeerSession peerSession = getPeer(peerId);
                if (peerSession != null) {
                    peerSession.failed = true;
                }
                android.util.Log.e(LOG_TAG, "Peerconnection error: " + errorMessage);
            }
        });
    }

    /**
     * Makes a new track only when a source exists, and applies the stored enabled state to it.
     * Without a source, the current field is returned, which may be null.
     */
    private AudioTrack createLocalAudioTrack() {
        if (audioSource != null) {
            localAudioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            localAudioTrack.setEnabled(audioTrackEnabled);
            android.util.Log.i(LOG_TAG, "createAudioTrack: localAudioTrack create success");
        }
        return localAudioTrack;
    }

    /**
     * Each new track gets the stored enabled state and a renderer built from renderCallbacks.
     * Without a video source, an error is logged and the current field, possibly null, is
     * returned.
     */
    private VideoTrack createLocalVideoTrack() {
        if (videoSource != null) {
            localVideoTrack = peerConnectionFactory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
            localVideoTrack.setEnabled(videoTrackEnabled);
            localVideoTrack.addRenderer(new VideoRenderer(renderCallbacks));
            android.util.Log.i(LOG_TAG, "createVideoTrack: localVideoTrack create success");
        } else {
            android.util.Log.e(LOG_TAG, "createVideoTrack: Sorry VideoSource is null,Have you forgot to init it?");
        }
        return localVideoTrack;
    }

    private void clearHooks() {
    }

    /**
     * Adds bitrate parameters for one codec to an SDP string. Line endings are first normalised to
     * \n and the text is split into lines. The codec's payload number is found from its rtpmap
     * line, and its fmtp line is then extended, or a new one inserted, with start, max and
     * quantization limits for video or an average bitrate for audio. If the codec has no rtpmap,
     * the normalised text is returned unchanged.
     */
    private static String applyBitrateToSdp(String codec, boolean isVideoCodec, String sdp, PeerConnectionClient.PeerConnectionParameters peerParams) {

        String line;
        sdp = sdp.replaceAll("\r\n", "\n");
        String[] lines = sdp.split("\n");
        String codecPayloadType = null;
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        int lineOfRtpMap = -1;
        boolean bandwidthAS = false;
        int i = 0;
        // One pass does two jobs. Each line matching the rtpmap pattern records its payload number
        // and position, so the last match wins. Once any match has been seen, each later b=AS line
        // is rewritten to b=AS:512 and bandwidthAS is set. For example, a=rtpmap:96 VP8/90000
        // yields payload 96.
        while (i < lines.length) {
            Matcher mr = codecPattern.matcher(lines[i]);
            if (lineOfRtpMap != -1 && lines[i].startsWith("b=AS")) {
                lines[i] = "b=AS:" + 512;
                bandwidthAS = true;
            } else if (mr.matches()) {
                codecPayloadType = mr.group(1);
                lineOfRtpMap = i;
            }
            i++;
        }
        if (codecPayloadType != null) {
            android.util.Log.i(LOG_TAG, "Found " + codec + " rtpmap " + codecPayloadType + " at " + lines[lineOfRtpMap]);
            // Matches an existing fmtp line for the found payload whose first parameter is a word,
            // =, and digits. Only the first such line is extended, because of the break below.
            Pattern codecDescPattern = Pattern.compile("^a=fmtp:" + codecPayloadType + " \\w+=\\d+.*[\r]?$");
            boolean codecDescExists = false;
            i = 0;
            while (i < lines.length) {
                if (codecDescPattern.matcher(lines[i]).matches()) {
                    android.util.Log.i(LOG_TAG, "Found " + codec + " " + lines[i]);
                    if (isVideoCodec) {
                        // With videoStartBitrate 300, the line gains ";
                        // x-google-start-bitrate=300; x-google-start-bitrate=200;
                        // x-google-max-bitrate=512; x-google-max-quantization=40". For audio, an
                        // audioStartBitrate of 32 appends "; maxaveragebitrate=32000".
                        String stringBuilder = lines[i] +
                                "; " + "x-google-start-bitrate" + "=" + peerParams.videoStartBitrate +
                                "; " + "x-google-start-bitrate" + "=" + 200 +
                                "; " + MAX_BITRATE_KEY + "=" + 512 +
                                "; " + MAX_QUANTIZATION_KEY + "=" + 40;
                        lines[i] = stringBuilder;

                    } else {
                        lines[i] = lines[i] + "; " + MAX_AVERAGE_BITRATE_KEY + "=" + (peerParams.audioStartBitrate * 1000);
                    }
                    android.util.Log.i(LOG_TAG, "Update remote SDP line: " + lines[i]);
                    codecDescExists = true;
                    break;
                }
                i++;
            }
            // The text is rebuilt with \n after every line. When no fmtp line was extended, a new
            // fmtp line is inserted right after the rtpmap line, with the same values and ending
            // in \r\n. For video, it is preceded by b=AS:512 when the first pass found no b=AS
            // line to rewrite.
            StringBuilder newSdpDescription = new StringBuilder();
            i = 0;
            while (i < lines.length) {
                newSdpDescription.append(lines[i]).append("\n");
                if (!codecDescExists && i == lineOfRtpMap) {
                    if (isVideoCodec) {
                        line = "a=fmtp:" + codecPayloadType +
                                " " + START_BITRATE_ATTR + "=" + peerParams.videoStartBitrate +
                                "; " + START_BITRATE_ATTR + "=" + 200 +
                                "; " + MAX_BITRATE_KEY + "=" + 512 +
                                "; " + MAX_QUANTIZATION_KEY + "=" + 40;
                    } else {
                        line = "a=fmtp:" + codecPayloadType + " " + MAX_AVERAGE_BITRATE_KEY + "=" + (peerParams.audioStartBitrate * 1000);
                    }
                    android.util.Log.i(LOG_TAG, "Add remote SDP line: " + line);
                    if (isVideoCodec && !bandwidthAS) {
                        newSdpDescription.append("b=AS:").append(512).append("\r\n");
                    }
                    newSdpDescription.append(line).append("\r\n");
                }
                i++;
            }
            return newSdpDescription.toString();
        }
        android.util.Log.w(LOG_TAG, "No rtpmap for " + codec + " codec");
        return sdp;
    }

    /**
     * Moves one codec's payload number to the front of the media line's format list. When
     * isVideoCodec is true, the m=audio line is searched, otherwise m=video; callers pass true for
     * ISAC. For example, m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104 with a=rtpmap:103 ISAC/16000
     * becomes m=audio 9 UDP/TLS/RTP/SAVPF 103 111 104. The input must use \r\n line endings, since
     * it is split on them.
     */
    private static String preferCodecInSdp(String sdp, String codec, boolean isVideoCodec) {

        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        String mediaDescription = "m=video ";
        if (isVideoCodec) {
            mediaDescription = "m=audio ";
        }
        int i = 0;
        // The scan stops as soon as both the media line and a matching rtpmap have been found, in
        // whichever order they appear.
        while (i < lines.length && (mLineIndex == -1 || codecRtpMap == null)) {
            if (lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
            } else {
                Matcher mr = codecPattern.matcher(lines[i]);
                if (mr.matches()) {
                    codecRtpMap = mr.group(1);
                }
            }
            i++;
        }
        if (mLineIndex == -1) {
            android.util.Log.w(LOG_TAG, "No " + mediaDescription + " line, so can't prefer " + codec);
            return sdp;
        } else if (codecRtpMap == null) {
            android.util.Log.w(LOG_TAG, "No rtpmap for " + codec);
            return sdp;
        } else {
            android.util.Log.i(LOG_TAG, "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
            String[] origLineParts = lines[mLineIndex].split(" ");
            // A media line needs more than three space-separated parts, meaning at least one
            // payload number, before it is reordered. A shorter line is logged and left unchanged,
            // but the SDP is still rebuilt with \r\n endings.
            if (origLineParts.length > 3) {
                StringBuilder newMLine = new StringBuilder();
                newMLine.append(origLineParts[0]).append(" ");
                newMLine.append(origLineParts[1]).append(" ");
                newMLine.append(origLineParts[2]).append(" ");
                newMLine.append(codecRtpMap);
                for (i = 3; i < origLineParts.length; i++) {
                    if (!origLineParts[i].equals(codecRtpMap)) {
                        newMLine.append(" ").append(origLineParts[i]);
                    }
                }
                lines[mLineIndex] = newMLine.toString();
                android.util.Log.i(LOG_TAG, "Change media description: " + lines[mLineIndex]);
            } else {
                android.util.Log.e(LOG_TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
            }
            StringBuilder newSdpDescription = new StringBuilder();
            for (String sdpLine : lines) {
                newSdpDescription.append(sdpLine).append("\r\n");
            }
            return newSdpDescription.toString();
        }
    }

    /**
     * Applies every queued remote candidate to the connection, then sets the queue to null. From
     * then on, addRemoteIceCandidate adds candidates directly, and a second drain does nothing.
     */
    private void drainPendingCandidates(int peerId) {
        if (getPeer(peerId) != null) {
            LinkedList<IceCandidate> candicates = getPeer(peerId).pendingCandidates;
            PeerConnection peerConnection = getPeer(peerId).peerConnection;
            if (candicates != null) {
                android.util.Log.i(LOG_TAG, "Add " + candicates.size() + " remote candidates");
                Iterator it = candicates.iterator();
                while (it.hasNext()) {
                    peerConnection.addIceCandidate((IceCandidate) it.next());
                }
                getPeer(peerId).pendingCandidates = null;
            }
        }
    }

    /**
     * Needs video on, at least two cameras as counted by initPeerConstraints, and an existing
     * capturer. The switch goes to the capturer without a completion handler.
     */
    private void doSwitchCamera() {
        if (!this.videoEnabled || this.cameraCount < 2 || videoCapturer == null) {
            android.util.Log.e(LOG_TAG, "Failed to switch camera. Video: " + this.videoEnabled + ". Error : . Number of cameras: " + this.cameraCount);
            return;
        }
        android.util.Log.i(LOG_TAG, "Switch camera");
        videoCapturer.switchCamera(null);
    }

    public void switchCamera() {
        taskQueue.post("switchCamera", new Runnable() {
            @Override
            public void run() {
                doSwitchCamera();
            }
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        taskQueue.post("changeCaptureFormat", new Runnable() {
            @Override
            public void run() {
                doChangeCaptureFormat(width, height, framerate);
            }
        });
    }

    /**
     * Asks the running capturer to adapt its output to the given size and frame rate. The values
     * are not stored, so startVideoSource still restarts with the fields set by
     * initPeerConstraints.
     */
    private void doChangeCaptureFormat(int width, int height, int framerate) {
        if (!this.videoEnabled || videoCapturer == null) {
            android.util.Log.e(LOG_TAG, "Failed to change capture format. Video: " + this.videoEnabled + ". Error : ");
            return;
        }
        android.util.Log.i(LOG_TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        videoCapturer.onOutputFormatRequest(width, height, framerate);
    }

    public boolean hasAudioStopError() {
        return this.audioStopFailed;
    }

    /**
     * Runs on the caller's thread, not through taskQueue. Any exception while disabling the track,
     * muting the microphone or reading the source state for the log sets audioStopFailed. With no
     * track, nothing happens and the flag keeps its last value.
     */
    public void stopAudioSource() {
        if (localAudioTrack != null) {
            try {
                localAudioTrack.setEnabled(false);
                WebRtcAudioRecord.setMicrophoneMute(true);
                this.audioStopFailed = false;
                android.util.Log.i(LOG_TAG, "stopAudioSource: " + audioSource.state());
            } catch (Exception e) {
                this.audioStopFailed = true;
            }
        }
    }

    /**
     * Runs on the caller's thread. It enables the track and unmutes the microphone, undoing both
     * the mute from stopAudioSource and the mute startPeerConnection applies to new peers.
     * Exceptions are printed and audioStopFailed is not touched.
     */
    public void startAudioSource() {
        if (localAudioTrack != null) {
            try {
                localAudioTrack.setEnabled(true);
                WebRtcAudioRecord.setMicrophoneMute(false);
                android.util.Log.i(LOG_TAG, "stopAudioSource: " + audioSource.state());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private PeerEventListener getPeerListener(int peerId) {
        PeerSession peerSession = getPeer(peerId);
        return peerSession != null ? peerSession.listener : null;
    }

    /**
     * For STANDBY_ID, the tag gains UDP_CHECK_TAG_PREFIX: id -2 with "close[-2]" becomes
     * "UDP_CHECK_FILTER_TAG_close[-2]". Any other id returns the tag unchanged.
     */
    private String prefixForId(int peerId, String str) {
        return peerId == STANDBY_ID ? UDP_CHECK_TAG_PREFIX + str : str;
    }

    /**
     * Converts each entry to an IceServer. A field that is empty in an entry reuses the last
     * non-empty value from earlier entries. For example, {A, u, p} followed by {B, empty, empty}
     * gives IceServer(A, u, p) and IceServer(B, u, p). An empty list gives an empty result.
     */
    private ArrayList<IceServer> toIceServers(ArrayList audioIceServers) {
        ArrayList<IceServer> iceServerInfos = new ArrayList<>();
        String defUrl = "";
        String defUser = "";
        String defPassword = "";
        for (int i = 0; i < audioIceServers.size(); i++) {
            AudioServerInfo audioServerInfo = (AudioServerInfo) audioIceServers.get(i);
            if (!TextUtils.isEmpty(audioServerInfo.url)) {
                defUrl = audioServerInfo.url;
            }
            if (!TextUtils.isEmpty(audioServerInfo.username)) {
                defUser = audioServerInfo.username;
            }
            if (!TextUtils.isEmpty(audioServerInfo.credential)) {
                defPassword = audioServerInfo.credential;
            }
            iceServerInfos.add(new IceServer(defUrl, defUser, defPassword));
        }
        return iceServerInfos;
    }


    /**
     * Per-peer state stored in peerSessions: the connection, its observers, the server settings it
     * was built from, the queue of remote candidates, its local stream, its stats timer and its
     * listener. The failed flag, set by reportError, makes the manager's per-peer calls skip the
     * connection.
     */
    private static class PeerSession {
        public Callbacks remoteRenderer;
        public PeerConnection peerConnection;
        AudioServerInfo serverInfo;
        ArrayList iceServerInfos;
        int id;
        PeerObserver peerObserver;
        SdpHandler sdpObserver;
        boolean offerPending = false;
        LinkedList<IceCandidate> pendingCandidates;
        public MediaStream mediaStream;
        public boolean failed = false;
        Timer statsTimer;
        public PeerEventListener listener;
        public ArrayList<Callbacks> remoteRenderers;
        public AudioTrack remoteAudioTrack;

        /**
         * Called by disposePeer after the connection has been disposed. The renderer list is the
         * same object the caller passed in, so clearing it also empties the caller's list.
         * Cancelling the stats timer ends any schedule made by setStatsTimer.
         */
        public void release() {
            if (mediaStream != null) {
                mediaStream.dispose();
                mediaStream = null;
            }
            if (remoteAudioTrack != null) {
                remoteAudioTrack = null;
            }
            if (pendingCandidates != null) {
                pendingCandidates.clear();
                pendingCandidates = null;
            }
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }

            if (remoteRenderers != null) {
                remoteRenderers.clear();
            }

            sdpObserver = null;
            peerObserver = null;
            iceServerInfos = null;
            listener = null;
            peerConnection = null;
            remoteRenderer = null;
        }
    }

    /**
     * Receives the results of offer, answer and description calls for one peer id. Each success is
     * posted to taskQueue, where the session is looked up again by id, so results for a peer that
     * has been disposed are dropped.
     */
    private class SdpHandler implements SdpObserver {
        private int peerId;

        public SdpHandler(int peerId) {
            this.peerId = peerId;
        }

        public void setPeerId(int peerId) {
            this.peerId = peerId;
        }

        /**
         * For regular peers, the local SDP is reordered with the same codec preferences as remote
         * SDP, but without bitrate changes. The probe's SDP is applied as created. It is set as
         * the local description through the same SdpHandler, so onSetSuccess follows.
         */
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {

            taskQueue.post(prefixForId(peerId, "onCreateSuccess[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                    String sdpDescription = sdp.description;
                    if (SdpHandler.this.peerId != PeerConnectionManager.STANDBY_ID) {
                        if (useIsac) {
                            sdpDescription = preferCodecInSdp(sdpDescription, CODEC_ISAC, true);
                        }
                        if (videoEnabled) {
                            sdpDescription = preferCodecInSdp(sdpDescription, preferredVideoCodec, false);
                        }
                    }
                    SessionDescription sessionDescription = new SessionDescription(sdp.type, sdpDescription);
                    PeerSession peerSession = getPeer(SdpHandler.this.peerId);
                    if (peerSession != null) {
                        PeerConnection peerConnection = peerSession.peerConnection;
                        if (peerConnection != null && !peerSession.failed) {
                            peerConnection.setLocalDescription(peerSession.sdpObserver, sessionDescription);
                        }
                    }
                }
            });

        }

        /**
         * Works out which description was just set from offerPending and the connection's current
         * descriptions. Offering side: with no remote description yet, the local offer was set and
         * is sent to the listener; otherwise the remote answer was set and queued candidates are
         * drained. Answering side: a local description means the answer was set, so it is sent and
         * candidates are drained; otherwise the remote offer was set and createAnswer is the next
         * step.
         */
        @Override
        public void onSetSuccess() {

            taskQueue.post(prefixForId(peerId, "onSetSuccess[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                    PeerSession session = getPeer(peerId);
                    if (session != null) {
                        PeerConnection PC = session.peerConnection;
                        if (PC != null && !session.failed) {
                            if (session.offerPending) {
                                if (PC.getRemoteDescription() == null) {
                                    android.util.Log.i(LOG_TAG, "Local SDP set succesfully");
                                    SessionDescription localSdp = PC.getLocalDescription();
                                    if (session.listener != null) {
                                        session.listener.onSessionDescription(peerId, localSdp);
                                    }
                                } else {
                                    android.util.Log.i(LOG_TAG, "Remote SDP set succesfully");
                                    drainPendingCandidates(peerId);
                                }
                            } else if (PC.getLocalDescription() != null) {
                                android.util.Log.i(LOG_TAG, "Local SDP set succesfully");
                                SessionDescription sdp = PC.getLocalDescription();
                                if (session.listener != null) {
                                    session.listener.onSessionDescription(peerId, sdp);
                                }
                                drainPendingCandidates(peerId);
                            } else {
                                android.util.Log.i(LOG_TAG, "Remote SDP set succesfully");
                            }
                        }
                    }
                }
            });
        }

        /**
         * Runs where the library calls it, not in a posted task. The peer is marked failed through
         * reportError, the error goes to the application's reporter, and the listener's
         * onPeerJoined is called at once.
         */
        @Override
        public void onCreateFailure(String error) {
            reportError(this.peerId, "createSDP error: " + error);
            SytarexApplication.getInstance().getReporter().reportError(new Exception(error), "onCreateFailure");
            PeerSession session = getPeer(this.peerId);
            if (session != null && session.listener != null) {
                session.listener.onPeerJoined(peerId);
            }
        }

        /**
         * Handled the same way as onCreateFailure, with the error labelled as a failure to set a
         * description.
         */
        @Override
        public void onSetFailure(String error) {
            reportError(this.peerId, "setSDP error: " + error);
            SytarexApplication.getInstance().getReporter().reportError(new Exception(error), "onSetFailure");
            PeerSession session = getPeer(this.peerId);
            if (session != null && session.listener != null) {
                session.listener.onPeerJoined(peerId);
            }

        }

    }


    /**
     * For the standby probe, local candidates are collected here as well as going to its listener
     * (the UDP checker, which takes the probe's result from them).
     */
    private class PeerObserver implements PeerConnection.Observer {
        private int peerId;
        private ArrayList<IceCandidate> pendingIceCandidates;

        public PeerObserver(int peerId) {
            this.peerId = peerId;
            this.pendingIceCandidates = new ArrayList<>(0);
        }

        /**
         * For the probe, each local candidate is kept for handleGatheringComplete. Every peer's
         * candidate also goes to its listener, which is looked up when the task runs, so
         * candidates for a disposed peer are not forwarded.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {

            taskQueue.post(prefixForId(peerId, "onIceCandidate[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                    if (peerId == PeerConnectionManager.STANDBY_ID) {
                        pendingIceCandidates.add(candidate);
                    }
                    if (getPeerListener(peerId) != null) {
                        getPeerListener(peerId).onIceCandidate(peerId, candidate);
                    }
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            taskQueue.post(prefixForId(peerId, "onIceCandidatesRemoved[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            android.util.Log.i(LOG_TAG, "SignalingState: " + newState);
        }

        /**
         * Each state reaches the listener under these names: CONNECTED calls onConnected and
         * clears idle, DISCONNECTED calls onDisconnected, FAILED calls onPeerJoined, and CHECKING
         * calls onPeerLeft. Other states are only logged.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {

            taskQueue.post(prefixForId(peerId, "onIceConnectionChange[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                    android.util.Log.i(LOG_TAG, "IceConnectionState:  " + newState + " Id=" + peerId);

                    if (getPeerListener(peerId) != null) {
                        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                            idle = false;
                            getPeerListener(peerId).onConnected(peerId);

                        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                            getPeerListener(peerId).onDisconnected(peerId);

                        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                            getPeerListener(peerId).onPeerJoined(peerId);

                        } else if (newState == PeerConnection.IceConnectionState.CHECKING) {
                            getPeerListener(peerId).onPeerLeft(peerId);
                        }
                    }
                }
            });
        }

        /**
         * Acts only on COMPLETE. The probe's result is whether any gathered candidate's text
         * contains "relay"; that is reported, the list is cleared, and closePeer disposes the
         * probe in a later task. Other gathering states leave the list growing.
         */
        private void handleGatheringComplete(PeerConnection.IceGatheringState newState) {
            switch (newState) {
                case COMPLETE:
                    boolean relayCandidate = false;
                    for (IceCandidate candidate : pendingIceCandidates) {
                        if (candidate.toString().contains("relay")) {
                            relayCandidate = true;
                        }
                    }
                    if (relayCandidate) {
                        ReportRobot.robot.udpAvailable();
                    } else {
                        ReportRobot.robot.udpUnAvailable();
                    }
                    pendingIceCandidates.clear();
                    closePeer(PeerConnectionManager.STANDBY_ID);
                    break;
            }
        }

        /**
         * Probe results are handled before the listener hears the new state. So on COMPLETE, the
         * probe's closePeer has already been posted by the time the listener is called.
         */
        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {

            taskQueue.post(prefixForId(peerId, "onIceGatheringChange[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                    if (peerId == PeerConnectionManager.STANDBY_ID) {
                        handleGatheringComplete(newState);
                    }
                    if (getPeerListener(peerId) != null) {
                        getPeerListener(peerId).onIceGatheringChange(peerId, newState);
                    }
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            android.util.Log.i(LOG_TAG, "IceConnectionReceiving changed to " + receiving);
        }

        /**
         * The first remote audio track is kept on the session. When the stream has several video
         * tracks, track 0 is skipped and track i renders to remoteRenderers[i - 1] while renderers
         * remain; for example, three tracks and two renderers send tracks 1 and 2 to renderers 0
         * and 1. Errors there are logged. Only a stream with exactly one video track sets the
         * shared remoteVideoTrack, rendered to the first renderer.
         */
        @Override
        public void onAddStream(final MediaStream stream) {

            taskQueue.post(prefixForId(peerId, "onAddStream[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {

                    PeerSession session = getPeer(peerId);
                    if (session != null) {
                        PeerConnection PC = session.peerConnection;
                        if (session != null && PC != null && !session.failed) {
                            session.remoteAudioTrack = stream.audioTracks.get(0);
                            if (stream.videoTracks.size() > 1) {
                                try {
                                    int size = stream.videoTracks.size();
                                    for (int i = 1; i < size; i++) {
                                        VideoTrack track = stream.videoTracks.get(i);
                                        if (i - 1 < session.remoteRenderers.size()) {
                                            if (session.listener != null) {
                                                session.listener.onAddRemoteStream(peerId, track.id(), session.remoteRenderers.get(i - 1));
                                            }
                                            track.addRenderer(new VideoRenderer(session.remoteRenderers.get(i - 1)));
                                        }
                                    }
                                } catch (Exception e) {
                                    android.util.Log.e(LOG_TAG, e.getMessage());
                                }
                            }
                            if (stream.videoTracks.size() != 1 || session == null) {
                                return;
                            }
                            remoteVideoTrack = stream.videoTracks.get(0);

                            remoteVideoTrack.setEnabled(true);
                            remoteVideoTrack.addRenderer(new VideoRenderer(session.remoteRenderers.get(0)));
                        }
                    }
                }
            });
        }

        /**
         * Clears the shared remoteVideoTrack for any removed stream, whichever peer it came from.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {

            taskQueue.post(prefixForId(peerId, "onRemoveStream[" + peerId + "]"), new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }

            });
        }

        /**
         * Any data channel opened by the remote side marks this peer failed through reportError.
         */
        @Override
        public void onDataChannel(final DataChannel dc) {

            reportError(peerId, "AppRTC doesn't use data channels, but got: " + dc.label() + " anyway!");
        }

        @Override
        public void onRenegotiationNeeded() {
        }

    }
}
