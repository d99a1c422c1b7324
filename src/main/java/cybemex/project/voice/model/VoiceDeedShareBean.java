package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

/**
 * What the room deed ("厅契") share image shows: the room and the owner who bought it.
 */
public class VoiceDeedShareBean implements KeepAttr, Serializable {
    public String roomId;
    public String roomTitle;
    public String ownerId;
    public String ownerName;
    public String ownerAvatar;

    public VoiceDeedShareBean() {
    }

    public VoiceDeedShareBean(String roomId, String roomTitle, String ownerId, String ownerName, String ownerAvatar) {
        this.roomId = roomId;
        this.roomTitle = roomTitle;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.ownerAvatar = ownerAvatar;
    }
}
