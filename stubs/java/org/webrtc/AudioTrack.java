// Stand-in for WebRTC's AudioTrack: a track with an id and an enabled flag (local tracks come from
// PeerConnectionFactory, remote ones from PeerConnection).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}
