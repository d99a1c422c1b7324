// Stand-in for WebRTC's DataChannel: only its label, which the peer observer logs when a channel
// is announced (this stand-in's PeerConnection never opens one).
package org.webrtc;

public class DataChannel {

    private final String label;

    public DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
