/*
 * Model for accepting an invite. Its type is preset to accept_invite, and
 * MiniGameInviteSender.acceptInvite fills the other two fields.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 接受小游戏邀请
 */
public class MiniGameAcceptInvite implements Keepable {

    public String type = "accept_invite";

    /**
     * 游戏类型
     */
    public String game_type;

    /**
     * 邀请者ID
     */
    public String invite_user_id;
}
