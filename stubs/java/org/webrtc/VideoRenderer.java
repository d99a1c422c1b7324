// Stand-in for WebRTC's VideoRenderer: wraps the Callbacks a VideoTrack renders to (no frames are
// produced here, so Callbacks has no methods).
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
