package cybemex.project.voice.model;

/**
 * A friend request received in the room: who sent it, and whether the user has answered it.
 */
public class VoiceAddFriendBean {
    public String id;
    public boolean isHandle;

    public VoiceAddFriendBean(String id, boolean isHandle) {
        this.id = id;
        this.isHandle = isHandle;
    }
}
