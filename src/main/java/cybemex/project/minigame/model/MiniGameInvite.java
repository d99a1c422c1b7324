/*
 * Invite model sent by MiniGameInviteSender.sendInvite. Its type is preset to invite, and the
 * other fields are filled per call.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 小游戏邀请用户
 */
public class MiniGameInvite implements Keepable {

    public String type = "invite";

    /**
     * 游戏类型
     */
    public String game_type;

    /**
     * 被邀者
     */
    public String target_user_id;

    /**
     * 等待时间
     */
    public long wait_timer;

}
