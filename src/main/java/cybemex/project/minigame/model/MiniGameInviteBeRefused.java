/*
 * Model for a refused invite, with its type preset to invite_be_refused. Besides the three IDs, it
 * carries the other user's profile as a MiniGameUser.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 邀请者邀请用户时，自己的邀请被对方拒绝了
 */
public class MiniGameInviteBeRefused implements Keepable {

    public String type = "invite_be_refused";

    /**
     * 游戏类型
     */
    public String game_type;

    /**
     * 对方用户信息
     */
    public MiniGameUser target_user;

    /**
     * 对方用户ID
     */
    public String target_user_id;

    /**
     * 邀请者自己的ID
     */
    public String invite_user_id;

}
