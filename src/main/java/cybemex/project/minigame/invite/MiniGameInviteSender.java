/*
 * Builds invite, accept and refuse messages for a mini game and hands each one to RxHelper.cancel
 * inside a MiniGameSendMsgToGlobalEvent. Each method fills a fresh model and serializes it with
 * the Gson instance from JsonUtils. It then wraps the JSON as the payload, so the model's own type
 * (invite, accept_invite or refuse_invite) sits inside the payload while the envelope type stays
 * play_mini_game.
 */
package cybemex.project.minigame.invite;

import cn.sytarex.support.JsonUtils;

import com.garteria.RxHelper;

import cybemex.project.minigame.event.MiniGameSendMsgToGlobalEvent;
import cybemex.project.minigame.model.MiniGameAcceptInvite;
import cybemex.project.minigame.model.MiniGameInvite;
import cybemex.project.minigame.model.MiniGameRefuseInvite;

public class MiniGameInviteSender {

    /**
     * 邀请小游戏
     */
    public static void sendInvite(String game_type, String target_user_id, long wait_timer) {
        MiniGameInvite miniGameInvite = new MiniGameInvite();
        miniGameInvite.game_type = game_type;
        miniGameInvite.target_user_id = target_user_id;
        miniGameInvite.wait_timer = wait_timer;
        // The payload is serialized here, so later changes to miniGameInvite cannot reach the
        // immutable JSON string.
        RxHelper.cancel(new MiniGameSendMsgToGlobalEvent(JsonUtils.getGson().toJson(miniGameInvite)));
    }

    /**
     * 接受小游戏邀请
     */
    public static void acceptInvite(String game_type, String invite_user_id) {
        MiniGameAcceptInvite miniGameAcceptInvite = new MiniGameAcceptInvite();
        miniGameAcceptInvite.game_type = game_type;
        miniGameAcceptInvite.invite_user_id = invite_user_id;
        // Same envelope as sendInvite; only the inner type and fields differ.
        RxHelper.cancel(new MiniGameSendMsgToGlobalEvent(JsonUtils.getGson().toJson(miniGameAcceptInvite)));
    }

    /**
     * 拒绝小游戏邀请
     */
    public static void refuseInvite(String game_type, String invite_user_id) {
        MiniGameRefuseInvite refuseInvite = new MiniGameRefuseInvite();
        refuseInvite.game_type = game_type;
        refuseInvite.invite_user_id = invite_user_id;
        RxHelper.cancel(new MiniGameSendMsgToGlobalEvent(JsonUtils.getGson().toJson(refuseInvite)));
    }

}
