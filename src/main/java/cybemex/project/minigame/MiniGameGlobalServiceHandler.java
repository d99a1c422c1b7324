/*
 * Receives global-service messages for the mini game and answers them with toasts or
 * RxHelper.cancel calls. It also forwards MiniGameSendMsgToGlobalEvent events from the rest of the
 * app to the global service. isCareType picks which message types this handler claims, and
 * handleMessage then dispatches on the event name.
 */
package cybemex.project.minigame;

import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.JsonUtils;

import com.garteria.MainThreadUtils;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.R;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.BaseGlobalServiceHandler;
import cybemex.project.common.IGlobalService;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.minigame.event.MiniGameSendMsgToGlobalEvent;
import cybemex.project.minigame.model.GlobalSocketJoinRoom;
import cybemex.project.minigame.model.MiniGameInviteBeRefused;
import cybemex.project.minigame.model.MiniGameRoomDestroy;

/**
 * 游戏 GlobalService 代理
 */

public class MiniGameGlobalServiceHandler extends BaseGlobalServiceHandler {

    private static final String TAG = "MiniGameServiceHandler";


    /**
     * Each event is sent with its type and payload unchanged; when the inherited global service is
     * null the event is dropped.
     */
    private void initListener() {
        RxHelper.create(this, MiniGameSendMsgToGlobalEvent.class).setCallback((event) -> {
            if (mGlobalService != null) {
                mGlobalService.sendMessage(event.type, event.payload);
            }
        }).execute();
    }

    /**
     * super runs first so mGlobalService is set before the subscription can use it.
     */
    public MiniGameGlobalServiceHandler(IGlobalService globalService) {
        super(globalService);
        initListener();
    }

    @Override
    public boolean isCareType(String type) {
        // Claims exactly two types: play_mini_game_server and play_mini_game.
        return TextUtils.equals(type, "play_mini_game_server") || TextUtils.equals(type, "play_mini_game");
    }

    @Override
    public void handleMessage(String event, String payload) {
        Log.i(TAG, "handleMessage: " + event + ", payload " + payload);
        // Ignored while the user is already gaming; otherwise the payload is parsed and handed to
        // RxHelper.cancel. This branch has no try, so malformed JSON here propagates to the
        // caller.
        if (TextUtils.equals(event, "join_room")) {
            if (!GlobalUserState.getGlobalState().isGaming()) {
                GlobalSocketJoinRoom globalSocketJoinRoom = JsonUtils.getGson().fromJson(payload, GlobalSocketJoinRoom.class);
                RxHelper.cancel(globalSocketJoinRoom);
            }
        } else if (TextUtils.equals(event, "invite_be_refused")) {
            try {
                MiniGameInviteBeRefused refused = JsonUtils.getGson().fromJson(payload, MiniGameInviteBeRefused.class);
                // The text is built on the calling thread and only the toast is posted to the main
                // thread; a payload without target_user throws here and is caught, so no toast
                // appears.
                String message = MessageUtils.getString(R.string.mini_game_sytarex_be_refused, refused.target_user.name);
                MainThreadUtils.post(() -> ToastUtils.showLong(message));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (TextUtils.equals(event, "invite_is_vaild")) {
            MainThreadUtils.post(() -> ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_sytarex_vaild)));
        } else if (TextUtils.equals(event, "invited_success")) {
            MainThreadUtils.post(() -> ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_sytarex_success)));
        } else if (TextUtils.equals(event, "mg_wt_st")) {
            try {
                MiniGameRoomDestroy miniGameRoomDestroy = JsonUtils.getGson().fromJson(payload, MiniGameRoomDestroy.class);
                RxHelper.cancel(miniGameRoomDestroy);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        RxHelper.register(this);
    }
}
