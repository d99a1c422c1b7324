// Stand-in for WebRTC's PeerConnection (the app's build of it): no media or network. It answers
// createOffer/createAnswer with a simple SDP text, keeps the local and remote descriptions, reports
// local ICE candidates once a local description is set (a relay one for each TURN server), goes
// CHECKING then CONNECTED once both descriptions are set, announces the remote stream, stores remote
// candidates and reports stats. Callbacks are delivered synchronously on the caller's thread (the
// app's observers post to its own task queue).
package org.webrtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState {
        CHECKING, CONNECTED, DISCONNECTED, FAILED
    }

    public enum IceGatheringState {
        GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER
    }

    public enum TcpCandidatePolicy {
        DISABLED
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum RtcpMuxPolicy {
        REQUIRE
    }

    public enum KeyType {
        ECDSA
    }

    public enum CandidateNetworkPolicy {
        LOW_COST
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public KeyType keyType;
        public CandidateNetworkPolicy candidateNetworkPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    /**
     * Fabricated candidate ports count up from 50000 across all connections in the process, while
     * WebRTC reports the ports its sockets are actually bound to.
     */
    private static int nextPort = 50000;

    private final RTCConfiguration config;
    final MediaConstraints constraints;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    final List<IceCandidate> localCandidates = new ArrayList<IceCandidate>();
    final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
    private final long sessionId = System.nanoTime() & 0xffffffffL;
    private int sdpVersion;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean gathered;
    private boolean connected;
    private boolean remoteStreamAdded;
    private boolean closed;

    PeerConnection(RTCConfiguration config, MediaConstraints constraints, Observer observer) {
        this.config = config;
        this.constraints = constraints;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        if (closed) {
            return false;
        }
        localStreams.add(stream);
        observer.onRenegotiationNeeded();
        return true;
    }

    /** Media: audio when there is a local audio track or audio is to be received; video likewise. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The result comes back at once on the calling thread, whereas WebRTC creates descriptions
        // asynchronously and calls back on its signalling thread.
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        boolean audio = hasLocalTrack(true) || constraints.isTrue("OfferToReceiveAudio");
        boolean video = hasLocalTrack(false) || constraints.isTrue("OfferToReceiveVideo");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(audio, video)));
    }

    /** Needs a remote offer; the answer has the offer's media sections. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer needs a remote offer");
            return;
        }
        String offer = remoteDescription.description;
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                buildSdp(offer.contains("m=audio"), offer.contains("m=video"))));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        localDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        if (!gathered) {
            gathered = true;
            gatherCandidates();
        }
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("PeerConnection is closed");
            return;
        }
        remoteDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        // One remote stream with fixed track ids is made up from the first description that has an
        // m= line, and only once, whereas WebRTC builds streams from the description's stream and
        // track lines.
        if (!remoteStreamAdded && (sdp.description.contains("m=audio") || sdp.description.contains("m=video"))) {
            remoteStreamAdded = true;
            MediaStream stream = new MediaStream("remote");
            if (sdp.description.contains("m=audio")) {
                stream.addTrack(new AudioTrack("remote-audio"));
            }
            if (sdp.description.contains("m=video")) {
                stream.addTrack(new VideoTrack("remote-video"));
            }
            observer.onAddStream(stream);
        }
        connectIfReady();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed) {
            return false;
        }
        // The candidate is only stored, and no connectivity check ever uses it.
        remoteCandidates.add(candidate);
        return true;
    }

    /** Removes stored remote candidates with the same candidate text. */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        if (closed) {
            return false;
        }
        for (IceCandidate removed : candidates) {
            Iterator<IceCandidate> it = remoteCandidates.iterator();
            while (it.hasNext()) {
                if (it.next().sdp.equals(removed.sdp)) {
                    it.remove();
                }
            }
        }
        return true;
    }

    /** Delivers one candidate-pair report at once; false once closed. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        // One fixed report is delivered synchronously, whereas WebRTC collects many reports
        // asynchronously.
        StatsReport.Value[] values = {
                new StatsReport.Value("googActiveConnection", String.valueOf(connected)),
                new StatsReport.Value("localCandidates", String.valueOf(localCandidates.size())),
                new StatsReport.Value("remoteCandidates", String.valueOf(remoteCandidates.size()))};
        statsObserver.onComplete(new StatsReport[] {
                new StatsReport("Conn-audio-1-0", "googCandidatePair", System.currentTimeMillis(), values)});
        return true;
    }

    /** Closes the connection (no more callbacks) and drops the local streams. */
    public void dispose(MediaStream stream) {
        localStreams.clear();
        closed = true;
    }

    private boolean hasLocalTrack(boolean audio) {
        for (MediaStream stream : localStreams) {
            if (audio ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text has no ICE credentials or fingerprint lines, which WebRTC's own SDP includes.
     */
    private String buildSdp(boolean audio, boolean video) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        if (audio) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:audio\r\n")
                    .append(hasLocalTrack(true) ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\n")
                    .append("a=rtpmap:103 ISAC/16000\r\n");
        }
        if (video) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 98 100\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:video\r\n")
                    .append(hasLocalTrack(false) ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:96 VP8/90000\r\n")
                    .append("a=rtpmap:98 VP9/90000\r\n")
                    .append("a=rtpmap:100 H264/90000\r\n");
        }
        return sdp.toString();
    }

    /**
     * One host candidate, plus a relay candidate per turn:/turns: server, all bundled on the first
     * m-line (none without m-lines); then COMPLETE unless gathering continually.
     */
    private void gatherCandidates() {
        String mid = localDescription.description.contains("m=audio") ? "audio" : "video";
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        List<String> lines = new ArrayList<String>();
        if (localDescription.description.contains("m=")) {
            lines.add("candidate:1 1 udp 2122260223 127.0.0.1 " + nextPort() + " typ host generation 0");
        }
        if (!lines.isEmpty() && config.iceServers != null) {
            for (IceServer server : config.iceServers) {
                if (server.uri != null && (server.uri.startsWith("turn:") || server.uri.startsWith("turns:"))) {
                    lines.add("candidate:" + (lines.size() + 1) + " 1 udp 41885439 127.0.0.1 " + nextPort()
                            + " typ relay raddr 0.0.0.0 rport 0 generation 0");
                }
            }
        }
        for (String line : lines) {
            if (closed) {
                return;
            }
            IceCandidate candidate = new IceCandidate(mid, 0, line);
            localCandidates.add(candidate);
            observer.onIceCandidate(candidate);
        }
        if (config.continualGatheringPolicy != ContinualGatheringPolicy.GATHER_CONTINUALLY && !closed) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    private void connectIfReady() {
        // CONNECTED follows as soon as both descriptions exist, whatever the candidates, whereas
        // WebRTC's state follows real ICE checks.
        if (!connected && !closed && localDescription != null && remoteDescription != null) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    private static synchronized int nextPort() {
        return nextPort++;
    }
}
