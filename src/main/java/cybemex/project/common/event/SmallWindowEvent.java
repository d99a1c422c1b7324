package cybemex.project.common.event;

/**
 * Events of the small (floating) window that keeps a voice room alive while it is minimized.
 */
public class SmallWindowEvent {

    /** The small window should close. */
    public static class NotifyDesTorySW {
    }

    /** The room should be destroyed, from the small window. */
    public static class DestroyRoomFromSwEvent {
    }

    /** The room's voice engine has been released. */
    public static class VoiceEngineReleasedEvent {
    }

    /** The small window should show another head image (the room master's). */
    public static class NotifySWChangeHead {
        public String headImgUrl;
    }
}
