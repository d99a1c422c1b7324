/*
 * Refusal model whose type is preset to refuse_invite; MiniGameInviteSender.refuseInvite fills the
 * other fields.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 拒绝小游戏邀请
 */
public class MiniGameRefuseInvite implements Keepable {

    public String type = "refuse_invite";

    /**
     * 游戏类型
     */
    public String game_type;

    /**
     * 邀请者ID
     */
    public String invite_user_id;
}
