package cybemex.project.common.exhibition.gift.giftboard;

import cybemex.project.game.component.GameMember;

/**
 * Sent when one seat gives a gift to another in a game room; GiftBoardManager shows a board for it.
 */
public class GiftActionEvent {

    private final GameMember.MemberRecord fromMember;
    private final GameMember.MemberRecord toMember;
    private final String giftType;

    public GiftActionEvent(GameMember.MemberRecord fromMember, GameMember.MemberRecord toMember, String giftType) {
        this.fromMember = fromMember;
        this.toMember = toMember;
        this.giftType = giftType;
    }

    public GameMember.MemberRecord getFromMember() {
        return fromMember;
    }

    public GameMember.MemberRecord getToMember() {
        return toMember;
    }

    public String getGiftType() {
        return giftType;
    }
}
