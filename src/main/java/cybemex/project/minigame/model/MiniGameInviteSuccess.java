/*
 * Model confirming that an invite was sent. Its type is preset to invited_success, and it carries
 * the game type, the target ID and a uuid.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 邀请已发出
 */
public class MiniGameInviteSuccess implements Keepable {

    public String type = "invited_success";

    public String game_type;

    public String target_user_id;

    /**
     * 邀请结果的
     */
    public String uuid;
}
