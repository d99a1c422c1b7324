/*
 * Keeps the small-window view of an audio room in step with room socket traffic and tears the room
 * down from it. init registers this singleton as a UI handler with VoiceServerMessageHandler and
 * subscribes through RxHelper to a destroy-room event, restore_room server messages and reconnect
 * responses. Join, seat, kick, owner-change and restore messages all funnel into
 * notifyToUpdateHead, which either passes a NotifyDesTorySW event to RxHelper.cancel when the
 * current user is no longer in the room, or passes the master's avatar as a NotifySWChangeHead
 * event. destroyRoom leaves the room, clears gaming and small-window state and shuts down the
 * audio socket, whose callback drops the singleton.
 */
package cybemex.project.voice.manager;

import android.text.TextUtils;

import com.garteria.RxHelper;
import com.datasource.GlobalUserState;

import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.SmallWindowEvent;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.model.ServerResponseEvent;
import cybemex.project.common.union.UnifiedBridgeHelper;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.handler.AbstractSocketMessageHandler;
import cybemex.project.voice.handler.VoiceMessageBean;
import cybemex.project.voice.handler.VoiceServerMessageHandler;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;
import cybemex.project.voice.manager.socketmanager.VoiceRoomAudioSocketManager;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.utils.TransferClassHelper;

/**
 * 小窗模式
 */
public class SWStyleManager extends AbstractSocketMessageHandler {

    private static final String TAG = "SWStyleManager";

    /**
     * Created lazily by getInstance and set back to null by audioShutDownCallback, so a later room
     * gets a fresh instance.
     */
    private static SWStyleManager instance = null;

    public static SWStyleManager getInstance() {
        if (instance == null) {
            instance = new SWStyleManager();
        }
        return instance;
    }

    private SWStyleManager() {

    }

    /**
     * Order matters: leave the room, stop receiving room messages, reset the global flags and
     * dismiss the window, then shut the audio socket down last, since its callback finishes the
     * cleanup.
     */
    public void destroyRoom() {
        leaveRoom();
        VoiceServerMessageHandler.getInstance().unRegisterUIHandler(this);
        GlobalUserState.getGlobalState().setGaming(false);
        VoiceRoomConfig.setIsSmallWindowStyle(false);
        MainApplication.getInstance().getSmallWindowManager().dismiss();
        VoiceRoomAudioSocketManager.getInstance().ShutDown(() -> audioShutDownCallback());
    }

    /**
     * Notifies the bridge, sends a native leave request with no payload and reports the leave; it
     * changes no local state, which destroyRoom handles.
     */
    public void leaveRoom() {
        //离开房间
        UnifiedBridgeHelper.SendLeaveAudioRoomAction();
        RoomSocketEngineHelper.INSTANCE.nativeRequestMessage("leave", null, null, null);
        RoomSocketEngineHelper.userLeaveReportRN();
        ReportEventUtils.reportGameLeaveIsGaming();
    }

    /**
     * Must run before room messages are expected; every subscription is created with this instance
     * as owner, alongside the handler registration.
     */
    public void init() {
        VoiceServerMessageHandler.getInstance().registerUIHandler(this);
        RxHelper.create(this, SmallWindowEvent.DestroyRoomFromSwEvent.class)
                .setCallback(event -> destroyRoom()).execute();
        RxHelper.create(this, ServerMessageEvent.class)
                .setCallback(serverMessageEvent -> {
                    // Exceptions from conversion or handling are reported and printed rather than
                    // propagated into RxHelper.
                    try {
                        if (serverMessageEvent.isAudio()) {
                            // Only audio messages of type restore_room are handled here; they are
                            // converted to a VoiceMessageBean and routed to handleRestoreRoom.
                            if (TextUtils.equals(serverMessageEvent.type, "restore_room")) {
                                VoiceMessageBean messageBean = TransferClassHelper.ServerMessage2VoiceMessage(serverMessageEvent);
                                handleRestoreRoom(messageBean);
                            }
                        }

                    } catch (Exception e) {
                        ReportEventUtils.reportError(e);
                        e.printStackTrace();
                    }
                }).execute();
        RxHelper.create(this, ServerResponseEvent.class).setCallback(serverResponseMessage -> {
            try {
                if (serverResponseMessage.isAudio()) {
                    int code = serverResponseMessage.code;
                    // A reconnect response with code 1032 passes the same NotifyDesTorySW event as
                    // when the user has left; other codes and types are ignored.
                    if (TextUtils.equals(serverResponseMessage.type, "reconnect")
                            && code == 1032) {
                        RxHelper.cancel(new SmallWindowEvent.NotifyDesTorySW());
                    }
                }
            } catch (Exception e) {
                ReportEventUtils.reportError(e);
                e.printStackTrace();
            }

        }).execute();

    }

    /**
     * Runs when the audio socket shutdown completes: passes VoiceEngineReleasedEvent to
     * RxHelper.cancel, calls RxHelper.register with this instance and clears the singleton.
     */
    private void audioShutDownCallback() {
        RxHelper.cancel(new SmallWindowEvent.VoiceEngineReleasedEvent());
        RxHelper.register(this);
        instance = null;
    }

    /**
     * Each message handler below ignores the message body and recomputes the window head from
     * VoiceRoomDataSourceManager's current state.
     */
    @Override
    public void handleJoin(VoiceMessageBean msg) {
        notifyToUpdateHead();
    }

    @Override
    public void handleForceSeat(VoiceMessageBean msg) {
        notifyToUpdateHead();
    }

    @Override
    public void handleUpSeat(VoiceMessageBean msg) {
        notifyToUpdateHead();
    }

    @Override
    public void handleKickOut(VoiceMessageBean msg) {
        notifyToUpdateHead();
    }

    @Override
    public void handleChangeRoomOwner(VoiceMessageBean msg) {
        notifyToUpdateHead();
    }

    @Override
    public void handleRestoreRoom(VoiceMessageBean msg) {
        notifyToUpdateHead();
    }

    private void notifyToUpdateHead() {
        // Looked up by the global user id; null means the current user is not among the room's
        // users.
        EnterRoomResult.EnterRoomUserItem curItem = VoiceRoomDataSourceManager.getInstance().findUserById(GlobalUserState.getGlobalState().getUserId());
        //用户不在房间内, 小窗消失
        if (curItem == null) {
            RxHelper.cancel(new SmallWindowEvent.NotifyDesTorySW());
            return;
        }
        List<EnterRoomResult.EnterRoomUserItem> onLineUsers = VoiceRoomDataSourceManager.getInstance().getOnLineUsers();
        // The first non-null online user whose position is the master's supplies the avatar; if
        // none matches, nothing is passed and the window keeps its current head.
        for (EnterRoomResult.EnterRoomUserItem item : onLineUsers) {
            if (item != null) {
                if (PositionHelper.isMaster(item.position)) {
                    //刷新小窗口
                    SmallWindowEvent.NotifySWChangeHead changeHead = new SmallWindowEvent.NotifySWChangeHead();
                    changeHead.headImgUrl = item.avatar;
                    RxHelper.cancel(changeHead);
                    return;
                }
            }
        }


    }

    /**
     * Does nothing; teardown goes through destroyRoom and audioShutDownCallback instead.
     */
    @Override
    public void destroy() {

    }
}
