package cybemex.project.game.model;

import com.common.api.Keepable;

/**
 * One member as the selection dialogs show it, built from a WereWolfGameMember by
 * WereWolfGameContext. Positions are one-based seats; -1 means unset.
 */
public class WereWolfSelectMember implements Keepable {

    public int memberPosition;

    public String memberName;

    public String memberImage;

    /**
     * Role shown on the cell; empty while the role is unknown.
     */
    public String memberRole = "";

    /**
     * Own seat of the viewer, so the cell can mark it.
     */
    public int myselfPosition = -1;

    /**
     * Seat protected last time; a member on that seat can't be picked again.
     */
    public int lastProtectPosition = -1;

    public boolean setSelect = false;

    public boolean isWolf = false;
    public boolean isWolfKing = false;
    public boolean isDemon = false;
    public boolean isSheriff = false;
    public boolean isLover = false;

    @Override
    public String toString() {
        return "WereWolfSelectMember{" +
                "memberPosition=" + memberPosition +
                ", memberName='" + memberName + '\'' +
                ", setSelect=" + setSelect +
                '}';
    }
}
