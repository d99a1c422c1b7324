package cybemex.thirdparty.leancloud.chatkit.event;

import cybemex.project.minigame.model.MiniGameItem;

/**
 * A mini game picked from the list to invite the chat peer to; the target is the peer's user id.
 */
public class LCIMMiniGameEvent {
    private final MiniGameItem miniGameItem;
    private final String targetUserId;

    public LCIMMiniGameEvent(MiniGameItem miniGameItem, String targetUserId) {
        this.miniGameItem = miniGameItem;
        this.targetUserId = targetUserId;
    }

    public MiniGameItem getMiniGameItem() {
        return miniGameItem;
    }

    public String getTargetUserId() {
        return targetUserId;
    }
}
