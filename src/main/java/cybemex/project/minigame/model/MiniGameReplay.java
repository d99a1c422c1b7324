package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 再来一局: payload of "replay_server", sent when a player asks for another round (replay) or for
 * a new opponent (change_oppo).
 */
public class MiniGameReplay implements Keepable {

    /**
     * The player who asked.
     */
    public String user_id;

    public boolean replay;

    public boolean change_oppo;
}
