/*
 * Keeps the state of a voice room in step with the server's socket messages, as one shared
 * instance. Per-room collections (users, locked seats, chat messages, add-friend requests, like
 * count, audio config) live in a VoiceRoomDataSource that every IDataSourceOption method forwards
 * to. Room-wide settings go into static VoiceRoomConfig, and the local user's flags go into the
 * PersonalData held by PersonalDataHolder. After init, each handleXxx call parses a
 * VoiceMessageBean payload, updates the matching user item, copies the change to PersonalData when
 * that user is the local one, and often appends a SystemMessageItem keyed by the payload's msg_id.
 * A restore message rebuilds users, locks, personal data and game state in one pass, and destroy
 * drops the instance so the next getInstance starts from empty storage.
 */
package cybemex.project.voice.manager.datamanager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.R;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cybemex.project.MainApplication;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.SystemMessageItem;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.component.GameMember.MemberRecord;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.data.VoiceRoomDataSource;
import cybemex.project.voice.handler.AbstractSocketMessageHandler;
import cybemex.project.voice.handler.VoiceMessageBean;
import cybemex.project.voice.model.VoiceAddFriendBean;
import cybemex.project.voice.model.VoiceAssignedRole;
import cybemex.project.voice.model.VoiceRoomAudioConfigBean;
import cybemex.project.voice.model.VoiceRoomConfigBean;
import cybemex.project.voice.model.VoiceSpyConfigBean;
import cybemex.project.voice.model.VoiceSpyGameDeathInfo;
import cybemex.project.voice.model.VoiceSpyGameOverBean;
import cybemex.project.voice.model.VoiceSpyGuessWordResult;
import cybemex.project.voice.model.VoiceSpyStart;
import cybemex.project.voice.model.VoiceSpyVoteResult;
import cybemex.project.voice.model.VoiceToRoomBridgeBean;
import cybemex.project.voice.model.VoiceTopicBean;
import cybemex.project.voice.model.VoiceWords;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.utils.TransferClassHelper;

import org.json.JSONObject;

/**
 * Implements IDataSourceOption itself as well as delegating to one, so the handlers below call
 * addUser, findUserById and the rest through the same interface they forward to.
 */
public class VoiceRoomDataSourceManager extends AbstractSocketMessageHandler implements IDataSourceOption {
    /**
     * Backing store for all per-room collections. It is created once in the constructor and never
     * replaced, so every delegating method reaches the same VoiceRoomDataSource until destroy.
     */
    private IDataSourceOption dataSource;
    /**
     * Lazily created singleton; destroy sets it back to null so a later getInstance builds a new
     * manager.
     */
    private static VoiceRoomDataSourceManager instance;
    private static final String TAG = "VoiceRoomDataSourceManager";

    /**
     * Double-checked lazy creation. The first call runs the private constructor, which builds the
     * data source and registers the RoomEvent listener. A call after destroy builds a fresh
     * manager with empty room storage.
     */
    public static VoiceRoomDataSourceManager getInstance() {
        if (null == instance) {
            synchronized (VoiceRoomDataSourceManager.class) {
                if (null == instance) {
                    instance = new VoiceRoomDataSourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get a manager.
     */
    private VoiceRoomDataSourceManager() {
        dataSource = new VoiceRoomDataSource();

        initEventListener();
    }

    // 初始化数据源
    @Override
    public void init(EnterRoomResult result) {
        // initRoomInfo writes the like count into dataSource through setLikeCount, so dataSource
        // is initialised first.
        dataSource.init(result);
        // 初始化一些房间全局内容
        initRoomInfo(result.room);
    }

    public void init(Intent intent, VoiceToRoomBridgeBean mBeanData) {
        // The SW flag is stored before anything else because the check just below reads it back
        // from VoiceRoomConfig.
        VoiceRoomConfig.setIsComeInBySW(mBeanData.isFromSW);
        init(mBeanData.result);
        //only when not come in by sw
        if (!VoiceRoomConfig.isIsComeInBySW()) {
            // When the room was entered by SW, PersonalDataHolder and the global room id are left
            // as they were, and no new PersonalData is built from the Intent.
            initSelfData(intent, mBeanData);
        }
    }

    /**
     * Copies the entry snapshot into VoiceRoomConfig. room.config and room.config.room_info are
     * read without null checks, so both must be present. The undercover block and the background
     * are optional.
     */
    private void initRoomInfo(EnterRoomResult.EnterRoomMessage room) {
        //base info
        VoiceRoomConfig.setRoomId(room.room_id);
        VoiceRoomConfig.setRoomTitle(room.title);
        VoiceRoomConfig.setRoomType(room.child_type);
        VoiceRoomConfig.setPsw(room.password);
        VoiceRoomConfig.setIsPlaying(room.isPlaying);
        // The stored maximum is one less than active_count: an active_count of 9 stores 8.
        VoiceRoomConfig.setMaxChairNumber(room.config.active_count - 1);
        VoiceRoomConfig.SpyConfig.setCanInsertMic(room.config.can_cut_speaker);
        // Without an undercover block the spy configuring and configured flags keep their previous
        // values.
        if (null != room.config.undercover) {
            VoiceRoomConfig.SpyConfig.setIsConfiging(room.config.undercover.configing);
            VoiceRoomConfig.SpyConfig.setIsConfiged(room.config.undercover.configed);
        }
        if (room.config.room_info.background != null) {
            VoiceRoomConfig.setBackground(room.config.room_info.background.url);
        }
        setLikeCount(room.likeCount);
        //deed
        initDeedConfig(room);
    }

    /**
     * Owner and purchased flags are worked out only when the room supports deeds; otherwise both
     * are forced to false. The owner id is stored only in the supported branch, so otherwise the
     * owner id in VoiceRoomConfig keeps its old value.
     */
    private void initDeedConfig(EnterRoomResult.EnterRoomMessage room) {
        //deed
        VoiceRoomConfig.setIsSupportDeed(room.config.purchase_room);
        if (VoiceRoomConfig.isIsSupportDeed()) {
            //room info
            VoiceRoomConfig.setRoomOwnerId(room.config.room_info.owner_id);
            // Ownership is decided by comparing the owner id with the local user through
            // PositionHelper.isSelf.
            if (PositionHelper.isSelf(room.config.room_info.owner_id)) {
                VoiceRoomConfig.setIsOwnerRoom(true);
            } else {
                VoiceRoomConfig.setIsOwnerRoom(false);
            }
            // Only the exact owner_type "purchased" counts as purchased; any other value,
            // including null, gives false.
            if (TextUtils.equals(room.config.room_info.owner_type, "purchased")) {
                VoiceRoomConfig.setIsPurchased(true);
            } else {
                VoiceRoomConfig.setIsPurchased(false);
            }
        } else {
            VoiceRoomConfig.setIsOwnerRoom(false);
            VoiceRoomConfig.setIsPurchased(false);
        }
    }

    /**
     * Builds a new PersonalData from the Intent extras plus the room id and seat that the server
     * returned on entry. It replaces whatever PersonalDataHolder held before and also updates the
     * global current room id and game type.
     */
    private void initSelfData(Intent intent, VoiceToRoomBridgeBean mBeanData) {
        EnterRoomResult result = mBeanData.result;
        //global
        GlobalUserState.getGlobalState().setCurRoomId(result.room.room_id);
        GlobalUserState.getGlobalState().setCurGameType(IntentDataHelper.getGameType(intent));

        PersonalData data = new PersonalData();
        data.setUserExp(IntentDataHelper.getUserExp(intent));
        data.setUserName(IntentDataHelper.getUserName(intent));
        data.setUserId(IntentDataHelper.getUserID(intent));
        data.setImageUrl(IntentDataHelper.getUserAvater(intent));
        data.setGameType(IntentDataHelper.getGameType(intent));
        data.setToken(IntentDataHelper.getUserToken(intent));
        data.setUserSex(IntentDataHelper.getUserSex(intent));
        data.setRoomId(result.room.room_id);
        // result.position is the seat assigned by the server in the entry result, not a value read
        // from the Intent.
        data.setSelfPosition(result.position);
        PersonalDataHolder.setPersonalData(data);
    }

    /**
     * Subscribes this instance to VoiceEvents.RoomEvent through RxHelper; the callback body is
     * empty, so received events change no state here.
     */
    private void initEventListener() {
        RxHelper.create(this, VoiceEvents.RoomEvent.class)
                .setCallback(event -> {
                }).execute();

    }

    /**
     * The methods from here through clearAudioConfig forward unchanged to dataSource. Their
     * behaviour on duplicates, missing entries or null arguments is whatever VoiceRoomDataSource
     * does.
     */
    @Override
    public void setSync(boolean value) {
        dataSource.setSync(value);
    }

    @Override
    public void addUser(EnterRoomResult.EnterRoomUserItem item) {
        dataSource.addUser(item);
    }

    @Override
    public void addOnSeatUser(EnterRoomResult.EnterRoomUserItem item) {
        dataSource.addOnSeatUser(item);
    }

    @Override
    public void addDownSeatUser(EnterRoomResult.EnterRoomUserItem item) {
        dataSource.addDownSeatUser(item);
    }

    @Override
    public void removeUser(EnterRoomResult.EnterRoomUserItem item) {
        dataSource.removeUser(item);
    }

    @Override
    public void removeOnSeatUser(EnterRoomResult.EnterRoomUserItem item) {
        dataSource.removeOnSeatUser(item);
    }

    @Override
    public void removeDownSeatUser(EnterRoomResult.EnterRoomUserItem item) {
        dataSource.removeDownSeatUser(item);
    }

    @Override
    public void clearOnLineUsers() {
        dataSource.clearOnLineUsers();
    }

    @Override
    public List<EnterRoomResult.EnterRoomUserItem> getOnLineUsers() {
        return dataSource.getOnLineUsers();
    }

    @Override
    public List<EnterRoomResult.EnterRoomUserItem> getOnSeatUsers() {
        return dataSource.getOnSeatUsers();
    }

    @Override
    public List<EnterRoomResult.EnterRoomUserItem> getDownSeatUsers() {
        return dataSource.getDownSeatUsers();
    }

    @Override
    public void setLockedSeatList(List<Integer> list) {
        dataSource.setLockedSeatList(list);
    }

    @Override
    public List<Integer> getLockedSeatList() {
        return dataSource.getLockedSeatList();
    }

    @Override
    public void clearLockedSeatList() {
        dataSource.clearLockedSeatList();
    }

    @Override
    public void addLockedSeat(Integer integer) {
        dataSource.addLockedSeat(integer);
    }

    @Override
    public void removeLockedSeat(Integer integer) {
        dataSource.removeLockedSeat(integer);
    }

    /**
     * The handlers treat a null result from this lookup as an unknown user. They then log and
     * skip, and most of them post no message.
     */
    @Override
    public EnterRoomResult.EnterRoomUserItem findUserByPosition(int position) {
        return dataSource.findUserByPosition(position);
    }

    /**
     * Used where the payload names a user by id (up seat, down seat, like) instead of by seat.
     */
    @Override
    public EnterRoomResult.EnterRoomUserItem findUserById(String uid) {
        return dataSource.findUserById(uid);
    }

    /**
     * Messages are stored under the server's msg_id, which every handler passes straight from the
     * incoming bean.
     */
    @Override
    public void addMessage(Long msg_id, SystemMessageItem item) {
        dataSource.addMessage(msg_id, item);
    }

    @Override
    public Collection<SystemMessageItem> getMessageList() {
        return dataSource.getMessageList();
    }

    @Override
    public SystemMessageItem getLatestMessage(Long rewindTo) {
        return dataSource.getLatestMessage(rewindTo);
    }

    @Override
    public void addFriendDialog(VoiceAddFriendBean bean) {
        dataSource.addFriendDialog(bean);
    }

    @Override
    public void removeAddFriend(String uid) {
        dataSource.removeAddFriend(uid);
    }

    @Override
    public void markAddFriendHandled(String uid) {
        dataSource.markAddFriendHandled(uid);
    }

    @Override
    public VoiceAddFriendBean getLatestAddFriendBean() {
        return dataSource.getLatestAddFriendBean();
    }

    @Override
    public List<VoiceAddFriendBean> getAddFriendIdList() {
        return dataSource.getAddFriendIdList();
    }

    @Override
    public void clearAddFriendDialogList() {
        dataSource.clearAddFriendDialogList();
    }

    @Override
    public void setLikeCount(int likeCount) {
        dataSource.setLikeCount(likeCount);
    }

    @Override
    public int getLikeCount() {
        return dataSource.getLikeCount();
    }

    @Override
    public VoiceRoomAudioConfigBean getAudioConfig() {
        return dataSource.getAudioConfig();
    }

    @Override
    public void clearAudioConfig() {
        dataSource.clearAudioConfig();
    }

    @Override
    public void handleJoin(VoiceMessageBean bean) {
        // Gson turns the raw payload into a ServerMessageEnterResult, which TransferClassHelper
        // converts into the same item type the room list stores.
        ServerMessageEnterResult mUserResult =
                JsonUtils.getGson().fromJson(bean.payload.toString(), ServerMessageEnterResult.class);

        EnterRoomResult.EnterRoomUserItem mUserItem = TransferClassHelper.EnterResult2EnterRoomUser(mUserResult);

        // The local user is never added on a join echo. The join notice below is still posted for
        // every joiner, the local user included.
        if (!PositionHelper.isSelf(mUserItem.id)) {
            Logger.d(TAG, "add user");
            addUser(mUserItem);
        }

        // The notice uses the leave colour and str_comein formatted with the joiner's name from
        // the parsed payload, not from the converted item.
        addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_leave)
                , MessageUtils.getString(R.string.str_comein, mUserResult.user.name)));

    }

    @Override
    public void handleLeave(VoiceMessageBean bean) {
        // The leaving user is found by the seat read from the payload by RoomSocketEngineHelper.
        // The lookup has to come before removeUser because the notice needs item.name.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(RoomSocketEngineHelper.getPositionFromJSON(bean.payload));
        if (null != item) {
            removeUser(item);
            addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_leave), MessageUtils.getString(R.string.str_leave, item.name)));
        } else {
            Logger.d(TAG, "handleLeave: user is null");
        }
    }

    @Override
    public void handleForceSeat(VoiceMessageBean bean) {
        // A forced seat move updates state and posts a notice exactly as a voluntary up-seat does.
        handleUpSeat(bean);
    }

    @Override
    public void handleUpSeat(VoiceMessageBean bean) {
        // The user is found by user_id rather than by seat, because the seat is the value being
        // changed.
        EnterRoomResult.EnterRoomUserItem item = findUserById(bean.payload.optString("user_id"));
        if (null != item) {
            // optInt gives 0 when dest_position is missing, so such a payload moves the user to
            // position 0.
            int destPosition = bean.payload.optInt("dest_position");
            item.position = destPosition;
            PersonalData data = PersonalDataHolder.getPersonalData();
            // PersonalData is updated only for the local user, and only if the holder has one.
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setSelfPosition(item.position);
            }
            //重置禁言状态
            if (PositionHelper.isMaster(item.position) && item.isBanMic()) {
                item.state = "";
                if (null != data && item.position == data.getSelfPosition()) {
                    data.setBanMic(false);
                }
            }
            // The master seat gets the new-master text; any other seat gets the up-seat text with
            // destPosition as given, e.g. a move to 4 prints 4.
            if (PositionHelper.isMaster(destPosition)) {
                addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_up_down_seat), MessageUtils.getString(R.string.str_new_master, item.name)));
            } else {
                addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_up_down_seat), MessageUtils.getString(R.string.str_up_seat, item.name, destPosition)));
            }
        } else {
            Logger.d(TAG, "handleUpSeat: user is null");
        }
    }

    @Override
    public void handleDownSeat(VoiceMessageBean bean) {
        // Both fields are read up front. destPosition defaults to 0 when absent.
        String user_id = bean.payload.optString("user_id");
        int destPosition = bean.payload.optInt("dest_position");
        EnterRoomResult.EnterRoomUserItem item = findUserById(user_id);
        if (null != item) {
            // The notice is built before item.position is overwritten, so it names the seat the
            // user left rather than the destination.
            addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_up_down_seat), MessageUtils.getString(R.string.str_down_seat, item.name, item.position)));
            // Leaving a seat resets speaking, the ban/free state and readiness on the item. For
            // the local user the matching PersonalData flags, free style and ban included, are
            // reset too.
            item.position = destPosition;
            item.speaking = false;
            item.state = "";
            item.prepared = false;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setSelfPosition(destPosition);
                data.setSpeaking(false);
                data.setFreeStyle(false);
                data.setBanMic(false);
                data.setPrepared(false);
            }
        } else {
            Logger.d(TAG, "handleDownSeat: user is null");
        }
    }

    @Override
    public void handleSpeak(VoiceMessageBean bean) {
        // Speaking status is keyed by seat position. No chat message is posted for speak or
        // unspeak.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(bean.payload.optInt("position"));
        if (null != item) {
            item.speaking = true;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setSpeaking(true);
            }
        } else {
            Logger.d(TAG, "handleSpeak: user is null");
        }
    }

    @Override
    public void handleUnSpeak(VoiceMessageBean bean) {
        // Mirror of handleSpeak: it clears speaking on the item and, for the local user, on
        // PersonalData.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(bean.payload.optInt("position"));
        if (null != item) {
            item.speaking = false;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setSpeaking(false);
            }
        } else {
            Logger.d(TAG, "handleSpeak: user is null");
        }
    }

    @Override
    public void handleKickOut(VoiceMessageBean bean) {
        // A kick is handled like a leave: the user is removed and the same str_leave notice is
        // posted with the removed user's name.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(RoomSocketEngineHelper.getPositionFromJSON(bean.payload));
        if (null != item) {
            removeUser(item);
            addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_leave), MessageUtils.getString(R.string.str_leave, item.name)));
        } else {
            Logger.d(TAG, "handleKickOut: user is null");
        }
    }

    @Override
    public void handleChat(VoiceMessageBean bean) {
        // The seat is read through RoomSocketEngineHelper. optString gives "" when the message
        // text is missing.
        int position = RoomSocketEngineHelper.getPositionFromJSON(bean.payload);
        String message = bean.payload.optString("message");

        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(position);
        if (null != item) {
            // A user with no name falls back to the raw seat in brackets plus the str_num_uer
            // text, e.g. position 3 gives "[3]" followed by that text.
            String name = item.name != null ? item.name : "[" + item.position + "]" + MessageUtils.getString(R.string.str_num_uer);
            JSONObject gift = bean.payload.optJSONObject("gift");
            // A payload carrying a gift object becomes a gift message with the gift type;
            // otherwise it is a plain member message in white. Both factories receive position +
            // 1, so seat 0 is passed as 1.
            if (null != gift) {
                String type = gift.optString("type");
                SystemMessageItem mGiftMessageItem =
                        SystemMessageItem.createGiftMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_gift), position + 1, message, type, name);
                // The sender item is attached to the message, so the stored message refers to the
                // live room user.
                mGiftMessageItem.setUser(item);
                addMessage(bean.msg_id, mGiftMessageItem);
            } else {
                SystemMessageItem msg = SystemMessageItem.createMemberMessage(MainApplication.getInstance().getResources().getColor(android.R.color.white), position + 1, name, message);
                msg.setUser(item);
                addMessage(bean.msg_id, msg);
            }
        } else {
            Logger.d(TAG, "handleChat: user is null");
        }
    }

    @Override
    public void handleSystemMsg(VoiceMessageBean bean) {
        // The content is posted verbatim in the leave colour; a missing content field gives an
        // empty message.
        String content = bean.payload.optString("content");
        addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_leave), content));
    }

    @Override
    public void handleLocked(VoiceMessageBean bean) {
    }

    @Override
    public void handleRestoreRoom(VoiceMessageBean bean) {
        // Gson parses the whole restore payload; a null result leaves all state unchanged.
        RestoreResult result =
                JsonUtils.getGson().fromJson(bean.payload.toString(), RestoreResult.class);
        if (result != null) {
            //Config
            restoreConfig(result);
            // Game info is restored last because it marks dead players through findUserByPosition,
            // which needs the user list that restoreRoomInfo rebuilds.
            restoreRoomInfo(result.room_info);
            restoreGameInfo(result.game_info);
        }
    }

    /**
     * Reapplies room settings from a restore snapshot. Unlike initRoomInfo it also restores the
     * extra spy options and the word pair, and it computes the owner and purchase flags whatever
     * purchase_room says.
     */
    private void restoreConfig(RestoreResult result) {
        EnterRoomResult.EnterRoomMessage item = result.room_info;
        //base info
        VoiceRoomConfig.setRoomType(TextUtils.isEmpty(result.room_info.child_type) ? "" : result.room_info.child_type);
        //room info
        VoiceRoomConfig.setRoomTitle(item.title);
        VoiceRoomConfig.setPsw(item.password);
        // The background url is read inside try/catch, so a missing background or parent object is
        // only logged; the settings written above stay in place.
        try {
            VoiceRoomConfig.setBackground(item.config.room_info.background.url);
        } catch (Exception e) {
            Logger.d(TAG, "restoreConfig: " + e.getMessage());
        }
        VoiceRoomConfig.setIsPlaying(item.isPlaying);
        // Same rule as on entry: an active_count of 6 stores 5.
        VoiceRoomConfig.setMaxChairNumber(result.room_info.config.active_count - 1);
        // Here can_cut_speaker is applied only inside the undercover branch, together with the
        // more-spy, ghost and guess options.
        if (null != item.config.undercover) {
            VoiceRoomConfig.SpyConfig.setIsConfiging(item.config.undercover.configing);
            VoiceRoomConfig.SpyConfig.setIsConfiged(item.config.undercover.configed);
            VoiceRoomConfig.SpyConfig.setAddOneSpy(item.config.undercover.more_undercover);
            VoiceRoomConfig.SpyConfig.setSetSpyToGhost(item.config.undercover.has_ghost);
            VoiceRoomConfig.SpyConfig.setCanInsertMic(item.config.can_cut_speaker);
            VoiceRoomConfig.SpyConfig.setCanGuessWord(item.config.undercover.can_guess);
        }
        // The spy word pair is restored only when the snapshot has game words.
        if (null != result.game_info && null != result.game_info.words) {
            VoiceRoomConfig.SpyConfig.setFirst(result.game_info.words.first);
            VoiceRoomConfig.SpyConfig.setSecond(result.game_info.words.second);
        }
        //deed
        VoiceRoomConfig.setRoomOwnerId(result.room_info.config.room_info.owner_id);
        VoiceRoomConfig.setIsSupportDeed(result.room_info.config.purchase_room);
        // The owner and purchased flags follow the same tests as initDeedConfig, without its
        // purchase_room guard.
        if (PositionHelper.isSelf(result.room_info.config.room_info.owner_id)) {
            VoiceRoomConfig.setIsOwnerRoom(true);
        } else {
            VoiceRoomConfig.setIsOwnerRoom(false);
        }
        if (TextUtils.equals(result.room_info.config.room_info.owner_type, "purchased")) {
            VoiceRoomConfig.setIsPurchased(true);
        } else {
            VoiceRoomConfig.setIsPurchased(false);
        }

    }

    /**
     * Rebuilds the room from scratch in four steps: users, locked seats, the local user's data,
     * then the like count.
     */
    private void restoreRoomInfo(EnterRoomResult.EnterRoomMessage item) {
        //1.update user
        clearOnLineUsers();
        Set<Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem>> entrys = item.users.entrySet();
        for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> entry : entrys) {
            EnterRoomResult.EnterRoomUserItem user = entry.getValue();
            if (null != user) {
                addUser(user);
                Logger.d(TAG, user.toString());
            }
        }
        //2.update lock
        setLockedSeatList(item.locked_positions);
        //3.update personalData
        PersonalData data = PersonalDataHolder.getPersonalData();
        // PersonalData is touched only if the holder already has one. The local user is found by
        // the global user id, not by seat.
        if (null != data) {
            EnterRoomResult.EnterRoomUserItem user = findUserById(GlobalUserState.getGlobalState().getUserId());
            //重新获取座位时，也要更新下个人数据的其他信息
            if (null != user) {
                // When the local user is found, PersonalData is rebuilt from that room record, so
                // position, role flags and other fields all follow the snapshot.
                PersonalDataHolder.setPersonalData(TransferClassHelper.EnterRoomItem2PersonalData(user));
            } else {
                //self not found among room users
                data.setSelfPosition(10086);
            }
        }
        //4.like count
        setLikeCount(item.likeCount);
    }

    private void restoreGameInfo(RestoreResult.RestoreRoleMessage game_info) {
        // The role is copied to PersonalData whenever game info is present, even if the role is
        // null.
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data && null != game_info) {
            data.setSelfRole(game_info.role);
        }
        // Each listed death marks the user at that position as out, and the local user's
        // PersonalData too. Positions with no user are skipped.
        if (null != game_info && null != game_info.death_info && game_info.death_info.size() > 0) {
            for (RestoreResult.GameInfoDeathInfo deathInfo : game_info.death_info) {
                EnterRoomResult.EnterRoomUserItem item = findUserByPosition(deathInfo.position);
                if (null != item) {
                    item.isOut = true;
                    if (null != data && PositionHelper.isSelf(item.id)) {
                        data.setOut(true);
                    }
                }
            }
        }
    }

    @Override
    public void handleChangeRoomOwner(VoiceMessageBean bean) {
        // The new owner is found by the seat in the payload and then moved to position 0, both on
        // the item and, for the local user, in PersonalData.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(RoomSocketEngineHelper.getPositionFromJSON(bean.payload));
        if (null != item) {
            item.position = 0;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setSelfPosition(0);
            }
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setSelfPosition(0);
            }
            // Posts the same new-master text that handleUpSeat uses when someone takes the master
            // seat.
            addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_up_down_seat),
                    MessageUtils.getString(R.string.str_new_master, item.name)));
        } else {
            Logger.d(TAG, "handleChangeRoomOwner: user is null");
        }
    }

    @Override
    public void handleUpdateTitle(VoiceMessageBean bean) {
        // Title, room type and background are updated only when the payload parses. A missing
        // theme sets the background to "".
        VoiceTopicBean mTopicBean = JsonUtils.fromJson(bean.payload.toString(), VoiceTopicBean.class);
        if (null != mTopicBean) {
            VoiceRoomConfig.setRoomTitle(mTopicBean.title);
            VoiceRoomConfig.setRoomType(mTopicBean.type);
            VoiceRoomConfig.setBackground(mTopicBean.theme == null ? "" : mTopicBean.theme.background);
        }
        // The title-change notice is posted even when the payload did not parse.
        addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title),
                MessageUtils.getString(R.string.str_voice_change_title)));
    }

    @Override
    public void handleChangePassword(VoiceMessageBean bean) {
        // optString gives "" when password is absent, so such a message clears the stored
        // password.
        String psw = bean.payload.optString("password");
        VoiceRoomConfig.setPsw(psw);
        PersonalData data = PersonalDataHolder.getPersonalData();
        // PersonalData and the global state get the new password only when PersonalData exists;
        // VoiceRoomConfig is always updated.
        if (null != data) {
            data.setCurPassword(psw);
            GlobalUserState.getGlobalState().setPassword(psw);
        }
    }

    @Override
    public void handleAddFriend(VoiceMessageBean bean) {
        String user_id = bean.payload.optString("user_id");

        // The new entry is appended straight to the list returned by getAddFriendIdList rather
        // than through addFriendDialog.
        List<VoiceAddFriendBean> list = getAddFriendIdList();

        // 是否已经添加 同一个用户，可能有多次请求
        boolean hasAdd = hasAdded(user_id);
        // 没有添加过
        if (!hasAdd) {
            list.add(new VoiceAddFriendBean(user_id, false));
        }
    }

    @Override
    public void handleLikeRoom(VoiceMessageBean bean) {
        // This payload names the user under "userId", unlike the "user_id" key the seat handlers
        // read.
        String userId = bean.payload.optString("userId");
        // The displayed number is the payload seat plus one: seat 2 is shown as 3.
        int position = RoomSocketEngineHelper.getPositionFromJSON(bean.payload) + 1;
        EnterRoomResult.EnterRoomUserItem item = findUserById(userId);
        if (null != item) {
            String name = item.name != null ? item.name : "[" + item.position + "]" + MessageUtils.getString(R.string.str_num_uer);
            SystemMessageItem mSystemMessageItem =
                    SystemMessageItem.createMemberMessage(MainApplication.getInstance().getResources().getColor(android.R.color.white)
                            , position, name, MessageUtils.getString(R.string.str_voice_like));
            mSystemMessageItem.setUser(item);
            addMessage(bean.msg_id, mSystemMessageItem);
        } else {
            Logger.d(TAG, "handleLikeRoom: user is null");
        }
    }

    @Override
    public void handleChangeState(VoiceMessageBean bean) {
        // Dispatches on the new state: "limit" bans the mic, "free" grants free style, and an
        // empty state undoes whatever the item currently has. Any other value is ignored.
        String state = bean.payload.optString("state");
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(
                RoomSocketEngineHelper.getPositionFromJSON(bean.payload));
        if (null != item) {
            if (TextUtils.equals("limit", state)) {
                handleBanMic(bean.msg_id, item);
            } else if (TextUtils.equals("free", state)) {
                handleFreeStyle(bean.msg_id, item);
            } else if ((TextUtils.equals("", state) || TextUtils.isEmpty(state))) {
                // A user with no current state has nothing to undo, so no message is posted.
                if (TextUtils.isEmpty(item.state)) {
                    return;
                }
                if (TextUtils.equals("limit", item.state)) {
                    handleUnBanMic(bean.msg_id, item);
                } else if (TextUtils.equals("free", item.state)) {
                    handleUnFreeStyle(bean.msg_id, item);
                }
            }
        } else {
            Logger.d(TAG, "handleChangeState: user is null");
        }
    }

    /**
     * A ban also stops speaking at once. The notice shows the raw seat number with the name.
     */
    private void handleBanMic(Long msg_id, EnterRoomResult.EnterRoomUserItem item) {
        item.state = "limit";
        item.speaking = false;
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data && PositionHelper.isSelf(item.id)) {
            data.setBanMic(true);
            data.setSpeaking(false);
        }

        addMessage(msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title)
                , MessageUtils.getString(R.string.str_voice_ban_mic1, item.position, item.name)));

    }

    /**
     * Free style sets the user to speaking, on the item and in the local PersonalData.
     */
    private void handleFreeStyle(Long msg_id, EnterRoomResult.EnterRoomUserItem item) {
        item.state = "free";
        item.speaking = true;
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data && PositionHelper.isSelf(item.id)) {
            data.setFreeStyle(true);
            data.setSpeaking(true);
        }
        addMessage(msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title)
                , MessageUtils.getString(R.string.str_voice_free_style, item.position, item.name)));

    }

    /**
     * Lifting a ban clears only the state; the speaking flag is left as it was.
     */
    private void handleUnBanMic(Long msg_id, EnterRoomResult.EnterRoomUserItem item) {
        item.state = "";
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data && PositionHelper.isSelf(item.id)) {
            data.setBanMic(false);
        }
        addMessage(msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title)
                , MessageUtils.getString(R.string.str_voice_unban_mic1, item.position, item.name)));

    }

    /**
     * Ending free style clears both the state and the speaking flag.
     */
    private void handleUnFreeStyle(Long msg_id, EnterRoomResult.EnterRoomUserItem item) {
        item.state = "";
        item.speaking = false;
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data && PositionHelper.isSelf(item.id)) {
            data.setFreeStyle(false);
            data.setSpeaking(false);
        }
        addMessage(msg_id, SystemMessageItem.createSystemMessage(MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title)
                , MessageUtils.getString(R.string.str_voice_un_free_style, item.position, item.name)));
    }


    @Override
    public void handleEmotion(VoiceMessageBean bean) {
    }

    @Override
    public void handleSmallGame(VoiceMessageBean bean) {
        // Only payloads with a data object are processed.
        JSONObject data = bean.payload.optJSONObject("data");
        if (null != data) {
            int code = data.optInt("code");
            //小游戏状态码
            if (code == 1039 || code == 1020) {
                return;
            }

            // Only mark "points" produces a message. It carries the res value as the score and the
            // seat plus one, e.g. seat 0 with res 7 gives a score of 7 for number 1.
            String mark = bean.payload.optString("mark");
            int points = data.optInt("res");
            int pos = bean.payload.optInt("position");

            EnterRoomResult.EnterRoomUserItem item = findUserByPosition(pos);
            if (null != item) {
                String name = item.name != null ? item.name : "[" + item.position + "]" + MessageUtils.getString(R.string.str_num_uer);
                //得分
                if (TextUtils.equals("points", mark)) {
                    SystemMessageItem msg = SystemMessageItem.createScoreMessage(pos + 1, points, name);
                    msg.setUser(item);
                    addMessage(bean.msg_id, msg);
                }
            } else {
                Logger.d(TAG, "handleSmallGame: user is null");
            }
        }
    }

    @Override
    public void handleCardCheckResult(VoiceMessageBean bean) {
        //do nothing
    }

    //**********************************谁是卧底相关的socket************************************/
    //开始配置
    @Override
    public void handleSpyStartConfig() {
        // Start of spy configuration: configuring is set and configured cleared;
        // handleSpyStopConfig sets the reverse.
        VoiceRoomConfig.SpyConfig.setIsConfiging(true);
        VoiceRoomConfig.SpyConfig.setIsConfiged(false);
    }

    //获取词语
    @Override
    public void handleGetWords(VoiceMessageBean bean) {
        // Words received while configuring are dropped. Otherwise they are sent straight back with
        // the current spy options through VoiceSocketHelper and are not stored here.
        if (!VoiceRoomConfig.SpyConfig.isIsConfiging()) {
            VoiceWords mVoiceWords = JsonUtils.fromJson(bean.payload.toString(), VoiceWords.class);
            VoiceSocketHelper.sendSpySettingUpdate(
                    VoiceRoomConfig.SpyConfig.isAddOneSpy(),
                    VoiceRoomConfig.SpyConfig.isSetSpyToGhost(),
                    VoiceRoomConfig.SpyConfig.isCanInsertMic(),
                    VoiceRoomConfig.SpyConfig.isCanGuessWord(),
                    mVoiceWords.first,
                    mVoiceWords.second
            );
        }
    }


    //接收更新卧底配置
    @Override
    public void handleSpyUpdateConfig(VoiceMessageBean bean) {
        // Builds a new spy config from the payload. first and second default to "" when missing.
        VoiceSpyConfigBean mVoiceSpyConfigBean = new VoiceSpyConfigBean();
        mVoiceSpyConfigBean.first = bean.payload.optString("first");
        mVoiceSpyConfigBean.second = bean.payload.optString("second");
        // The config object is optional. The configuring flags change only when it contains an
        // undercover block.
        if (bean.payload.has("config")) {
            JSONObject config = bean.payload.optJSONObject("config");
            if (null != config) {
                VoiceRoomConfigBean model = JsonUtils.getGson().fromJson(config.toString(), VoiceRoomConfigBean.class);
                if (null != model) {
                    mVoiceSpyConfigBean.can_cut_speaker = model.can_cut_speaker;
                    if (null != model.undercover) {
                        mVoiceSpyConfigBean.can_guess = model.undercover.can_guess;
                        mVoiceSpyConfigBean.has_ghost = model.undercover.has_ghost;
                        mVoiceSpyConfigBean.more_undercover = model.undercover.more_undercover;
                        VoiceRoomConfig.SpyConfig.setIsConfiging(model.undercover.configing);
                        VoiceRoomConfig.SpyConfig.setIsConfiged(model.undercover.configed);
                    }
                }
            }
        }
        // The bean is stored even when no config arrived, so its option fields then keep the
        // bean's defaults.
        VoiceRoomConfig.SpyConfig.setSpyConfig(mVoiceSpyConfigBean);
    }

    //结束配置
    @Override
    public void handleSpyStopConfig() {
        VoiceRoomConfig.SpyConfig.setIsConfiging(false);
        VoiceRoomConfig.SpyConfig.setIsConfiged(true);
    }


    //准备
    @Override
    public void handleSpyGamePrepare(VoiceMessageBean bean) {
        // Readiness is keyed by seat and mirrored into PersonalData for the local user.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(bean.payload.optInt("position"));
        if (null != item) {
            item.prepared = true;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setPrepared(true);
            }
        } else {
            Logger.d(TAG, "handleSpyGamePrepare: user is null");
        }
    }

    //取消准备
    @Override
    public void handleSpyGameUnPrepare(VoiceMessageBean bean) {
        // Mirror of handleSpyGamePrepare: it clears readiness.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(bean.payload.optInt("position"));
        if (null != item) {
            item.prepared = false;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setPrepared(false);
            }
        } else {
            Logger.d(TAG, "handleSpyGameUnPrepare: user is null");
        }
    }

    //游戏开始
    @Override
    public void handleSpyGameStart(VoiceMessageBean bean) {
        try {
            // If parsing throws, the error is logged and neither the start data nor the playing
            // flag is set.
            VoiceSpyStart spyStart = JsonUtils.fromJson(bean.payload.toString(), VoiceSpyStart.class);
            VoiceRoomConfig.SpyConfig.setSpyStart(spyStart);

            VoiceRoomConfig.setIsPlaying(true);
        } catch (Exception e) {
            Logger.d(TAG, "handleSpyGameStart error:" + e.getMessage());
        }

    }

    //指派角色
    @Override
    public void handleAssignedRole(VoiceMessageBean bean) {
        // The role is stored only in the local PersonalData; no room user item is changed.
        VoiceAssignedRole mRole = JsonUtils.fromJson(bean.payload.toString(), VoiceAssignedRole.class);
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data) {
            data.setSelfRole(mRole.role);
        }
    }

    //演讲
    @Override
    public void handleSpyGameSpeech(VoiceMessageBean bean) {

    }


    //结束演讲
    @Override
    public void handleSpyGameEndSpeech(VoiceMessageBean bean) {
    }

    //投票前
    @Override
    public void handleBeforeVote(VoiceMessageBean bean) {

    }

    @Override
    public void handleSpyGameVoteResult(VoiceMessageBean bean) {
        // vote_info maps each voted seat to the seats that voted for it. For {3:[1,5], 0:[2]} it
        // builds one line naming voters "1、5" for seat 3 and a give-up line for voter "2", because
        // a key of 0 or less counts as abstaining.
        VoiceSpyVoteResult mVoteResult = JsonUtils.fromJson(bean.payload.toString(), VoiceSpyVoteResult.class);
        // Non-empty positions means a vote outcome exists; otherwise a centred give-up result is
        // posted.
        if (null != mVoteResult.positions && mVoteResult.positions.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int id : mVoteResult.vote_info.keySet()) {
                List<Integer> from = mVoteResult.vote_info.get(id);
                StringBuilder FromBuilder = new StringBuilder();
                for (int from_id : from) {
                    FromBuilder.append(from_id).append("、");
                }
                // deleteCharAt removes the trailing "、" separator appended after the last voter.
                if (id > 0) {
                    builder.append(MessageUtils.getString(
                            R.string.str_voice_vote_msg,
                            FromBuilder.deleteCharAt(FromBuilder.length() - 1).toString(),
                            id
                    )).append("\n");
                } else {
                    builder.append(MessageUtils.getString(
                            R.string.str_voice_vote_msg_give_up_number,
                            FromBuilder.deleteCharAt(FromBuilder.length() - 1).toString())).append("\n");
                }
            }

            // With a PK round, two or more tied seats are sorted ascending and added to the text.
            // Exactly two use the pair template, e.g. [5,2] gives 2 and 5; more are joined with
            // "、". Html.fromHtml(...).toString() leaves plain text without markup.
            if (mVoteResult.need_pk) {
                String vote_msg = "";
                if (null == mVoteResult.positions || mVoteResult.positions.size() < 2) {
                    vote_msg = "";
                } else {
                    //排序
                    Collections.sort(mVoteResult.positions);
                    if (mVoteResult.positions.size() == 2) {
                        vote_msg = android.text.Html.fromHtml(MessageUtils.getString(
                                R.string.str_voice_vote_msg_pk_bold,
                                mVoteResult.positions.get(0),
                                mVoteResult.positions.get(1)
                        )).toString();
                    } else {
                        StringBuilder msgBuilder = new StringBuilder();
                        for (Integer i : mVoteResult.positions) {
                            msgBuilder.append(i).append("、");
                        }
                        vote_msg = android.text.Html.fromHtml(MessageUtils.getString(
                                R.string.str_voice_vote_msg_pk_bold_more,
                                msgBuilder.deleteCharAt(msgBuilder.length() - 1).toString()
                        )).toString();
                    }
                    builder.append(vote_msg);
                }
            } else { //没有pk环节
                // Without a PK round the final "\n" is trimmed. With a PK round but fewer than two
                // positions the newline stays.
                builder.deleteCharAt(builder.length() - 1);
            }

            addMessage(bean.msg_id, SystemMessageItem.createSpyGameMessage(
                    MessageUtils.getString(R.string.str_voice_vote_result),
                    builder.toString(),
                    Gravity.LEFT
            ));
        } else {
            addMessage(bean.msg_id, SystemMessageItem.createSpyGameMessage(
                    MessageUtils.getString(R.string.str_voice_vote_result),
                    MessageUtils.getString(R.string.str_voice_vote_msg_give_up),
                    Gravity.CENTER
            ));

        }
    }

    //死亡推送
    @Override
    public void handleDeathInfo(VoiceMessageBean bean) {
        VoiceSpyGameDeathInfo deathInfo = JsonUtils.fromJson(bean.payload.toString(), VoiceSpyGameDeathInfo.class);
        // Only the first death entry is used.
        if (null != deathInfo.death_info && deathInfo.death_info.size() > 0) {
            VoiceSpyGameDeathInfo.DeathInfo mDeathInfo = deathInfo.death_info.get(0);
            if (null != mDeathInfo) {
                // The killed seat is marked out, and the local PersonalData too if it is the local
                // user. The notice is posted even when no user is at that seat.
                EnterRoomResult.EnterRoomUserItem item = findUserByPosition(mDeathInfo.killed);
                if (null != item) {
                    item.isOut = true;
                    PersonalData data = PersonalDataHolder.getPersonalData();
                    if (null != data && PositionHelper.isSelf(item.id)) {
                        data.setOut(true);
                    }
                }

                // Role "undercover" is shown as the spy label; any other role is shown as the
                // people label.
                String content = TextUtils.equals("undercover", mDeathInfo.role) ?
                        MessageUtils.getString(R.string.str_voice_role_spy) : MessageUtils.getString(R.string.str_voice_role_people);
                String Title = MessageUtils.getString(R.string.str_voice_death_info);
                String msg = android.text.Html.fromHtml(MessageUtils.getString(
                        R.string.str_voice_vote_msg_identity_bold,
                        mDeathInfo.killed,
                        content
                )).toString();

                addMessage(bean.msg_id, SystemMessageItem.createSpyGameMessage(
                        Title,
                        msg,
                        Gravity.CENTER
                ));
            }
        }
    }

    @Override
    public void handleSpyGameGuessWord(VoiceMessageBean bean) {

    }

    @Override
    public void handleGuessWordResult(VoiceMessageBean bean) {
        // A null parse posts nothing; otherwise the success flag picks the success or failure
        // text.
        VoiceSpyGuessWordResult result = JsonUtils.fromJson(bean.payload.toString(), VoiceSpyGuessWordResult.class);
        if (null != result) {
            String title = MessageUtils.getString(R.string.str_voice_bomb_word_result);
            String msg = "";
            if (result.success) {
                msg = MessageUtils.getString(R.string.str_voice_bomb_word_success);
            } else {
                msg = MessageUtils.getString(R.string.str_voice_bomb_word_failure);
            }
            addMessage(bean.msg_id, SystemMessageItem.createSpyGameMessage(
                    title,
                    msg,
                    Gravity.CENTER
            ));
        }
    }

    //游戏结束
    @Override
    public void handleSpyGameOver(VoiceMessageBean bean) {
        // State is reset before the result is parsed, so players are unready and no longer out
        // even if the rest of this method fails.
        resetGame();
        VoiceSpyGameOverBean gameOver = JsonUtils.fromJson(bean.payload.toString(), VoiceSpyGameOverBean.class);
        List<VoiceSpyGameOverBean.RoleInfo> undercover = gameOver.roles.undercover;
        List<VoiceSpyGameOverBean.RoleInfo> people = gameOver.roles.people;
        String people_word = "";
        String spy_word = "";
        // Each side's word comes from the detail of the first role entry on that side.
        if (null != people && people.size() > 0) {
            people_word = people.get(0).detail;
        }
        if (null != undercover && undercover.size() > 0) {
            VoiceSpyGameOverBean.RoleInfo spy = undercover.get(0);
            if (null != spy) {
                spy_word = spy.detail;
            }
            // When the spy detail is empty, the spy word becomes whichever of the two game words
            // differs from the people word. With people word "apple" and words first "apple",
            // second "pear", the spy word is "pear".
            if (TextUtils.isEmpty(spy_word)) {
                if (null != gameOver.words) {
                    if (TextUtils.equals(people_word, gameOver.words.first)) {
                        spy_word = gameOver.words.second;
                    } else {
                        spy_word = gameOver.words.first;
                    }
                }
            }
        }
        // Only win_type "undercover" selects the spy-victory text; anything else reports the good
        // side's victory.
        int res = R.string.str_voice_good_victory;
        if (TextUtils.equals("undercover", gameOver.win_type)) {
            res = R.string.str_voice_spy_victory;
        }

        addMessage(bean.msg_id, SystemMessageItem.createSpyGameMessage(
                MessageUtils.getString(R.string.str_voice_game_over),
                MessageUtils.getString(res) + "\n" +
                        MessageUtils.getString(R.string.str_voice_good_word) + ":" + people_word + "\n" +
                        MessageUtils.getString(R.string.str_voice_spy_word)
                        + ":"
                        + (TextUtils.isEmpty(spy_word) ? MessageUtils.getString(R.string.str_voice_word_is_ghost)
                        : spy_word),
                Gravity.CENTER
        ));

    }

    /**
     * Clears game state: not playing, default spy settings, spy config cleared, and every online
     * user and the local PersonalData marked unready and not out.
     */
    private void resetGame() {
        VoiceRoomConfig.setIsPlaying(false);
        VoiceRoomConfig.SpyConfig.setIsDefaultSetting(true);
        VoiceRoomConfig.SpyConfig.clearLenGameConfig();
        //清除用户状态
        List<EnterRoomResult.EnterRoomUserItem> userItems = getOnLineUsers();
        for (EnterRoomResult.EnterRoomUserItem item : userItems) {
            item.prepared = false;
            item.isOut = false;
        }
        //personaldata
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (null != data) {
            data.setPrepared(false);
            data.setOut(false);
        }
        // In small-window style a new set of system words is requested from the server straight
        // away.
        if (VoiceRoomConfig.isIsSmallWindowStyle()) {
            //获取系统词语
            VoiceSocketHelper.sendSpyGetSystemWords();
        }
    }


    // 掉线
    @Override
    public void handleDisconnect(VoiceMessageBean bean) {
        // Offline status is keyed by seat and mirrored into PersonalData for the local user;
        // nothing is posted.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(
                bean.payload.optInt("position")
        );
        if (null != item) {
            item.is_disconnected = true;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setOffline(true);
            }
        }
    }

    // 上线
    @Override
    public void handleConnect(VoiceMessageBean bean) {
        // Mirror of handleDisconnect: it clears the offline flags.
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(
                bean.payload.optInt("position")
        );
        if (null != item) {
            item.is_disconnected = false;
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (null != data && PositionHelper.isSelf(item.id)) {
                data.setOffline(false);
            }
        }
    }

    @Override
    public void handleAcceptFreeMode(VoiceMessageBean bean) {
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(
                bean.payload.optInt("position")
        );

        if (null != item) {
            // handleFreeStyle posts its own free-style notice, so accepting adds two messages,
            // both under the same msg_id.
            handleFreeStyle(bean.msg_id, item);
            addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(
                    MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title),
                    MessageUtils.getString(R.string.str_voice_accept_freemode, item.name)
            ));
        }
    }

    @Override
    public void handleRejectFreeMode(VoiceMessageBean bean) {
        EnterRoomResult.EnterRoomUserItem item = findUserByPosition(
                bean.payload.optInt("position")
        );

        // A rejection posts a notice only; the user's state is left as it was.
        if (null != item) {
            addMessage(bean.msg_id, SystemMessageItem.createSystemMessage(
                    MainApplication.getInstance().getResources().getColor(R.color.color_voice_change_title),
                    MessageUtils.getString(R.string.str_voice_reject_freemode, item.name)
            ));
        }
    }

    @Override
    public void handlePurchasedResult(VoiceMessageBean bean) {
        //do nothing
    }

    @Override
    public void handleHandleOverCreatorResult(VoiceMessageBean bean) {
        //do nothing
    }

    /**
     * Expects a "config" object in the payload. Sets owner and deed flags unconditionally, the
     * chair maximum as active_count minus one, and, when a background is present, its url and type.
     */
    @Override
    public void handleUpdateConfig(VoiceMessageBean bean) {
        JSONObject object = bean.payload.optJSONObject("config");
        EnterRoomResult.RoomConfig config =
                JsonUtils.fromJson(object.toString(), EnterRoomResult.RoomConfig.class);
        //room info
        VoiceRoomConfig.setRoomOwnerId(config.room_info.owner_id);
        VoiceRoomConfig.setIsSupportDeed(config.purchase_room);
        if (PositionHelper.isSelf(config.room_info.owner_id)) {
            VoiceRoomConfig.setIsOwnerRoom(true);
        } else {
            VoiceRoomConfig.setIsOwnerRoom(false);
        }
        if (TextUtils.equals("purchased", config.room_info.owner_type)) {
            VoiceRoomConfig.setIsPurchased(true);
        } else {
            VoiceRoomConfig.setIsPurchased(false);
        }
        //active count
        VoiceRoomConfig.setMaxChairNumber(config.active_count - 1);
        //background
        if (config.room_info.background != null) {
            VoiceRoomConfig.setBackground(config.room_info.background.url);
            VoiceRoomConfig.setBgType(config.room_info.background.type);
        }
    }

    /**
     * The room's background as the server tells it (url and type, as update_background sends them).
     */
    @Override
    public void handleUpdateBackground(VoiceMessageBean bean) {
        // optString gives "" for a missing key, so an absent url or type clears the stored value.
        VoiceRoomConfig.setBackground(bean.payload.optString("url"));
        VoiceRoomConfig.setBgType(bean.payload.optString("type"));
    }

    /**
     * Linear scan of the add-friend list by id. A null list or no match gives false, so a request
     * counts as new.
     */
    private boolean hasAdded(String uid) {
        boolean hasAdd = false;
        List<VoiceAddFriendBean> list = getAddFriendIdList();
        if (null != list) {
            for (VoiceAddFriendBean item : list) {
                if (TextUtils.equals(item.id, uid)) {
                    hasAdd = true;
                    break;
                }
            }
        }
        return hasAdd;
    }

    /**
     * @return true 需要移交房主, false不需要
     */
    public boolean needHandOverMaster() {
        // Uses the no-argument PositionHelper.isMaster for the local user. With the master alone
        // in the list, size 1, the result is false.
        return PositionHelper.isMaster() && getOnLineUsers().size() > 1;
    }

    /**
     * 获得房间内在线用户的数据
     */
    public List<MemberRecord> getGiftUserList() {
        // Converts each non-null online user into a new MemberRecord list; an empty room gives an
        // empty list.
        List<MemberRecord> list = new ArrayList<>();
        List<EnterRoomResult.EnterRoomUserItem> userItems = getOnLineUsers();
        for (EnterRoomResult.EnterRoomUserItem item : userItems) {
            if (null != item) {
                list.add(TransferClassHelper.EnterRoomUser2GameMemberData(item));
            }
        }
        return list;
    }

    @Override
    public void destroy() {
        // Releases the data source and clears the singleton. Static VoiceRoomConfig values and
        // PersonalDataHolder are not reset here.
        dataSource.destroy();
        instance = null;
    }
}
