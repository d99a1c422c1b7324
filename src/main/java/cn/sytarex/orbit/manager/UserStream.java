/*
 * Binds a stream id to a user, a renderer and a mute flag. setUser and reset both clear the mute
 * flag, so a newly bound user starts unmuted. reset keeps the stream id and renderer, so the slot
 * can be reused for another user.
 */
package cn.sytarex.orbit.manager;

import cn.sytarex.sdk.model.User;

import org.webrtc.SurfaceViewRenderer;

/**
 * 用于保存流与渲染的绑定
 */
public class UserStream {
    private String streamId;
    private User user;
    private SurfaceViewRenderer renderer;
    private boolean muted = false;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String stream) {
        this.streamId = stream;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // Reassigning the user always starts it unmuted, whatever the previous user's state was.
        this.muted = false;
    }

    public void setMuted(boolean mute) {
        this.muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }

    public void reset() {
        this.user = null;
        this.muted = false;
    }
}
