// Stand-in for WebRTC's SessionDescription: an SDP text with its type (offer or answer), as the
// signalling clients and PeerConnection pass it around.
package org.webrtc;

public class SessionDescription {

    public enum Type {
        OFFER, ANSWER;

        /** The lower-case name used on the wire, e.g. "offer". */
        public String canonicalForm() {
            return name().toLowerCase();
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
