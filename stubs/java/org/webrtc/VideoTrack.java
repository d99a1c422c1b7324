// Stand-in for WebRTC's VideoTrack: a track with an id, an enabled flag and the renderers added
// to it (no frames flow here).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {

    final List<VideoRenderer> renderers = new ArrayList<VideoRenderer>();

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
