// Stand-in for WebRTC's MediaStream: a label with its audio and video track lists.
package org.webrtc;

import java.util.LinkedList;

public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
    final String label;

    MediaStream(String label) {
        this.label = label;
    }

    /** A null track (none was created) is not added, and false is returned. */
    public boolean addTrack(AudioTrack track) {
        return track != null && audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return track != null && videoTracks.add(track);
    }

    /** Empties both track lists. */
    public void dispose() {
        audioTracks.clear();
        videoTracks.clear();
    }
}
