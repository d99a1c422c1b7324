/*
 * Model for a received invite. Its type is preset to be_invited, and the game type, inviter and
 * target IDs are left unset.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 收到小游戏邀请
 */
public class MiniGameBeInvited implements Keepable {

    public String type = "be_invited";

    public String game_type;

    public String invite_user_id;

    public String target_user_id;
}
