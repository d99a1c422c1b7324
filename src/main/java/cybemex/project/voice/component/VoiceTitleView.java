/*
 * Connects the voice room's title bar to shared room state and to socket events. Each setter
 * writes its value to a field, to VoiceTitleViewUI and to VoiceRoomConfig, so displayData can
 * later re-apply the stored state. The inherited socket callbacks recompute the online count,
 * refresh the title and password, and drive the undercover game's status cards, counted dialogs
 * and result banners. Which card or dialog appears depends on whether PositionHelper reports the
 * local user as master, seated player or neither. Click hooks install either the caller's listener
 * or a built-in action, and destroy dismisses any held dialogs before releasing the UI.
 */
package cybemex.project.voice.component;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.MainThreadUtils;
import com.datasource.GlobalUserState;

import cybemex.project.FeatureFlags;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.share.ShareBridgeData;
import cybemex.project.common.share.SharePoolManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.dialog.BasicTipDialog;
import cybemex.project.voice.dialog.VoiceSettingDialog;
import cybemex.project.voice.dialog.VoiceSpySettingDialog;
import cybemex.project.voice.dialog.VoiceSpySystemMsgDialog;
import cybemex.project.voice.handler.AbstractSocketMessageHandler;
import cybemex.project.voice.handler.VoiceMessageBean;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;
import cybemex.project.voice.model.VoiceAssignedRole;
import cybemex.project.voice.model.VoiceSpyBeforeVote;
import cybemex.project.voice.model.VoiceSpyGameDeathInfo;
import cybemex.project.voice.model.VoiceSpyGameOverBean;
import cybemex.project.voice.model.VoiceSpyGuessWord;
import cybemex.project.voice.model.VoiceSpyGuessWordResult;
import cybemex.project.voice.model.VoiceSpySpeech;
import cybemex.project.voice.model.VoiceSpyVoteResult;
import cybemex.project.voice.model.VoiceWords;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.utils.TransferClassHelper;

/**
 * Acts both as a socket message handler and as the title-bar component, so the same object
 * receives room events and answers the owning screen's calls.
 */
public class VoiceTitleView extends AbstractSocketMessageHandler implements VoiceTitleViewComponent {

    private static final String TAG = "VoiceTitleView";

    /**
     * Owns the views. Every visual change below is delegated to it, and destroy releases it last.
     */
    private VoiceTitleViewUI voiceTitleViewUI;

    private String roomId;
    /**
     * Starts as an empty string rather than null so getTitleType can trim it before any title
     * arrives. updateTitle replaces null or empty input with an empty string.
     */
    private String titleType = "";
    /**
     * The last title given to updateTitle. getTitle trims it, so a title must have been set first.
     */
    private String curTitle;
    /**
     * The last value given to setPassword. The default settings and share actions read it at click
     * time.
     */
    private String curPassword;

    private Context mContext;

    /**
     * A single tip dialog for being moved onto a seat. showBeUpSeat creates it lazily and reuses
     * it, and destroy clears it.
     */
    private BasicTipDialog dialog;
    /**
     * Replaced on every spy-setting click. It is kept so handleGetWords can forward words while it
     * shows and destroy can dismiss it.
     */
    private VoiceSpySettingDialog voiceSpySettingDialog;

    /**
     * Builds the UI inside the given parent and wires the spy buttons at once. Room id, title and
     * password stay unset until init or displayData runs.
     */
    public VoiceTitleView(Context context, ViewGroup viewGroup) {
        this.mContext = context;
        this.voiceTitleViewUI = new VoiceTitleViewUI(context, viewGroup);
        initEvent();
    }

    @Override
    public void displayData() {
        // Reads back what VoiceRoomConfig holds and passes it through the normal setters. Those
        // setters write the same values back to the config, so only the fields and the UI change.
        String roomId = VoiceRoomConfig.getRoomId();
        String roomTitle = VoiceRoomConfig.getRoomTitle();
        String roomTitleType = VoiceRoomConfig.getRoomType();
        String password = VoiceRoomConfig.getPsw();
        setRoomId(roomId);
        updateTitle(roomTitle, roomTitleType);
        setPassword(password);
    }

    @Override
    public void init(String roomId, String title, String password, String type) {
        // Same order as displayData, using the caller's values. Each value is also persisted into
        // VoiceRoomConfig.
        setRoomId(roomId);
        updateTitle(title, type);
        setPassword(password);
    }

    private void initEvent() {
        initSpyGameListener();
    }

    @Override
    public void setRoomId(String roomId) {
        // Keeps the field, the shown id and the config copy in step. The default share action
        // reads the field.
        this.roomId = roomId;
        voiceTitleViewUI.setRoomId(roomId);
        VoiceRoomConfig.setRoomId(roomId);
    }

    @Override
    public void updateTitle(String title, String roomTitleType) {
        this.curTitle = title;
        // The config keeps the raw type, but the field gets a non-null copy.
        this.titleType = TextUtils.isEmpty(roomTitleType) ? "" : roomTitleType;
        voiceTitleViewUI.updateTitle(title, roomTitleType);
        VoiceRoomConfig.setRoomType(roomTitleType);
        VoiceRoomConfig.setRoomTitle(title);
        // The match is exact and case-sensitive. For example, "undercover" shows the spy controls,
        // while "Undercover", an empty string or null hides them.
        if (TextUtils.equals("undercover", roomTitleType)) {
            voiceTitleViewUI.showSpyButton();
        } else {
            voiceTitleViewUI.hideSpyButton();
        }
    }

    @Override
    public void updateOnLineNumber(int number) {
        // Pushes the number to both the UI and VoiceRoomConfig. The event handlers pass the size
        // of the online user list here.
        voiceTitleViewUI.updateOnLineNumber(number);
        VoiceRoomConfig.setOnLineNumber(number);
    }

    @Override
    public void updateWifiState(boolean isConnected) {
        voiceTitleViewUI.updateWifiState(isConnected);
    }

    @Override
    public void onBackPressed(View.OnClickListener onClickListener) {
        // A null listener leaves any earlier listener in place. Unlike settings and share, there
        // is no built-in action here.
        if (onClickListener != null) {
            voiceTitleViewUI.getIvBack().setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onOnLineNumberClicked(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            voiceTitleViewUI.getLlOnLineContainer().setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onSettingClicked(View.OnClickListener onClickListener) {
        // With a null listener, each click opens a new settings dialog filled with the title,
        // trimmed type and password current at that click, not at registration.
        if (onClickListener != null) {
            voiceTitleViewUI.getIvSetting().setOnClickListener(onClickListener);
        } else {
            voiceTitleViewUI.getIvSetting().setOnClickListener((view) -> {
                VoiceSettingDialog dialog = new VoiceSettingDialog(mContext);
                dialog.setTopic(curTitle);
                dialog.setTopicType(getTitleType());
                dialog.setPassword(curPassword);
                dialog.show();
            });
        }
    }

    @Override
    public void onShareClicked(View.OnClickListener onClickListener) {
        // With a null listener, each click builds share data from the current user name, room id
        // and password, sending a null or empty password as an empty string. It passes the data to
        // the provider chosen by FeatureFlags.SHARE_PROVIDER_TYPE.
        if (onClickListener != null) {
            voiceTitleViewUI.getIvShare().setOnClickListener(onClickListener);
        } else {
            voiceTitleViewUI.getIvShare().setOnClickListener(view -> {
                String password = TextUtils.isEmpty(curPassword) ? "" : curPassword;
                ShareBridgeData data = new ShareBridgeData("share_from_voice");
                data.userName = GlobalUserState.getGlobalState().getUserName();
                data.roomId = this.roomId;
                data.password = password;
                SharePoolManager.getProvider(FeatureFlags.SHARE_PROVIDER_TYPE).share(mContext, data);
            });
        }
    }

    @Override
    public void setPassword(String psw) {
        // Writes the same value to four places (field, PersonalDataHolder, GlobalUserState and
        // VoiceRoomConfig) with no check. A null or empty password is stored as-is everywhere.
        this.curPassword = psw;
        PersonalDataHolder.getInstance().setCurPassword(this.curPassword);
        GlobalUserState.getGlobalState().setPassword(this.curPassword);
        VoiceRoomConfig.setPsw(curPassword);
    }

    @Override
    public String getTitle() {
        return curTitle.trim();
    }

    @Override
    public String getTitleType() {
        // Stays non-null because every assignment to titleType goes through updateTitle's
        // empty-string mapping.
        return titleType.trim();
    }

    @Override
    public void updateMasterUI() {
        voiceTitleViewUI.showMasterUI();
    }

    @Override
    public int getOnLineNumber() {
        // Counts the users held by VoiceRoomDataSourceManager instead of returning the last number
        // passed to updateOnLineNumber. This is why the join, leave and kick handlers recompute
        // from that list.
        return VoiceRoomDataSourceManager.getInstance().getOnLineUsers().size();
    }

    private void initSpyGameListener() {
        voiceTitleViewUI.getBtnSpySetting().setOnClickListener((v) -> {
            // Uses the material rounded style on API 21 and above, and the plain rounded style
            // below that.
            int resId = R.style.radius_dialog;
            if (Build.VERSION.SDK_INT >= 21) {
                resId = R.style.radius_dialog_material;
            }
            // The new dialog replaces the field, so words from handleGetWords reach the latest
            // one. The server is told the setting has started only after the dialog shows.
            voiceSpySettingDialog = new VoiceSpySettingDialog(mContext, resId);
            voiceSpySettingDialog.show();
            VoiceSocketHelper.sendSpySettingStart();
        });
        voiceTitleViewUI.getBtnSpyStart().setOnClickListener((v) -> {
            // The loop is inclusive, so a maximum chair number of 8 sends nine unban-mic and nine
            // un-free-style requests, for indexes 0 through 8, before the start request.
            for (int i = 0; i <= VoiceRoomConfig.getMaxChairNumber(); i++) {
                RoomSocketEngineHelper.sendUnBanMic(i);
                RoomSocketEngineHelper.sendUnFreeStyle(i);
            }
            VoiceSocketHelper.sendSpyGameStart(null, (data) -> {
                // The reply text is posted to the main thread before the toast, so the thread the
                // callback runs on does not matter.
                MainThreadUtils.post(() -> ToastUtils.showLong(data));
            });
        });
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        // Each held dialog is dismissed only if it is showing and is then dropped. The UI is
        // destroyed after both.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (voiceSpySettingDialog != null) {
            if (voiceSpySettingDialog.isShowing()) {
                voiceSpySettingDialog.dismiss();
            }
            voiceSpySettingDialog = null;
        }
        voiceTitleViewUI.destroy();
    }

    /*--------------------------------------   Event Handler ↓ --------------------------------------*/

    @Override
    public void handleServerEvent(ServerMessageEventOver over) {
        Logger.d(TAG, "event:" + over);
        // Logs the event and hands it to the inherited handleMessageEvent.
        handleMessageEvent(over);
    }

    @Override
    public void handleJoin(VoiceMessageBean voiceMessageBean) {
        String json = voiceMessageBean.payload.toString();
        // The payload is parsed and converted only to get the joining user's name for the come-in
        // notice. The count is then recomputed and the master UI refreshed.
        ServerMessageEnterResult messageEnterResult = JsonUtils.getGson().fromJson(json, ServerMessageEnterResult.class);
        EnterRoomResult.EnterRoomUserItem userItem = TransferClassHelper.EnterResult2EnterRoomUser(messageEnterResult);
        voiceTitleViewUI.showComeIn(userItem.name);
        updateOnLineNumber(getOnLineNumber());
        voiceTitleViewUI.showMasterUI();
    }

    @Override
    public void handleLeave(VoiceMessageBean voiceMessageBean) {
        updateOnLineNumber(getOnLineNumber());
    }

    @Override
    public void handleChangePassword(VoiceMessageBean voiceMessageBean) {
        // optString returns an empty string when the key is missing, so a payload without a
        // password stores an empty password.
        setPassword(voiceMessageBean.payload.optString("password"));
    }

    @Override
    public void handleUpdateTitle(VoiceMessageBean voiceMessageBean) {
        // Ignores the payload and re-reads title and type from VoiceRoomConfig, so the config must
        // already hold the new values when this runs.
        updateTitle(VoiceRoomConfig.getRoomTitle(), VoiceRoomConfig.getRoomType());
    }

    @Override
    public void handleForceSeat(VoiceMessageBean voiceMessageBean) {
        // Runs the ordinary up-seat refresh first. The notice appears only when the forced user is
        // the local user and that user is now seated.
        handleUpSeat(voiceMessageBean);
        String userId = voiceMessageBean.payload.optString("user_id");
        if (PositionHelper.isSelf(userId) && PositionHelper.isUpSeat()) {
            showBeUpSeat();
        }
    }

    private void showBeUpSeat() {
        // The dialog is built once and reused. A second forced seat while it is visible does not
        // show it again.
        if (dialog == null) {
            dialog = new BasicTipDialog(mContext);
            dialog.setTitle(MessageUtils.getString(R.string.str_voice_tips))
                    .setMsg(MessageUtils.getString(R.string.str_be_up_seat))
                    .setImage(R.mipmap.vocie_be_seat_bg)
                    .positive();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void handleUpSeat(VoiceMessageBean voiceMessageBean) {
        voiceTitleViewUI.showMasterUI();
    }

    @Override
    public void handleDownSeat(VoiceMessageBean voiceMessageBean) {
        voiceTitleViewUI.showMasterUI();
    }

    @Override
    public void handleKickOut(VoiceMessageBean voiceMessageBean) {
        updateOnLineNumber(getOnLineNumber());
    }

    /*--------------------------------------   Spy Event  --------------------------------------*/

    @Override
    public void handleGetWords(VoiceMessageBean voiceMessageBean) {
        //获取词汇
        VoiceWords voiceWords = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceWords.class);
        // The words are parsed in every case but used only while the setting dialog is open.
        // Otherwise they are dropped.
        if (voiceSpySettingDialog != null && voiceSpySettingDialog.isShowing()) {
            voiceSpySettingDialog.handleGetSystemWords(voiceWords);
        }
    }

    @Override
    public void handleSpyGameStart(VoiceMessageBean voiceMessageBean) {
        //显示卧底
        if (VoiceRoomConfig.isIsPlaying()) {
            // Acts only while VoiceRoomConfig reports a game in play. In that case the spy and
            // settings buttons are hidden for everyone.
            voiceTitleViewUI.hideSpyButton();
            voiceTitleViewUI.hideSetting();            //分配身份后隐藏设置按钮
            // The master sees both words with a fixed value of 5, and seated players get their
            // card later from handleAssignedRole. Everyone else sees a describing-in-progress tip.
            if (PositionHelper.isMaster()) {
                voiceTitleViewUI.showMasterCard(MessageUtils.getString(R.string.str_voice_moment_describe), VoiceRoomConfig.SpyConfig.getFirst(), VoiceRoomConfig.SpyConfig.getSecond(), 5);
            } else if (PositionHelper.isUpSeat()) {
                //do nothing
            } else {
                voiceTitleViewUI.showTipMessage(MessageUtils.getString(R.string.str_voice_moment_describe), MessageUtils.getString(R.string.str_voice_player_des_ing), null);
            }
        }
    }

    @Override
    public void handleAssignedRole(VoiceMessageBean voiceMessageBean) {
        VoiceAssignedRole voiceAssignedRole = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceAssignedRole.class);
        if (PositionHelper.isPlayer()) {
            // The duration arrives in milliseconds and is shown in whole seconds by integer
            // division, so 15500 becomes 15. The master and other seated users ignore this event.
            voiceTitleViewUI.showPlayerCard(MessageUtils.getString(R.string.str_voice_moment_describe), voiceAssignedRole.role, false, voiceAssignedRole.duration / 1000);
        } else {
            //master 或者 座位人直接忽略
        }
    }

    @Override
    public void handleSpyGameSpeech(VoiceMessageBean voiceMessageBean) {
        // The master and spectators get the role card with duration 0. Only seated players parse
        // the payload.
        if (PositionHelper.isMaster() || !PositionHelper.isUpSeat()) {
            //上帝或者旁观者
            showStatusCardByRole(MessageUtils.getString(R.string.str_voice_moment_describe), 0);
        } else {
            String selfRole = PersonalDataHolder.getInstance().getSelfRole();
            // A seated player first sees their own card without the speaking flag and with -1. The
            // second call replaces it with the speaking flag and the speech seconds, but only when
            // the payload's position is theirs and not marked dead.
            voiceTitleViewUI.showPlayerCard(MessageUtils.getString(R.string.str_voice_moment_describe), selfRole, false, -1);
            VoiceSpySpeech voiceSpySpeech = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpySpeech.class);
            if (PositionHelper.isSelfPosition(voiceSpySpeech.position) && !voiceSpySpeech.dead) {
                // 通知自己说话
                voiceTitleViewUI.showPlayerCard(MessageUtils.getString(R.string.str_voice_moment_describe), selfRole, true, voiceSpySpeech.duration / 1000);
            }
        }
    }

    @Override
    public void handleBeforeVote(VoiceMessageBean voiceMessageBean) {
        // Cancels the UI's pending alarm before any vote card is shown. Players, the master and
        // everyone else each get a different card, and the first two share the same duration in
        // seconds.
        voiceTitleViewUI.cancelAlarm();
        VoiceSpyBeforeVote voiceSpyBeforeVote = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpyBeforeVote.class);
        String selfRole = PersonalDataHolder.getInstance().getSelfRole();
        if (PositionHelper.isPlayer()) {
            voiceTitleViewUI.showPlayerCard(MessageUtils.getString(R.string.str_voice_moment_vote), selfRole, true, voiceSpyBeforeVote.duration / 1000);
        } else if (PositionHelper.isMaster()) {
            voiceTitleViewUI.showMasterCard(MessageUtils.getString(R.string.str_voice_moment_vote), VoiceRoomConfig.SpyConfig.getFirst(), VoiceRoomConfig.SpyConfig.getSecond(), voiceSpyBeforeVote.duration / 1000);
        } else {
            voiceTitleViewUI.showTipMessage(MessageUtils.getString(R.string.str_voice_moment_vote), MessageUtils.getString(R.string.str_voice_player_vote_ing), null);
        }
    }

    @Override
    public void handleSpyGameVoteResult(VoiceMessageBean voiceMessageBean) {
        VoiceSpyVoteResult result = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpyVoteResult.class);

        // Only finished results of type "death" are handled, and they hide the status card first.
        // A non-empty position list without need_pk hides the card and shows nothing else here.
        if (TextUtils.equals(result.type, "death") && result.finished) {
            voiceTitleViewUI.getStatusCardView().setVisibility(View.GONE);
            int duration = result.duration / 1000;
            // A null or empty list means the vote was given up, so the result is shown as position
            // -1 with no role.
            if (result.positions == null || result.positions.size() <= 0) {
                //结果这里是一个空数组,表示弃票
                Logger.d(TAG, "give up vote: " + duration);
                // The callback passed to the UI restores the status card for the local user's
                // role, with the same number of seconds.
                voiceTitleViewUI.showVoteResult(-1, "", duration, () -> showStatusCardByRole(MessageUtils.getString(R.string.str_voice_moment_describe), duration));
                if (PositionHelper.isPlayer()) {
                    // Players also get a counted dialog whose count callback dismisses it.
                    VoiceSpySystemMsgDialog spySystemMsgDialog = new VoiceSpySystemMsgDialog(mContext);
                    spySystemMsgDialog.showGiveUp();
                    spySystemMsgDialog.startCount(duration, () -> {
                        spySystemMsgDialog.dismiss();
                    });
                }
            } else if (result.need_pk) {
                //平票了,这里PK是一个数组
                if (PositionHelper.isPlayer()) {
                    VoiceSpySystemMsgDialog spySystemMsgDialog = new VoiceSpySystemMsgDialog(mContext);
                    spySystemMsgDialog.showPK(result.positions);
                    spySystemMsgDialog.startCount(duration, () -> {
                        spySystemMsgDialog.dismiss();
                    });
                }
                // On a tie, the UI shows the tied positions and then restores the role card
                // through the same callback pattern as a given-up vote.
                voiceTitleViewUI.showPK(result.positions, duration, () -> {
                    showStatusCardByRole(MessageUtils.getString(R.string.str_voice_moment_describe), duration);
                });
            }
        }

    }


    @Override
    public void handleDeathInfo(VoiceMessageBean voiceMessageBean) {
        //死者身份,这是进行倒计时
        VoiceSpyGameDeathInfo deathInfo = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpyGameDeathInfo.class);
        // Uses only the first death entry. A null or empty list, or a null first entry, shows
        // nothing.
        if (deathInfo.death_info != null && deathInfo.death_info.size() > 0 && deathInfo.death_info.get(0) != null) {
            VoiceSpyGameDeathInfo.DeathInfo death = deathInfo.death_info.get(0);
            int position = death.killed;
            int duration = deathInfo.duration / 1000;
            String role = "";
            // Only "undercover" gets the spy string. Any other role value, including null, gets
            // the people string.
            if (TextUtils.equals("undercover", death.role)) {
                //被驱逐者的身份是卧底
                role = MessageUtils.getString(R.string.str_voice_role_spy);
            } else {
                //是平民
                role = MessageUtils.getString(R.string.str_voice_role_people);
            }

            // A copy is needed because role is reassigned above, and Java lambdas may capture only
            // effectively final locals.
            String finalRole = role;
            voiceTitleViewUI.showVoteResult(position, finalRole, duration, () -> {
                showStatusCardByRole(MessageUtils.getString(R.string.str_voice_moment_describe), duration);
            });
            if (PositionHelper.isPlayer()) {
                //玩家展示
                VoiceSpySystemMsgDialog spySystemMsgDialog = new VoiceSpySystemMsgDialog(mContext);
                spySystemMsgDialog.showOut(position, finalRole);
                spySystemMsgDialog.startCount(duration, () -> {
                    spySystemMsgDialog.dismiss();
                });
            }
        }
    }

    @Override
    public void handleSpyGameOver(VoiceMessageBean voiceMessageBean) {
        // Clears the playing flag first, so handleSpyGameStart and restoreSpeech stop acting after
        // the game ends.
        VoiceRoomConfig.setIsPlaying(false);            //标明游戏结束
        voiceTitleViewUI.showMasterUI();
        voiceTitleViewUI.getStatusCardView().setVisibility(View.GONE);
        VoiceSpyGameOverBean voiceSpyGameOverBean = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpyGameOverBean.class);
        // Any win_type other than these two exact values shows no result banner.
        if (TextUtils.equals("undercover", voiceSpyGameOverBean.win_type)) {
            voiceTitleViewUI.gameOverSpyWin();
        } else if (TextUtils.equals("people", voiceSpyGameOverBean.win_type)) {
            voiceTitleViewUI.gameOverGoodWin();
        }
    }

    @Override
    public void handleSpyGameGuessWord(VoiceMessageBean voiceMessageBean) {
        VoiceSpyGuessWord voiceSpyGuessWord = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpyGuessWord.class);
        // Everyone sees the bomb-word countdown with an empty finish callback. Only the guessing
        // position also gets a dialog, which is dismissed at the end of the count if still
        // showing.
        voiceTitleViewUI.showBombWord(voiceSpyGuessWord.duration / 1000, () -> {
        });
        if (PositionHelper.isSelfPosition(voiceSpyGuessWord.position)) {
            VoiceSpySystemMsgDialog spySystemMsgDialog = new VoiceSpySystemMsgDialog(mContext);
            spySystemMsgDialog.showGuessWord();
            spySystemMsgDialog.startCount(voiceSpyGuessWord.duration / 1000, () -> {
                if (spySystemMsgDialog.isShowing()) {
                    spySystemMsgDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void handleGuessWordResult(VoiceMessageBean voiceMessageBean) {
        VoiceSpyGuessWordResult voiceSpyGuessWordResult = JsonUtils.fromJson(voiceMessageBean.payload.toString(), VoiceSpyGuessWordResult.class);
        // Shows success or failure for the guess, with the duration in seconds. Nothing runs after
        // it.
        voiceTitleViewUI.showBombWordResult(voiceSpyGuessWordResult.duration / 1000,voiceSpyGuessWordResult.success, () -> {
        });
    }

    @Override
    public void handleUpdateConfig(VoiceMessageBean voiceMessageBean) {
        updateMasterUI();
    }

    /*--------------------------------------   Spy Event ↑ --------------------------------------*/
    @Override
    public void handleRestoreRoom(VoiceMessageBean voiceMessageBean) {
        // The status card and master UI are reset before parsing, so they are refreshed even when
        // room_info is missing.
        voiceTitleViewUI.resetStatusCard();
        voiceTitleViewUI.showMasterUI();
        RestoreResult restoreResult = JsonUtils.getGson().fromJson(voiceMessageBean.payload.toString(), RestoreResult.class);
        // With room info, the fields are reloaded from VoiceRoomConfig and the title is
        // re-applied. The password is copied only into the field, not through setPassword.
        if (restoreResult.room_info != null) {
            curTitle = VoiceRoomConfig.getRoomTitle();
            titleType = VoiceRoomConfig.getRoomType();
            curPassword = VoiceRoomConfig.getPsw();
            updateTitle(curTitle, titleType);
            updateOnLineNumber(getOnLineNumber());
        }
        // Runs whether or not room_info was present. It returns early unless a spy room game is in
        // play.
        restoreSpeech(restoreResult.game_info);        //restore 重新发言API
    }

    @Override
    public void handleChangeRoomOwner(VoiceMessageBean voiceMessageBean) {
        updateOnLineNumber(getOnLineNumber());
    }

    private void restoreSpeech(RestoreResult.RestoreRoleMessage spyGameRestoreMessage) {
        if (!VoiceRoomConfig.isSpyRoom() || !VoiceRoomConfig.isIsPlaying()) {
            return;
        }

        // The master and spectators get the role card with duration 0, as in handleSpyGameSpeech.
        if (PositionHelper.isMaster() || !PositionHelper.isUpSeat()) {
            //上帝或者旁观者
            showStatusCardByRole(MessageUtils.getString(R.string.str_voice_moment_describe), 0);
        } else {
            // A seated player gets the speaking card only when the restored current speaker is
            // their own position. The stored milliseconds are converted to whole seconds.
            if (spyGameRestoreMessage != null && spyGameRestoreMessage.speech_info != null && spyGameRestoreMessage.speech_info.current != null) {
                int position = spyGameRestoreMessage.speech_info.current.position;
                int duration = spyGameRestoreMessage.speech_info.duration / 1000;
                if (PositionHelper.isSelfPosition(position)) {
                    String role = PersonalDataHolder.getInstance().getSelfRole();
                    voiceTitleViewUI.showPlayerCard(MessageUtils.getString(R.string.str_voice_moment_describe), role, true, duration);
                }
            }
        }
    }

    private void showStatusCardByRole(String text, int duration) {
        // Chooses the card by local position: a player card without the speaking flag, or the
        // master card with both words. Anyone else gets a fixed describing tip that ignores text
        // and duration.
        if (PositionHelper.isPlayer()) {
            String role = PersonalDataHolder.getInstance().getSelfRole();
            voiceTitleViewUI.showPlayerCard(text, role, false, duration);
        } else if (PositionHelper.isMaster()) {
            //显示第一和第二词
            voiceTitleViewUI.showMasterCard(text, VoiceRoomConfig.SpyConfig.getFirst(), VoiceRoomConfig.SpyConfig.getSecond(), duration);
        } else {
            voiceTitleViewUI.showTipMessage(MessageUtils.getString(R.string.str_voice_moment_describe), MessageUtils.getString(R.string.str_voice_player_des_ing), null);
        }
    }
}
