package cybemex.project.voice.model;

import com.garteria.transport.Transportable;

import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.voice.config.VoiceRoomConfig;

/**
 * What the voice room hands the online users screen: the room's title and members, and, when the
 * master is choosing someone to put on a seat, that seat (newPosition) with isForceUpseat set.
 */
public class VoiceToOnlineBridgeBean implements Transportable {
    public String roomTitle;
    public List<EnterRoomResult.EnterRoomUserItem> onLineUsers;
    public boolean isForceUpseat;
    public int newPosition;
    /** The highest seat number; users above it have no seat. */
    public int maxChairNumber = VoiceRoomConfig.getMaxChairNumber();

    public VoiceToOnlineBridgeBean(String roomTitle, List<EnterRoomResult.EnterRoomUserItem> onLineUsers, boolean isForceUpseat, int newPosition) {
        this.roomTitle = roomTitle;
        this.onLineUsers = onLineUsers;
        this.isForceUpseat = isForceUpseat;
        this.newPosition = newPosition;
    }
}
