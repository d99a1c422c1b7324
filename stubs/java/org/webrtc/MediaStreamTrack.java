// Stand-in for WebRTC's MediaStreamTrack, the base of AudioTrack and VideoTrack: a track id and
// the enabled flag that mute and video on/off change.
package org.webrtc;

public class MediaStreamTrack {

    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        this.enabled = enable;
        return true;
    }
}
