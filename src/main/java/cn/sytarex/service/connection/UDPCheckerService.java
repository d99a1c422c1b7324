/*
 * Tests whether relaying through a TURN server works over UDP on the current network, using a
 * WebRTC peer connection as a probe. A connectivity-change event marks the state NEED_CHECK and
 * asks the "orbit_service" sub-service for a standby relay. updateTurnServer then starts the
 * probe, which creates a peer connection and an offer under STANDBY_ID and collects ICE
 * candidates. When gathering completes, the probe is closed and the state becomes UDP_AVAILABLE if
 * any relay candidate was gathered, or ONLY_TCP if none was. Every registered callback then
 * receives the result, and the callback list is cleared.
 */
package cn.sytarex.service.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.orbit.PeerConnectionManager;
import cn.sytarex.orbit.PeerEventListener;
import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.service.SytarexService;
import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.service.ServiceComponent;
import cn.sytarex.service.c.OrbitApi;
import cn.sytarex.support.NetworkUtils;
import cn.sytarex.support.ReportRobot;

import java.util.ArrayList;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;

public class UDPCheckerService implements PeerEventListener, TurnServerListener, ServiceComponent {

    private static final int VIDEO_WIDTH = 320;
    private static final int VIDEO_HEIGHT = 240;
    private static final int VIDEO_FPS = 15;
    private static final int VIDEO_MAX_BITRATE = 0;
    private static final int VIDEO_START_BITRATE = 0;
    private static final String VIDEO_CODEC = "VP8";
    private static final String AUDIO_CODEC = "OPUS";
    private static final String UDP_CHECKER_TAG="udp_checker";
    public static final String TURN_SERVER_EXTRA = "turn_server";

    /**
     * startCheck runs only from NEED_CHECK, which requestCheck sets. CHECKING and the two outcomes
     * stop later updateTurnServer calls from starting another probe until requestCheck runs again.
     */
    public enum TurnStatus {
        NEED_CHECK,
        CHECKING,
        UDP_AVAILABLE,
        ONLY_TCP
    }

    private HandlerThread checkThread;
    private Handler checkHandler;

    private ArrayList<ResultCallback> callbacks;
    /**
     * Holds the outcome of the previous check, which is reported again when the probe is skipped.
     * It starts as UDP_AVAILABLE, so a skipped first check reports UDP as available.
     */
    private TurnStatus lastTurnStatus = TurnStatus.UDP_AVAILABLE;
    private TurnStatus turnStatus = TurnStatus.NEED_CHECK;

    private PeerConnectionManager turnChecker;
    private PeerConnectionClient.PeerConnectionParameters connectionParams;

    private PeerConnection.IceServer iceServer;
    private ArrayList<IceCandidate> iceCandidates;
    private AudioServerInfo turnServer;
    private SytarexService sytarexService;

    public UDPCheckerService(SytarexService sytarexService) {
        this.sytarexService = sytarexService;
        this.connectionParams = new PeerConnectionClient.PeerConnectionParameters(
                false, false, false,
                false, VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS, VIDEO_MAX_BITRATE, VIDEO_CODEC,
                true,false,VIDEO_START_BITRATE,AUDIO_CODEC, false, false, false,
                false, false, false, true, false);
        this.callbacks = new ArrayList<>();
        this.iceCandidates = new ArrayList<>();
    }

    /**
     * On the first call it starts a HandlerThread and binds a Handler to its looper; later calls
     * reuse both.
     */
    public Handler getHandler() {
        if (this.checkThread==null){
            this.checkThread = new HandlerThread("UdpCheckerThread");
            this.checkThread.start();
        }
        if (this.checkHandler==null){
            this.checkHandler = new Handler(this.checkThread.getLooper());
        }
        return this.checkHandler;
        }

    @Override
    public void onCreate() {

    }

    @Override
    public void stopForegroundCompat() {
        // Registration for connectivity events happens here rather than in onCreate, and onDestroy
        // removes it under the same event name.
        sytarexService.registerEventListener("SytarexService.CONNECTIVITY_CHANGE", this);
    }

    @Override
    public void onDestroy() {
        sytarexService.unregisterEventListener("SytarexService.CONNECTIVITY_CHANGE", this);
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void handleCommand(Intent intent) {

    }

    /**
     * Events for the registered name arrive here. A check is requested only if the network is
     * connected at that moment.
     */
    @Override
    public void forwardIntent(ServiceComponent service, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "SytarexService.CONNECTIVITY_CHANGE")) {
            if (NetworkUtils.isNetworkConnected(sytarexService)) {
                Log.i("udp_checker", "onReceiveEvent: Begin do check");
                requestCheck();
            }
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public void updateTurnServer(AudioServerInfo turnServer) {
        // A null server leaves both turnServer and the state unchanged, so no probe starts.
        if (turnServer == null) {
            Log.i(UDP_CHECKER_TAG, "updateTurnServer turnServer is null");
            return;
        }
        Log.i(UDP_CHECKER_TAG, "updateTurnServer: " + turnServer);
        // It is kept so that an ONLY_TCP result can carry the server under TURN_SERVER_EXTRA.
        this.turnServer = turnServer;
            startCheck(turnServer);
    }

    @Override
    public void addCallback(ResultCallback resultCallback) {
        this.callbacks.add(resultCallback);
    }

    /**
     * Resets the state so that the next startCheck can run, even after an earlier outcome. The
     * probe itself begins only when a server reaches updateTurnServer.
     */
    private void requestCheck() {
        if (NetworkUtils.isNetworkConnected(sytarexService)) {
            this.turnStatus = TurnStatus.NEED_CHECK;
            // The cast assumes that the sub-service registered as "orbit_service" implements
            // OrbitApi.
            OrbitApi orbitService = (OrbitApi) sytarexService.getSubService("orbit_service");
            orbitService.fetchStandbyRelay(null);
        }
    }


    private void startCheck(AudioServerInfo turnServer) {
        if (this.turnStatus != TurnStatus.NEED_CHECK) {
            return;
        }
        Log.i(UDP_CHECKER_TAG, "startCheck");
        long starttime = System.currentTimeMillis();

        if (turnServer != null){
            this.turnStatus = TurnStatus.CHECKING;
            // Candidates from an earlier probe must not count toward this one.
            this.iceCandidates.clear();
            this.turnChecker = PeerConnectionManager.getInstance();
            // If isUdpCheckOnly reports true, no probe runs and the callbacks get the previous
            // outcome again.
            if (this.turnChecker.isUdpCheckOnly()) {
                Log.i(UDP_CHECKER_TAG, "startCheck: Client has been Blocked so Finish it");
                this.turnStatus = lastTurnStatus;
                finishCheck();
            }else{
                Log.i(UDP_CHECKER_TAG, "startCheck: Need UDP check");
                // Client id STANDBY_ID must match closePeer(STANDBY_ID) in onIceGatheringChange.
                // The result arrives when gathering reaches COMPLETE.
                this.turnChecker.createPeerConnectionWithServer(PeerConnectionManager.STANDBY_ID, turnServer,new ArrayList<>(), this);
                this.turnChecker.createOffer(PeerConnectionManager.STANDBY_ID);
                long endtime = System.currentTimeMillis();
                // This duration covers only creating the connection and the offer. Gathering
                // finishes later, asynchronously.
                Log.i(UDP_CHECKER_TAG, "duration = " + (endtime - starttime));
            }
        }

    }
    @Override
    public void onSessionDescription(int clientId, SessionDescription sessionDescription) {

    }

    @Override
    public void onIceCandidate(int clientId, IceCandidate iceCandidate) {
        Log.i(UDP_CHECKER_TAG, "onIceCandidate = " + iceCandidate);
        // Candidates accumulate until gathering reaches COMPLETE, and updateStatus then scans
        // them.
        this.iceCandidates.add(iceCandidate);
    }

    @Override
    public void onConnected(int clientId) {

    }

    @Override
    public void onDisconnected(int clientId) {

    }

    @Override
    public void onPeerJoined(int clientId) {

    }

    @Override
    public void onPeerLeft(int clientId) {

    }

    @Override
    public void onPeerFailed(int clientId) {

    }

    @Override
    public void onStatsReady(int clientId, StatsReport[] reports) {

    }

    @Override
    public void onError(String desc) {
    }

    /**
     * Saves the outcome for skipped checks and wraps it in a Result, adding the server for
     * ONLY_TCP, then reports it and notifies the callbacks. Clearing the list means each
     * registration fires once and must be added again for the next check.
     */
    private void finishCheck() {
        Log.i(UDP_CHECKER_TAG, "onCheckFinished ");
        this.lastTurnStatus = this.turnStatus;
        Result result = new Result();
        result.setSerializable(this.turnStatus);
        if (this.turnStatus == TurnStatus.ONLY_TCP) {
            Log.i(UDP_CHECKER_TAG, "onCheckFinished: ONLY_TCP");
            result.getBundle().putSerializable(TURN_SERVER_EXTRA, this.turnServer);
            ReportRobot.robot.udpUnAvailable();
        } else {
            ReportRobot.robot.udpAvailable();
        }
        for (ResultCallback callback : this.callbacks) {
            callback.onResult(result);
        }
        this.callbacks.clear();
    }

    @Override
    public void onIceGatheringChange(int clientId, PeerConnection.IceGatheringState newState) {
        Log.i(UDP_CHECKER_TAG, "onIceStateChanged " + newState);
        switch (newState) {
            // The probe connection is closed first, then the candidates are classified, and only
            // then are the callbacks told.
            case COMPLETE:
                Log.i(UDP_CHECKER_TAG, "before close internal");
                this.turnChecker.closePeer(PeerConnectionManager.STANDBY_ID);
                Log.i(UDP_CHECKER_TAG, "before updateStatus");
                updateStatus();
                Log.i(UDP_CHECKER_TAG, "before onCheckFinished");
                finishCheck();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAddRemoteStream(int clientId, String label, VideoRenderer.Callbacks remoteRender) {

    }

    /**
     * Starts from ONLY_TCP and upgrades when any candidate's text contains "relay". For example,
     * only host and srflx candidates leave ONLY_TCP, while a single relay candidate gives
     * UDP_AVAILABLE.
     */
    private void updateStatus() {
        Log.i(UDP_CHECKER_TAG, "updateStatus");
        this.turnStatus = TurnStatus.ONLY_TCP;
        // A relay candidate means the TURN server was reachable over UDP.
        for (IceCandidate ice : iceCandidates) {
            if (ice.toString().contains("relay")) {
                this.turnStatus = TurnStatus.UDP_AVAILABLE;
            }
        }
        Log.i(UDP_CHECKER_TAG, "new status is " + this.turnStatus + " id = " + Thread.currentThread().getId());
    }

}
