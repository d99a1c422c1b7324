/*
 * Runs the seats and message list of a voice room screen. It builds up to 17 chair objects from
 * layout ids found by reflection, wires the title, friend-request and name-click events, and turns
 * each parsed socket message into chair and list updates. Handlers look users up in the room data
 * source, change the matching RoomChair (chair 0 is where handleChangeRoomOwner seats the owner),
 * and most refresh the message adapter with the message id. The undercover word game reuses the
 * same chairs for ready, speech, vote and death states, and a restore message rebuilds the chairs
 * from a snapshot. The constructor must run before any handler, and destroy nulls the list,
 * adapter and chair map, so no handler may run after it.
 */
package cybemex.project.voice.component;

import android.content.Context;
import android.graphics.PointF;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.datasource.GlobalUserState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.LockResult;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEventOver;
import cybemex.project.common.model.SystemMessageItem;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.model.WereWolfGiftRebate;
import cybemex.project.voice.adapter.MessageAdapter;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.dialog.VoiceClickMsgDialog;
import cybemex.project.voice.dialog.VoiceFreeStyleDialog;
import cybemex.project.voice.dialog.VoiceFriendDialog;
import cybemex.project.voice.dialog.VoiceSystemDialog;
import cybemex.project.voice.dialog.VoiceVictoryOrFailureDialog;
import cybemex.project.voice.element.RoomChair;
import cybemex.project.voice.element.VoiceChair;
import cybemex.project.voice.handler.AbstractSocketMessageHandler;
import cybemex.project.voice.handler.VoiceMessageBean;
import cybemex.project.voice.handler.VoiceServerMessageHandler;
import cybemex.project.voice.manager.SmallGameManager;
import cybemex.project.voice.manager.VoiceEmotionManager;
import cybemex.project.voice.manager.VoiceRoomManager;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;
import cybemex.project.voice.model.VoiceAddFriendBean;
import cybemex.project.voice.model.VoiceSAFBean;
import cybemex.project.voice.model.VoiceSimpleUserBean;
import cybemex.project.voice.model.VoiceSpyBeforeVote;
import cybemex.project.voice.model.VoiceSpyGameDeathInfo;
import cybemex.project.voice.model.VoiceSpyGameOverBean;
import cybemex.project.voice.model.VoiceSpySpeech;
import cybemex.project.voice.model.VoiceSpyVoteResult;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.utils.TransferClassHelper;

import org.json.JSONObject;

/**
 * Serves both as the room's socket message handler, through the overridden handle methods, and as
 * the view component the rest of the screen calls for titles, members and lifecycle.
 */
public class VoiceMainView extends AbstractSocketMessageHandler implements VoiceMainViewComponent {

    private static final String TAG = "VoiceMainView";

    private Context mContext;
    private VoiceMainViewUI voiceMainViewUI;
    /**
     * Maps seat index to chair, filled for keys 0 to 16 by initChairs. Loops that run i from 0 to
     * size() - 1 depend on these keys being contiguous from 0. destroyChairs sets the map to null.
     */
    private SparseArray<RoomChair> voiceChairs = new SparseArray<>();

    /**
     * This list is shared with the adapter built in initData. destroy clears it and sets it to
     * null.
     */
    private List<SystemMessageItem> messageList;
    private MessageAdapter adapter;
    /**
     * Holds the latest system dialog opened by handleSystemMsg so that destroyDialog can dismiss
     * it if it is still showing.
     */
    private VoiceSystemDialog msgDialog;
    /**
     * Holds the last title type, set by saveTitle and by handleUpdateTitle. The save-title
     * listener sends it again with the new title, and the value "undercover" switches the chairs
     * into game mode.
     */
    private String type;

    /**
     * 处理pre的Handler
     */
    private AbstractSocketMessageHandler preHandler = new AbstractSocketMessageHandler() {
        // Clears the chair at a seated position when a pre down-seat arrives. The leave itself is
        // then shown by handleDownSeat, which changes no chair.
        @Override
        public void handlePreDownSeat(int position) {
            if (PositionHelper.isUpSeat(position)) {
                RoomChair roomChair = voiceChairs.get(position);
                if (roomChair != null) {
                    // Passes -101, the same code that handleLeave and handleUpSeat use when a
                    // chair is vacated. handleKickOut and handleChangeRoomOwner pass -1 instead.
                    roomChair.downSeat(-101);
                }
            }
        }

        @Override
        public void destroy() {

        }
    };

    /**
     * The UI wrapper is created before init, because initChairs and initData both look up views
     * through it.
     */
    public VoiceMainView(Context context, ViewGroup mContainer) {
        this.mContext = context;
        this.voiceMainViewUI = new VoiceMainViewUI(context, mContainer);
        init();
    }

    /**
     * The chairs and the adapter are built before preHandler is registered, so a pre down-seat
     * cannot reach an empty chair map.
     */
    private void init() {
        initChairs();
        initUIEvent();
        initData();
        VoiceServerMessageHandler.getInstance().registerPreHandler(preHandler);
    }

    private void initChairs() {
        // The bound is inclusive, so it covers seats 0 to 16, which is 17 chairs, whatever the
        // configured maximum is.
        for (int i = 0; i <= 16; i++) {
            try {
                //反射获取chair Id
                Field field = R.id.class.getField("voice_member" + i);
                int chairId = field.getInt(null);
                Logger.d(TAG, "" + chairId);

                ViewGroup helper = voiceMainViewUI.findChairUIById(chairId);

                voiceChairs.put(i, new VoiceChair(helper, i));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    private void initUIEvent() {
        // The clicked view is cast to the title EditText. The title is trimmed and must be at
        // least 4 characters long, so "  abc " becomes "abc" of length 3 and only shows the length
        // toast.
        voiceMainViewUI.setOnSaveTitleClickedListener((view) -> {
            String word = ((EditText) view).getText().toString().trim();
            if (!TextUtils.isEmpty(word) && word.length() >= 4) {
                // Sends the title with the current type field, then closes the edit UI. A rejected
                // title leaves the UI open.
                saveTitle(word, type);
                hideChangeTitleUI();
            } else {
                ToastUtils.showLong(MessageUtils.getString(R.string.str_tip_title_length));
            }
        });

        // Friend requests raised elsewhere in the screen go out over the socket with the target's
        // current position from the data source.
        RxHelper.create(this, ViewEvent.RequestAddFriendEvent.class)
                .setCallback((event) -> {
                    // The request needs the user's seat, so none is sent for a user who has left.
                    EnterRoomResult.EnterRoomUserItem item = findUserById(event.getToUserId());
                    if (item != null) {
                        RoomSocketEngineHelper.sendRequestFriendInGame(event.getToUserId(), item.position);
                    }
                }).execute();

        //处理Resume事件
        RxHelper.create(this, VoiceEvents.ResumeEvent.class)
                .setCallback((event) -> {
                    voiceMainViewUI.onResume();
                }).execute();
    }

    /**
     * Creates the message list and binds it to the adapter and the list view. Later handlers only
     * pass message ids to refreshMessageList.
     */
    private void initData() {
        messageList = new ArrayList<>();
        adapter = new MessageAdapter(mContext, voiceMainViewUI.getListMsg(), messageList);
        adapter.setOnNameClickListener((userId) -> {
            // A name click opens the management dialog only when the local user is the master and
            // the clicked user is someone else. All other clicks are only logged.
            if (PositionHelper.isMaster() && !PositionHelper.isSelf(userId)) {
                EnterRoomResult.EnterRoomUserItem target = findUserById(userId);
                if (target != null) {
                    new VoiceClickMsgDialog(mContext, target).show();
                } else {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
                }
            } else {
                Logger.d(TAG, "useless click!");
            }
        });
        voiceMainViewUI.getListMsg().setAdapter(adapter);
    }

    /**
     * Paints the current data-source state on the chairs: locks first, then seated users, then the
     * like count. Only positions that PositionHelper.isUpSeat accepts touch a chair.
     */
    @Override
    public void displayData() {
        List<Integer> chairs = VoiceRoomDataSourceManager.getInstance().getLockedSeatList();
        if (chairs != null) {
            for (Integer chair : chairs) {
                if (PositionHelper.isUpSeat(chair)) {
                    voiceChairs.get(chair).lockSeat();
                }
            }
        }
        List<EnterRoomResult.EnterRoomUserItem> users = VoiceRoomDataSourceManager.getInstance().getOnLineUsers();
        if (users != null) {
            for (EnterRoomResult.EnterRoomUserItem user : users) {
                if (PositionHelper.isUpSeat(user.position)) {
                    voiceChairs.get(user.position).upSeat(user);
                }
            }
        }
        initLikeCount(VoiceRoomDataSourceManager.getInstance().getLikeCount());
    }

    @Override
    public void initLikeCount(int data) {
        voiceMainViewUI.initLikeCount(data);
    }

    /**
     * Applies the enter-room snapshot. Locked positions and users above the configured maximum
     * chair number are skipped, because that maximum can be lower than the 16 seats built by
     * initChairs.
     */
    @Override
    public void initMembers(EnterRoomResult.EnterRoomMessage data) {
        //显示数据
        for (Integer key : data.locked_positions) {
            if (key > VoiceRoomConfig.getMaxChairNumber()) {
                continue;
            }
            voiceChairs.get(key).lockSeat();
        }
        for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> entry : data.users.entrySet()) {
            EnterRoomResult.EnterRoomUserItem user = entry.getValue();
            if (user != null && user.position <= VoiceRoomConfig.getMaxChairNumber()) {
                RoomChair roomChair = voiceChairs.get(user.position);
                if (roomChair != null) {
                    roomChair.upSeat(user);
                }
            }
        }
        voiceMainViewUI.showMasterUI();
    }

    @Override
    public void showChangeTitleUI(String message, String type) {
        voiceMainViewUI.showChangeTitleUI(message, type);
    }

    @Override
    public void hideChangeTitleUI() {
        voiceMainViewUI.hideChangeTitleUI();
    }

    @Override
    public void updateMasterUI() {
        voiceMainViewUI.showMasterUI();
    }

    @Override
    public void saveTitle(String title, String saveType) {
        type = saveType;
        RoomSocketEngineHelper.sendUpdateTitle(title, type);
    }

    @Override
    public void updateSocketState(boolean isCon) {
        // Adds one of two fixed message ids to the list, depending on whether the socket is
        // connected.
        if (isCon) {
            adapter.refreshMessageList(100011L);
        } else {
            adapter.refreshMessageList(100012L);
        }
    }

    @Override
    public void setOnChangeTitleClickedListener(View.OnClickListener dynamicListener) {
        voiceMainViewUI.setOnChangeTitleClickedListener(dynamicListener);
    }

    @Override
    public List<EnterRoomResult.EnterRoomUserItem> getOnLineMembers() {
        return VoiceRoomDataSourceManager.getInstance().getOnLineUsers();
    }

    /**
     * Unregisters preHandler first, so no pre down-seat reaches the chairs that are destroyed and
     * nulled below. After this the adapter, list and chair map are all null.
     */
    @Override
    public void destroy() {
        VoiceServerMessageHandler.getInstance().unRegisterPreHandler(preHandler);
        RxHelper.register(this);
        voiceMainViewUI.destroy();
        messageList.clear();
        messageList = null;
        adapter.destroy();
        adapter = null;
        destroyChairs();
        destroyDialog();
        SmallGameManager.getInstance().destroy();
    }

    private void destroyChairs() {
        // Destroys each chair from 0 up to the configured maximum, then empties the map and sets
        // it to null.
        for (int i = 0; i <= VoiceRoomConfig.getMaxChairNumber(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.destroy();
            }
        }
        voiceChairs.clear();
        voiceChairs = null;
    }

    /**
     * Dismisses only the dialogs that are still showing. Both fields may be null when no such
     * message has arrived.
     */
    private void destroyDialog() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        if (freeStyleDialog != null && freeStyleDialog.isShowing()) {
            freeStyleDialog.dismiss();
        }
    }

    //*************** handle Socket event ******************

    @Override
    public void handleServerResponseEvent(ServerResponseEventOver event) {
        // Server responses and events are handed to the inherited dispatch helpers, which call the
        // typed handle methods below.
        handleResponseEvent(event);
    }

    @Override
    public void handleServerEvent(ServerMessageEventOver event) {
        Logger.d(TAG, "event:" + event);
        handleMessageEvent(event);
    }

    @Override
    public void handleJoin(VoiceMessageBean messageBean) {
        // The payload is parsed with Gson and converted to the same user item type the data source
        // holds, so upSeat receives the same kind of object as displayData.
        ServerMessageEnterResult enterResult = JsonUtils.getGson().fromJson(messageBean.payload.toString(), ServerMessageEnterResult.class);
        EnterRoomResult.EnterRoomUserItem user = TransferClassHelper.EnterResult2EnterRoomUser(enterResult);
        Logger.d("test", "key:" + messageBean.msg_id);
        adapter.refreshMessageList(messageBean.msg_id);
        // The join is always added to the message list, but the user is seated only when their
        // position is within the configured chair count.
        if (user.position <= VoiceRoomConfig.getMaxChairNumber()) {
            voiceChairs.get(user.position).upSeat(user);
        }
        voiceMainViewUI.showMasterUI();
        // A MemberChangedEvent is passed to RxHelper.cancel after each change to the seats: join,
        // leave, up-seat, down-seat and kick-out.
        RxHelper.cancel(new VoiceEvents.MemberChangedEvent());
    }

    @Override
    public void handleLeave(VoiceMessageBean messageBean) {
        // Adds the leave to the list, then vacates the chair with code -101 if the position is
        // within the configured range.
        int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);
        adapter.refreshMessageList(messageBean.msg_id);
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            voiceChairs.get(position).downSeat(-101);
        }
        RxHelper.cancel(new VoiceEvents.MemberChangedEvent());
    }

    @Override
    public void handleLocked(VoiceMessageBean messageBean) {
        //清空锁座
        for (int i = 0; i <= VoiceRoomConfig.getMaxChairNumber(); i++) {
            voiceChairs.get(i).unLockSeat();
        }
        LockResult lockResult = JsonUtils.getGson().fromJson(messageBean.payload.toString(), LockResult.class);
        for (Integer key : lockResult.locked_positions) {
            if (key > VoiceRoomConfig.getMaxChairNumber()) {
                continue;
            }
            voiceChairs.get(key).lockSeat();
        }
    }

    /**
     * A forced seat move carries the same user_id and dest_position payload, so it uses the normal
     * up-seat path.
     */
    @Override
    public void handleForceSeat(VoiceMessageBean messageBean) {
        handleUpSeat(messageBean);
    }

    @Override
    public void handleUpSeat(VoiceMessageBean messageBean) {
        // Moves a known user: first the chair recorded for them in the data source is vacated,
        // then they are seated at dest_position. An unknown user_id changes nothing and refreshes
        // nothing.
        JSONObject object = messageBean.payload;
        String userId = object.optString("user_id");
        EnterRoomResult.EnterRoomUserItem user = findUserById(userId);
        if (user != null) {
            if (PositionHelper.isUpSeat(user.position)) {
                RoomChair roomChair = voiceChairs.get(user.position);
                if (roomChair != null) {
                    roomChair.downSeat(-101);
                }
            }
            // optInt returns 0 when dest_position is missing, and isUpSeat then decides whether
            // seat 0 is used. The list refreshes only when the destination chair exists.
            int desPosition = object.optInt("dest_position");
            if (PositionHelper.isUpSeat(desPosition)) {
                RoomChair roomChair = voiceChairs.get(desPosition);
                if (roomChair != null) {
                    roomChair.upSeat(user);
                    adapter.refreshMessageList(messageBean.msg_id);
                }
            }
            voiceMainViewUI.showMasterUI();
            RxHelper.cancel(new VoiceEvents.MemberChangedEvent());
        }
    }

    /**
     * Changes no chair. Clearing the chair for a down-seat happens in
     * preHandler.handlePreDownSeat.
     */
    @Override
    public void handleDownSeat(VoiceMessageBean messageBean) {
        adapter.refreshMessageList(messageBean.msg_id);
        voiceMainViewUI.showMasterUI();
        RxHelper.cancel(new VoiceEvents.MemberChangedEvent());
    }

    @Override
    public void handleSpeak(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        // A missing position becomes 0 through optInt, so chair 0 receives the speaking state.
        // Positions above the configured maximum are ignored.
        int position = payload.optInt("position");
        if (position > VoiceRoomConfig.getMaxChairNumber()) {
            return;
        }
        voiceChairs.get(position).speak();
    }

    @Override
    public void handleUnSpeak(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        if (position > VoiceRoomConfig.getMaxChairNumber()) {
            return;
        }
        voiceChairs.get(position).unSpeak();
    }

    @Override
    public void handleKickOut(VoiceMessageBean messageBean) {
        // Same flow as handleLeave, but the chair is vacated with code -1, and the master UI is
        // refreshed only when the seat was within range.
        int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);
        adapter.refreshMessageList(messageBean.msg_id);
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            voiceChairs.get(position).downSeat(-1);
            voiceMainViewUI.showMasterUI();
        }
        RxHelper.cancel(new VoiceEvents.MemberChangedEvent());
    }

    @Override
    public void handleChangeRoomOwner(VoiceMessageBean messageBean) {
        // Runs only on clients that are not the master. The new owner is found by position, their
        // old chair is vacated with -1, and then they are seated in chair 0.
        if (!PositionHelper.isMaster()) {
            int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);

            EnterRoomResult.EnterRoomUserItem owner = findUserByPosition(position);
            if (owner.position <= VoiceRoomConfig.getMaxChairNumber()) {
                voiceChairs.get(owner.position).downSeat(-1);
            }
            adapter.refreshMessageList(messageBean.msg_id);
            voiceChairs.get(0).upSeat(owner);

            voiceMainViewUI.showMasterUI();
        }
    }

    @Override
    public void handleChat(VoiceMessageBean messageBean) {
        // Chat is handled only when a user is found at the sender's position. A message with a
        // gift object goes to sendGift, which also refreshes the list.
        int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);
        EnterRoomResult.EnterRoomUserItem user = findUserByPosition(position);
        if (user != null) {
            //聊天
            JSONObject gift = messageBean.payload.optJSONObject("gift");
            if (gift != null) {
                sendGift(messageBean.msg_id, gift);
            } else {
                adapter.refreshMessageList(messageBean.msg_id);
            }
        }
    }

    @Override
    public void handleSystemMsg(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        // The message's own type, kept apart from the room title's type field. Types other than
        // toast, dialog and text are ignored.
        if (payload.has("type")) {
            String type = payload.optString("type");
            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "toast": {
                        RunnableFactory.createMsgToastRunnable(payload.optString("content")).run();
                    }
                    break;
                    case "dialog": {
                        String content = payload.optString("content");
                        // The display time comes from the payload through RoomSocketEngineHelper.
                        // Each dialog message replaces the msgDialog reference, so destroyDialog
                        // dismisses only the latest one.
                        int durTime = RoomSocketEngineHelper.getOptDurTime(payload);
                        msgDialog = new VoiceSystemDialog(mContext, content);
                        msgDialog.showDialog(durTime);
                    }
                    break;
                    case "text": {
                        adapter.refreshMessageList(messageBean.msg_id);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void handleDisconnect(VoiceMessageBean messageBean) {
        // A seated user who drops their connection gets status 10003 on their chair. handleConnect
        // undoes this with reConnected.
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        if (PositionHelper.isUpSeat(position)) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.updateStatus(10003);
            }
        }
    }

    @Override
    public void handleConnect(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        if (PositionHelper.isUpSeat(position)) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.reConnected();
            }
        }
    }

    /**
     * Keeps at most one free-mode request dialog. Each new request dismisses and drops the
     * previous one first.
     */
    private VoiceFreeStyleDialog freeStyleDialog;

    @Override
    public void handleRequestFreeMode(VoiceMessageBean messageBean) {
        if (freeStyleDialog != null) {
            if (freeStyleDialog.isShowing()) {
                freeStyleDialog.dismiss();
            }
            freeStyleDialog = null;
        }
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        // The duration arrives in milliseconds and integer division turns it into seconds, so
        // 15000 becomes 15 and 1500 becomes 1.
        int time = payload.optInt("duration") / 1000;
        //判断是不是自己
        if (PositionHelper.isSelfPosition(position)) {
            if (PositionHelper.isMaster(position)) {
                VoiceSocketHelper.acceptFreeMode();
            } else {
                freeStyleDialog = new VoiceFreeStyleDialog(mContext, time, position);
                freeStyleDialog.show();
            }
        }
    }

    @Override
    public void handleAcceptFreeMode(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        // Opens free style on the chair whether or not the user is known. The list entry is added
        // only when a user sits at that position.
        handleFreeStyle(position);
        EnterRoomResult.EnterRoomUserItem user = findUserByPosition(position);
        if (user != null) {
            adapter.refreshMessageList(messageBean.msg_id);
        }
    }

    @Override
    public void handleRejectFreeMode(VoiceMessageBean messageBean) {
        // Adds a list entry only when a user sits at the position. No chair changes.
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        EnterRoomResult.EnterRoomUserItem user = findUserByPosition(position);
        if (user != null) {
            adapter.refreshMessageList(messageBean.msg_id);
        }
    }

    @Override
    public void handleUpdateConfig(VoiceMessageBean messageBean) {
        // A config update only asks the UI to redraw its chair count.
        updateChairNumber();
    }

    @Override
    public void handlePurchasedResult(VoiceMessageBean messageBean) {
        if(!TextUtils.isEmpty(messageBean.message)) {
            ToastUtils.showLong(messageBean.message);
        }
    }

    @Override
    public void handleHandleOverCreatorResult(VoiceMessageBean voiceMessageBean) {
        // With no payload, the server message is shown if present. With both from and to present,
        // the sender sees the server message, the receiver sees a fixed string, and other users
        // see nothing. If either id is missing, the server message is shown.
        if(voiceMessageBean.payload == null) {
            if(!TextUtils.isEmpty(voiceMessageBean.message)) {
                ToastUtils.showLong(voiceMessageBean.message);
            }
        }else {
            String from = voiceMessageBean.payload.optString("from");
            String to = voiceMessageBean.payload.optString("to");
            if(TextUtils.isEmpty(from) || TextUtils.isEmpty(to)){
                if(!TextUtils.isEmpty(voiceMessageBean.message)) {
                    ToastUtils.showLong(voiceMessageBean.message);
                }
            } else {
                if(!TextUtils.isEmpty(from) && PositionHelper.isSelf(from)){
                    if(!TextUtils.isEmpty(voiceMessageBean.message)) {
                        ToastUtils.showLong(voiceMessageBean.message);
                    }
                }else if(!TextUtils.isEmpty(to) && PositionHelper.isSelf(to)){
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_be_deed));
                }
            }
        }
    }

    @Override
    public void handleRestoreRoom(VoiceMessageBean messageBean) {
        // Rebuilds the room in order: chair count, locks and seated members, the current speaker,
        // dead players, and then the like count. game_info may be null, and both game steps check
        // for that.
        RestoreResult restoreResult = JsonUtils.getGson().fromJson(messageBean.payload.toString(), RestoreResult.class);
        if (restoreResult.room_info != null) {
            Logger.d(TAG, "restore: " + restoreResult.room_info.toString());
            restoreConfig();
            restoreMembers(restoreResult.room_info);
            restoreSpeech(restoreResult.game_info);
            restoreDeath(restoreResult.game_info);
            voiceMainViewUI.initLikeCount(restoreResult.room_info.likeCount);
        }
    }

    private void restoreConfig() {
        updateChairNumber();
    }

    @Override
    public void handleUpdateTitle(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        // Overwrites the shared type field with the server's value. "undercover" shows ready
        // prompts on every chair and sets the status of chair 0 from the spy config, and any other
        // type clears all spy state from the chairs.
        type = payload.optString("type");
        adapter.refreshMessageList(messageBean.msg_id);
        if (TextUtils.equals("undercover", type)) {
            showChairReady();
            handleSpyStopConfig();
        } else {
            clearChairSpyInfo();
        }
    }

    @Override
    public void handleAddFriend(VoiceMessageBean messageBean) {
        // The friend request is read from the data source, not from this message. The dialog opens
        // only if that latest request has not been handled.
        VoiceAddFriendBean addFriendBean = VoiceRoomDataSourceManager.getInstance().getLatestAddFriendBean();
        if (!addFriendBean.isHandle) {
            new VoiceFriendDialog(mContext, addFriendBean.id).show();
        }
    }

    @Override
    public void handleLikeRoom(VoiceMessageBean messageBean) {
        // The count from the payload becomes the room's new like figure, the liker's chair plays
        // its like animation when in range, and the list entry is added only for a liker found by
        // the "userId" key.
        JSONObject payload = messageBean.payload;

        int count = payload.optInt("count");
        int position = RoomSocketEngineHelper.getPositionFromJSON(payload);
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.likeRoom();
            }
        }
        voiceMainViewUI.likeRoom(count);
        String likeId = messageBean.payload.optString("userId");
        EnterRoomResult.EnterRoomUserItem user = findUserById(likeId);
        if (user != null) {
            adapter.refreshMessageList(messageBean.msg_id);
        }
    }

    @Override
    public void handleChangeState(VoiceMessageBean messageBean) {
        String state = messageBean.payload.optString("state");
        int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);
        // "limit" mutes the seat, "free" opens free style, and an empty state clears both. Other
        // states change nothing.
        EnterRoomResult.EnterRoomUserItem user = findUserByPosition(position);
        // Only logs the user's stored state. The branch taken below depends on the payload state
        // alone.
        Logger.d(TAG, "uerState: " + (user == null ? null : user.state));
        if (TextUtils.equals("limit", state)) {
            handleBanMic(position);
            adapter.refreshMessageList(messageBean.msg_id);
        } else if (TextUtils.equals("free", state)) {
            handleFreeStyle(position);
            adapter.refreshMessageList(messageBean.msg_id);
        } else if(TextUtils.equals("", state) || TextUtils.isEmpty(state)) {
            handleUnBanMic(position);
            handleUnFreeStyle(position);
            adapter.refreshMessageList(messageBean.msg_id);
        }
    }

    /**
     * Each of the four seat helpers below ignores positions above the configured maximum and seats
     * without a chair.
     */
    private void handleBanMic(int position) {
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.banMic();
            }
        }
    }

    private void handleUnBanMic(int position){
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.openMic();
            }
        }
    }

    private void handleFreeStyle(int position) {
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.openFreeStyle();
            }
        }
    }

    private void handleUnFreeStyle(int position) {
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.closeFreeStyle();
            }
        }
    }

    @Override
    public void handleEmotion(VoiceMessageBean messageBean) {
        // Builds an emotion from the payload's mark, thumbnail and url. Any exception from
        // building or showing it is logged and not thrown, so a bad emotion does not stop message
        // handling.
        JSONObject payload = messageBean.payload;
        String mark = payload.optString("mark");
        String thumbnail = payload.optString("thumbnail");
        String url = payload.optString("url");
        int position = RoomSocketEngineHelper.getPositionFromJSON(payload);
        if (position <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair roomChair = voiceChairs.get(position);
            try {
                VoiceEmotionManager.Emotions.Emotion item = new VoiceEmotionManager.Emotions.Emotion(mark, thumbnail, url);
                roomChair.showEmotion(item);
            } catch (Exception e) {
                Logger.d("error", e.getMessage());
            }
        }
    }

    @Override
    public void handleSmallGame(VoiceMessageBean messageBean) {
        // Result fields are read from the nested "data" object, while mark and position come from
        // the outer payload. A payload without "data" is ignored.
        JSONObject payload = messageBean.payload.optJSONObject("data");
        if (payload != null) {
            int code = payload.optInt("code");
            String msg = payload.optString("msg");
            // These two codes only show the server's msg as a toast, and no game is shown.
            if (code == 1039) {
                ToastUtils.showLong(msg);
            } else if (code == 1020) {
                ToastUtils.showLong(msg);
            } else {
                String mark = messageBean.payload.optString("mark");
                int stayTime = payload.optInt("stay_time");
                int resId = payload.optInt("res");
                int position = messageBean.payload.optInt("position");
                EnterRoomResult.EnterRoomUserItem user = findUserByPosition(position);
                // The animation and sound play only for a known user on a chair within range, and
                // any exception there is logged. Only a "points" game adds a list entry.
                if (user != null) {
                    if (position <= VoiceRoomConfig.getMaxChairNumber()) {
                        SmallGameManager.SmallGame smallGame = new SmallGameManager.SmallGame(mark, resId, stayTime);
                        RoomChair roomChair = voiceChairs.get(position);
                        try {
                            roomChair.showGame(smallGame);
                            String sound = payload.optString("sound");
                            VoiceRoomManager.playSound(mContext, sound, stayTime);
                        } catch (Exception e) {
                            Logger.d("error", e.getMessage());
                        }
                    }

                    if (TextUtils.equals("points", mark)) {
                        adapter.refreshMessageList(messageBean.msg_id);
                    }
                }
            }
        }
    }

    @Override
    public void handleSpyStartConfig() {
        // Shows status 20001 on chair 0 to mark that the spy game is being configured.
        RoomChair roomChair = voiceChairs.get(0);
        if (roomChair != null) {
            roomChair.updateStatus(20001);
        }
    }

    @Override
    public void handleSpyUpdateConfig(VoiceMessageBean messageBean) {
        handleSpyStopConfig();
    }

    /**
     * After configuration, chair 0 shows status 20002 if the spy config is marked as configured,
     * and otherwise its status is hidden. handleSpyUpdateConfig and handleUpdateTitle reuse this.
     */
    @Override
    public void handleSpyStopConfig() {
        RoomChair roomChair = voiceChairs.get(0);
        if (roomChair != null) {
            if (VoiceRoomConfig.SpyConfig.isIsConfiged()) {
                roomChair.updateStatus(20002);
            } else {
                roomChair.hideStatus();
            }
        }
    }

    @Override
    public void handleSpyGamePrepare(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        // Ready and unready states are applied only to player seats that have a chair.
        if (PositionHelper.isPlayer(position)) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.updateStatus(10001);
            }
        }
    }

    @Override
    public void handleSpyGameUnPrepare(VoiceMessageBean messageBean) {
        JSONObject payload = messageBean.payload;
        int position = payload.optInt("position");
        if (PositionHelper.isPlayer(position)) {
            RoomChair roomChair = voiceChairs.get(position);
            if (roomChair != null) {
                roomChair.unPrepare();
            }
        }
    }

    @Override
    public void handleSpyGameStart(VoiceMessageBean messageBean) {
        // Acts only when the config reports a game in progress. It hides the title editor and
        // clears the ready and status marks on every chair, including chair 0.
        if (VoiceRoomConfig.isIsPlaying()) {
            voiceMainViewUI.hideChangeTitle();
            for (int i = 0; i < voiceChairs.size(); i++) {
                RoomChair roomChair = voiceChairs.get(i);
                if (roomChair != null) {
                    roomChair.hideReady();
                    roomChair.hideStatus();
                }
            }
        }
    }

    @Override
    public void handleSpyGameSpeech(VoiceMessageBean messageBean) {
        // Ends the speech marker on all seats first, so only one chair shows the turn. The
        // duration is in milliseconds, so 60000 gives a 60-second turn. Dead speakers get no turn.
        hideEndSpeech();
        VoiceSpySpeech spySpeech = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpySpeech.class);
        Logger.d(TAG, spySpeech.toString());
        if (!spySpeech.dead) {
            RoomChair roomChair = voiceChairs.get(spySpeech.position);
            if (roomChair != null) {
                roomChair.turns(spySpeech.duration / 1000);
            }
        }
    }

    @Override
    public void handleSpyGameEndSpeech(VoiceMessageBean messageBean) {
        VoiceSpySpeech spySpeech = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpySpeech.class);
        Logger.d(TAG, spySpeech.toString());
        if (!spySpeech.dead) {
            RoomChair roomChair = voiceChairs.get(spySpeech.position);
            if (roomChair != null) {
                roomChair.endSpeech();
            }
        }
    }

    @Override
    public void handleBeforeVote(VoiceMessageBean messageBean) {
        // Every chair of a living seat gets status 10002. The vote control appears only when the
        // local user is a player who is still in the game and the seat belongs to a player whose
        // user is not out.
        hideEndSpeech();
        VoiceSpyBeforeVote spyBeforeVote = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpyBeforeVote.class);
        if (spyBeforeVote.alives != null && spyBeforeVote.alives.size() > 0) {
            for (int alive : spyBeforeVote.alives) {
                RoomChair roomChair = voiceChairs.get(alive);
                if (roomChair != null) {
                    roomChair.updateStatus(10002);
                    if (PositionHelper.isPlayer() && !PersonalDataHolder.getPersonalData().isOut()) {
                        if (PositionHelper.isPlayer(alive)) {
                            EnterRoomResult.EnterRoomUserItem user = findUserByPosition(alive);
                            if (user != null && !user.isOut) {
                                roomChair.showVote(spyBeforeVote.duration);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Covers seats 1 to the configured maximum and leaves chair 0 alone.
     */
    private void hideEndSpeech() {
        for (int i = 1; i <= VoiceRoomConfig.getMaxChairNumber(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.endSpeech();
            }
        }
    }

    @Override
    public void handleSpyGameOver(VoiceMessageBean messageBean) {
        // Works out the civilian word from the first people role and the spy word from the first
        // undercover role. When the spy detail is empty, the spy word is whichever of the two game
        // words differs from the civilian word.
        VoiceSpyGameOverBean spyGameOverBean = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpyGameOverBean.class);
        String spyWord = "";
        final List<VoiceSpyGameOverBean.RoleInfo> undercover = spyGameOverBean.roles.undercover;
        final List<VoiceSpyGameOverBean.RoleInfo> people = spyGameOverBean.roles.people;
        String peopleWord = "";
        if (people != null && people.size() > 0) {
            VoiceSpyGameOverBean.RoleInfo peopleRole = people.get(0);
            peopleWord = peopleRole.detail;
        }
        if (undercover != null && undercover.size() > 0) {
            VoiceSpyGameOverBean.RoleInfo spyRole = undercover.get(0);
            if (spyRole != null) {
                spyWord = spyRole.detail;
            }
            if (TextUtils.isEmpty(spyWord)) {
                if (spyGameOverBean.words != null) {
                    // For example, with a civilian word of "apple" and game words "apple" and
                    // "pear", the first word matches, so the spy word becomes "pear".
                    if (TextUtils.equals(peopleWord, spyGameOverBean.words.first)) {
                        spyWord = spyGameOverBean.words.second;
                    } else {
                        spyWord = spyGameOverBean.words.first;
                    }
                }
            }
        }

        PersonalData personalData = PersonalDataHolder.getPersonalData();

        if (personalData != null) {

            boolean victory = false;
            boolean isSpy = false;
            boolean isWinner = false;

            if (spyGameOverBean.winners != null) {
                isWinner = spyGameOverBean.winners.contains(personalData.getSelfPosition());
            }

            String selfRole = personalData.getSelfRole();

            // A player with no stored role counts as a spy. Otherwise the role is a spy when it
            // equals spyWord, and stays false when it matches peopleWord or neither.
            if (TextUtils.isEmpty(selfRole) && PositionHelper.isPlayer()) {
                isSpy = true;
            } else if (TextUtils.equals(spyWord, selfRole)) {
                isSpy = true;
            } else if (TextUtils.equals(peopleWord, selfRole)) {
                isSpy = false;
            }

            String win_type = spyGameOverBean.win_type;
            // The master's result follows win_type: "undercover" is a loss, "people" is a win, and
            // any other value falls back to being in winners. Everyone else wins only when their
            // seat is listed in winners.
            if(PositionHelper.isMaster()){
                if (TextUtils.equals("undercover", win_type)) {
                    victory = false;
                } else if(TextUtils.equals("people", win_type)) {
                    victory = true;
                } else {
                    victory = isWinner;
                }
            }else{
                victory = isWinner;
            }

            try {
                // Builds both teams with the local user moved to the front of their own list.
                List<VoiceSimpleUserBean> spy = new ArrayList<>();
                for (VoiceSpyGameOverBean.RoleInfo role : spyGameOverBean.roles.undercover) {
                    EnterRoomResult.EnterRoomUserItem user = findUserByPosition(role.position);
                    if (PositionHelper.isSelf(user.id)) {
                        spy.add(0, new VoiceSimpleUserBean(user.id, user.name, user.avatar, user.position));
                    } else {
                        spy.add(new VoiceSimpleUserBean(user.id, user.name, user.avatar, user.position));
                    }
                }

                List<VoiceSimpleUserBean> people2 = new ArrayList<>();
                for (VoiceSpyGameOverBean.RoleInfo role : spyGameOverBean.roles.people) {
                    EnterRoomResult.EnterRoomUserItem user = findUserByPosition(role.position);
                    if (PositionHelper.isSelf(user.id)) {
                        people2.add(0, new VoiceSimpleUserBean(user.id, user.name, user.avatar, user.position));
                    } else {
                        people2.add(new VoiceSimpleUserBean(user.id, user.name, user.avatar, user.position));
                    }
                }

                VoiceSAFBean bean = new VoiceSAFBean();
                bean.isSpy = isSpy;
                bean.victory = victory;
                bean.spyWord = spyWord;
                bean.goodWord = peopleWord;
                // bean.first always holds the local user's own side, so the dialog shows that side
                // first.
                if (isSpy) {
                    bean.first = spy;   // 卧底数据
                    bean.second = people2; // 平民数据
                } else {
                    bean.first = people2; // 平民数据
                    bean.second = spy;   // 卧底数据
                }

                // Only players see the result dialog, and its confirm button just dismisses it.
                if (PositionHelper.isPlayer()) {
                    VoiceVictoryOrFailureDialog endDialog = new VoiceVictoryOrFailureDialog(mContext);
                    endDialog.setOnConfirmClickedListener((view) -> {
                        endDialog.dismiss();
                    });
                    endDialog.setData(bean);
                    endDialog.show();
                }
            } catch (Exception e) {
                Logger.d(TAG, "no user message!");
            }

            adapter.refreshMessageList(messageBean.msg_id);
            reOpenGame();
        }
    }

    /**
     * Prepares the room for another round: master UI refresh, then status reset and ready prompt
     * on seats 1 to size - 1. The master also asks the server for new system words.
     */
    private void reOpenGame() {
        voiceMainViewUI.showMasterUI();
        // 重置状态
        for (int i = 1; i < voiceChairs.size(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.resetStatus();
                roomChair.tipPrepare();
            }
        }
        if (PositionHelper.isMaster()) {
            VoiceSocketHelper.sendSpyGetSystemWords();
        }
    }

    @Override
    public void handleSpyGameVoteResult(VoiceMessageBean messageBean) {
        VoiceSpyVoteResult spyVoteResult = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpyVoteResult.class);
        Logger.d(TAG, spyVoteResult.toString());
        // Only "death" results are handled, and each one hides every vote control first.
        if (TextUtils.equals(spyVoteResult.type, "death")) {
            hideChairVote();
            // In vote_info, each key is a voted-for seat and its list holds the voters. For
            // example, {3: [1, 4]} clears chair 3 and then marks votes from seats 1 and 4.
            if (!spyVoteResult.finished) {
                // 没有结束则显示相关信息
                Set<Integer> values = spyVoteResult.vote_info.keySet();
                for (int key : values) {
                    if (PositionHelper.isPlayer(key)) {
                        RoomChair roomChair = voiceChairs.get(key);
                        if (roomChair != null) {
                            roomChair.clearVoteInfo();
                            for (int key2 : spyVoteResult.vote_info.get(key)) {
                                roomChair.beVote(key2);
                            }
                        }
                    }
                }
            } else {
                // When the vote has finished, vote marks and status are cleared on seats 1 to size
                // - 1, leaving chair 0 as it is.
                for (int i = 1; i < voiceChairs.size(); i++) {
                    RoomChair roomChair = voiceChairs.get(i);
                    if (roomChair != null) {
                        roomChair.clearVoteInfo();
                        roomChair.hideStatus();
                    }
                }

                if (spyVoteResult.positions != null && spyVoteResult.positions.size() > 0) {
                    StringBuilder selectedInfo = new StringBuilder();
                    Set<Integer> keys = spyVoteResult.vote_info.keySet();
                    for (Integer key : keys) {
                        List<Integer> toInfo = spyVoteResult.vote_info.get(key);
                        StringBuilder toInfoSb = new StringBuilder();
                        for (Integer info : toInfo) {
                            toInfoSb.append(info.intValue()).append("、");
                        }
                        if (key > 0) {
                            //给某人投票
                            selectedInfo.append(MessageUtils.getString(R.string.str_voice_vote_msg, toInfoSb.deleteCharAt(toInfoSb.length() - 1).toString(), key)).append("\n");
                        } else {
                            selectedInfo.append(MessageUtils.getString(R.string.str_voice_vote_msg_give_up_number, toInfoSb.deleteCharAt(toInfoSb.length() - 1).toString())).append("\n");
                        }
                    }
                    if (spyVoteResult.need_pk) {
                        if (spyVoteResult.positions != null && spyVoteResult.positions.size() >= 2) {
                            // 进入平票
                            Collections.sort(spyVoteResult.positions);
                            String pk;
                            if (spyVoteResult.positions.size() == 2) {
                                pk = Html.fromHtml(MessageUtils.getString(R.string.str_voice_vote_msg_pk_bold, spyVoteResult.positions.get(0), spyVoteResult.positions.get(1))).toString();
                            } else {
                                StringBuilder positionInfo = new StringBuilder();
                                for (int key : spyVoteResult.positions) {
                                    positionInfo.append(key).append("、");
                                }
                                positionInfo.deleteCharAt(positionInfo.length() - 1);
                                pk = Html.fromHtml(MessageUtils.getString(R.string.str_voice_vote_msg_pk_bold_more, positionInfo.toString())).toString();
                            }
                            selectedInfo.append(pk);
                        }
                    } else {
                        selectedInfo.deleteCharAt(selectedInfo.length() - 1);
                    }
                    adapter.refreshMessageList(messageBean.msg_id);
                } else {
                    adapter.refreshMessageList(messageBean.msg_id);
                }
            }
        }
    }

    @Override
    public void handleDeathInfo(VoiceMessageBean messageBean) {
        // Only the first death entry is applied: its killed seat is marked out if that seat is a
        // player seat.
        VoiceSpyGameDeathInfo spyGameDeathInfo = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpyGameDeathInfo.class);
        if (spyGameDeathInfo.death_info != null && spyGameDeathInfo.death_info.size() > 0 && spyGameDeathInfo.death_info.get(0) != null) {
            int position = spyGameDeathInfo.death_info.get(0).killed;
            if (PositionHelper.isPlayer(position)) {
                RoomChair roomChair = voiceChairs.get(position);
                if (roomChair != null) {
                    roomChair.out();
                }
            }
            adapter.refreshMessageList(messageBean.msg_id);
        }
    }

    /**
     * Hides vote controls on seats 1 to size - 1. Chair 0 never receives one in handleBeforeVote
     * unless it is a player seat.
     */
    private void hideChairVote() {
        for (int i = 1; i < voiceChairs.size(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.hideVote();
            }
        }
    }

    /**
     * Shows the ready prompt on every chair, chair 0 included, when the title switches to the
     * undercover game.
     */
    private void showChairReady() {
        for (int i = 0; i < voiceChairs.size(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.tipPrepare();
            }
        }
    }

    /**
     * Removes vote, status, vote-control and ready marks from every chair when the title leaves
     * the undercover game.
     */
    private void clearChairSpyInfo() {
        for (int i = 0; i < voiceChairs.size(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.clearVoteInfo();
                roomChair.hideStatus();
                roomChair.hideVote();
                roomChair.hideReady();
            }
        }
    }

    @Override
    public void handleGuessWordResult(VoiceMessageBean messageBean) {
        adapter.refreshMessageList(messageBean.msg_id);
    }

    /**
     * Every gift adds its list entry first. Card-type gifts stop there, while other gifts animate
     * between the sender's and receiver's seats and may trigger a rebate.
     */
    private void sendGift(Long key, JSONObject info) {
        String type = info.optString("type");
        adapter.refreshMessageList(key);
        if (GiftsSupervisor.IsCardByGiftType(type)) {
            return;
        }
        int from = info.optInt("from");
        int to = info.optInt("to");

        PointF start = null;
        PointF des = null;
        // Start and end points are set only when the receiver is within the chair range. A sender
        // beyond the range starts from the corner point that getGiftPosition returns, and a
        // receiver beyond the range leaves both points null, so the method returns.
        if (from <= VoiceRoomConfig.getMaxChairNumber() && to <= VoiceRoomConfig.getMaxChairNumber()) {
            start = getGiftPosition(from);
            des = getGiftPosition(to);
        }
        if (from > VoiceRoomConfig.getMaxChairNumber() && to <= VoiceRoomConfig.getMaxChairNumber()) {
            start = getGiftPosition(from);
            des = getGiftPosition(to);
        }
        if (start == null || des == null) {
            return;
        }

        int width = 0;
        int height = 0;
        // The animation is sized to the receiver's head. A receiver with no chair gets no
        // animation, and the rebate below then uses zero width and height.
        RoomChair targetChair = voiceChairs.get(to);

        if (targetChair != null) {
            width = targetChair.getHeadWidth();
            height = targetChair.getHeadHeight();
            // When the master sends or receives, and sender and receiver differ, the size switches
            // to chair 1's head, and the master's point is moved by half the size difference. For
            // example, a 120-pixel master head and a 90-pixel seat head give an offset of (120 -
            // 90) >> 1 = 15.
            if ((PositionHelper.isMaster(from) || PositionHelper.isMaster(to))
                    && from != to) {
                RoomChair masterChair = voiceChairs.get(0);
                int widthMaster = masterChair.getHeadWidth();
                int heightMaster = masterChair.getHeadHeight();
                RoomChair upChair = voiceChairs.get(1);
                width = upChair.getHeadWidth();
                height = upChair.getHeadHeight();
                int xOffSet = (widthMaster - width) >> 1;
                int yOffSet = (heightMaster - height) >> 1;
                if (PositionHelper.isMaster(from)) {
                    start.x += xOffSet;
                    start.y += yOffSet;
                } else {
                    des.x += xOffSet;
                    des.y += yOffSet;
                }
            }

            // Both animation points are lifted by half of 13 dp. At 3x density, 39 px >> 1 gives
            // 19 pixels.
            int offset = ScreenUtils.dpToPx(13.0F) >> 1;
            PointF animStart = new PointF(start.x, start.y - offset);
            PointF animDes = new PointF(des.x, des.y - offset);

            GiftsSupervisor.DispatchAnimEvent(mContext, "GIFT_FROM_TYPE_VOICE", type, animStart, animDes, 1, 1, width, height);
        }

        try {
            // A rebate is handled only for supported gift types that carry a "rebate" object. Its
            // value is shown as an animation for a seated receiver and then sent as a chat gift
            // message.
            if (GiftsSupervisor.SupportThisGiftType(type) && info.has("rebate")) {
                JSONObject param = info.optJSONObject("rebate");
                WereWolfGiftRebate giftRebate = JsonUtils.getGson().fromJson(param.toString(), WereWolfGiftRebate.class);
                if (giftRebate != null) {
                    String rel = Integer.toString(giftRebate.value);
                    if (!TextUtils.isEmpty(rel)) {

                        if (PositionHelper.isUpSeat(to)) {
                            Logger.d("gift-rebate", "to:" + to);
                            GiftsSupervisor.DispatchRebateAnimEvent(mContext, rel, new PointF(start.x, start.y), new PointF(des.x, des.y), 1, 1, width, height);
                        }

                        EnterRoomResult.EnterRoomUserItem user = findUserByPosition(to);

                        // 不是自己且不是游客 才进行消息发送
                        if (!TextUtils.equals(user.id, GlobalUserState.getGlobalState().getUserId()) && !Utils.checkUserIdIsTourist(user.id)) {
                            Logger.d("gift-rebate", "is not self and tourist");
                            LeanCloudChatHelper.sendGiftMessageIntoConversationAsync(type, user.id, user.name, user.avatar, user.sex, rel);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************ Restore Methods **********/
    //1.restore room
    private void restoreMembers(EnterRoomResult.EnterRoomMessage data) {
        resetChairs();
        restoreChairs(data);
    }

    //2.speech
    private void restoreSpeech(RestoreResult.RestoreRoleMessage gameInfo) {
        if (gameInfo != null) {
            Logger.d(TAG, "restore: " + gameInfo.toString());
            if (gameInfo.speech_info != null && gameInfo.speech_info.current != null) {
                int position = gameInfo.speech_info.current.position;
                int time = gameInfo.speech_info.duration / 1000;
                if (PositionHelper.isPlayer(position)) {
                    RoomChair roomChair = voiceChairs.get(position);
                    if (roomChair != null) {
                        roomChair.turns(time);
                    }
                }
            }
        }
    }

    //3.death
    private void restoreDeath(RestoreResult.RestoreRoleMessage gameInfo) {
        if (gameInfo != null) {
            if (gameInfo.death_info != null && gameInfo.death_info.size() > 0) {
                for (RestoreResult.GameInfoDeathInfo deathInfo : gameInfo.death_info) {
                    if (PositionHelper.isPlayer(deathInfo.position)) {
                        RoomChair roomChair = voiceChairs.get(deathInfo.position);
                        if (roomChair != null) {
                            roomChair.out();
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls reset on each chair from 0 to size - 1.
     */
    private void resetChairs() {
        for (int i = 0; i < voiceChairs.size(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            roomChair.reset();
        }
    }

    /**
     * Uses the same range filtering as initMembers, but does not refresh the master UI.
     */
    private void restoreChairs(EnterRoomResult.EnterRoomMessage data) {
        //显示数据
        for (Integer key : data.locked_positions) {
            if (key > VoiceRoomConfig.getMaxChairNumber()) {
                continue;
            }
            voiceChairs.get(key).lockSeat();
        }
        for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> entry : data.users.entrySet()) {
            EnterRoomResult.EnterRoomUserItem user = entry.getValue();
            if (user != null && user.position <= VoiceRoomConfig.getMaxChairNumber()) {
                voiceChairs.get(user.position).upSeat(user);
            }
        }
    }

    /**
     * Returns a chair's on-screen point, or null when the seat has no chair. A seat above the
     * maximum maps to the point (short side, long side) of the screen, for example (1080, 1920).
     */
    private PointF getGiftPosition(int seat) {
        PointF pointF;
        if (seat <= VoiceRoomConfig.getMaxChairNumber()) {
            RoomChair chair = voiceChairs.get(seat);
            pointF = chair != null ? chair.getPositionOnScreen() : null;
        } else {
            int shortSide = ScreenUtils.getShortSide();
            int longSide = ScreenUtils.getLongSide();
            pointF = new PointF(shortSide, longSide);
        }
        return pointF;
    }

    private void updateChairNumber() {
        voiceMainViewUI.updateChairNumber();
    }

    @Override
    public EnterRoomResult.EnterRoomUserItem findUserByPosition(int position) {
        return VoiceRoomDataSourceManager.getInstance().findUserByPosition(position);
    }

    @Override
    public EnterRoomResult.EnterRoomUserItem findUserById(String id) {
        return VoiceRoomDataSourceManager.getInstance().findUserById(id);
    }

    /**
     * Forwards resume to every chair from 0 to size - 1. The UI wrapper resumes through the
     * ResumeEvent instead.
     */
    @Override
    public void onResume() {
        for (int i = 0; i < voiceChairs.size(); i++) {
            RoomChair roomChair = voiceChairs.get(i);
            if (roomChair != null) {
                roomChair.onResume();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onReEnter() {
        // The adapter is null after destroy, so re-entry then restores nothing. Otherwise the
        // stored message list from the data source is reloaded into it.
        if (adapter != null) {
            adapter.restoreMessage(VoiceRoomDataSourceManager.getInstance().getMessageList());
        }
    }
}
