package cybemex.project.game.model;

import com.common.api.Keepable;

import java.util.Map;

/**
 * One seat the wolves can pick at night, built by WereWolfGameContext.getWolfKillMember and shown
 * by WereWolfKillView. memberPosition is the one-based seat.
 */
public class SelectCandidate implements Keepable {

    public int memberPosition;

    public String memberName;

    public String memberHead;

    public String memberRole = "";

    public boolean setSelect = false;

    /**
     * The server's kill table (zero-based wolf seat to zero-based target seat); null until the
     * first "kill" message.
     */
    public Map<Integer, Integer> extraInfo;

    public boolean isWolf = false;
    public boolean isWolfKing = false;
    public boolean isDemon = false;
    public boolean isSheriff = false;
    public boolean isLover = false;
}
