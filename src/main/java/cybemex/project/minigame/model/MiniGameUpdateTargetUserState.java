/*
 * Status update for an invited user, holding the game type, a uuid, the target ID and an online
 * flag that defaults to false.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

/**
 * 更新被邀请者的状态
 */
public class MiniGameUpdateTargetUserState implements Keepable {
    public String type = "update_target_user_status";

    /**
     * 游戏类型
     */
    public String game_type;

    public String uuid;

    public boolean is_online = false;

    public String target_user_id;

}
