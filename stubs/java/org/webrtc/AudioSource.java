// Stand-in for WebRTC's AudioSource: made by PeerConnectionFactory from audio constraints; it is
// LIVE until disposed.
package org.webrtc;

public class AudioSource {

    public enum State {
        LIVE, ENDED
    }

    final MediaConstraints constraints;
    private State state = State.LIVE;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public State state() {
        return state;
    }

    public void dispose() {
        state = State.ENDED;
    }
}
