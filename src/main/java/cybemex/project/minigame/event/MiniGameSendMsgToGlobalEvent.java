/*
 * Carries a JSON payload string under a fixed outer type, so different inner messages share one
 * envelope.
 */
package cybemex.project.minigame.event;

import com.common.api.Keepable;

public class MiniGameSendMsgToGlobalEvent implements Keepable {

    public String type = "play_mini_game";// 发给global 低端点的时候，都使用这个协议名

    /**
     * Already-serialized JSON text, such as a Gson-encoded MiniGameInvite from
     * MiniGameInviteSender; the inner model's own type field travels inside it.
     */
    public String payload;

    public MiniGameSendMsgToGlobalEvent(String payload) {
        this.payload = payload;
    }
}
