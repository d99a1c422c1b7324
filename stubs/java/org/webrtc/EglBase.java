// Stand-in for WebRTC's EglBase: only its Context type, which the peer manager takes as a parameter
// and does not use (no rendering here).
package org.webrtc;

public interface EglBase {

    interface Context {
    }
}
