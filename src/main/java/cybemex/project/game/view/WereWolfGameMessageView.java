/*
 * Turns the room's game events into entries in a chat and judge message list, and keeps the role
 * panel and the player/observer chat switch in step with the game. The game context delivers
 * events to the overridden handlers; it registers this object in the constructor and unregisters
 * it in destroy. Most handlers build a WereWolfGameMessage with one of its factory methods and
 * pass it to addMessage, which appends it to the adapter and scrolls to the end only while the
 * user is already reading the newest entry. The disconnect and connect handlers share a flag and a
 * lazily created popup, so each outage adds one pair of notices. Every handler shown returns
 * false.
 */
package cybemex.project.game.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garteria.RxHelper;
import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.common.model.ApplyResult;
import cybemex.project.common.model.AssginedRoleResult;
import cybemex.project.common.model.CheckResult;
import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.popup.SocketStatePopup;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.GameEventAdapter;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.adapter.WereWolfGameMessageAdapter;
import cybemex.project.game.dialog.WereWolfRoleIntroduceDialog;
import cybemex.project.game.model.WereWolfExchangeResult;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfGameMessage;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;
import cybemex.project.game.model.WereWolfObserverMember;
import cybemex.project.game.util.WereWolfStringUtils;

import org.json.JSONObject;

public class WereWolfGameMessageView extends GameEventAdapter implements Destroyable {

    private TextView mGameRoleRule;
    private View mGameRoleContainer;
    private View mGameRoleLine;
    private TextView mGameRole;
    private TextView mGameRoleDetail;
    private ListView mGameMessageList;
    private WereWolfGameMessageAdapter mMessageAdapter;
    /**
     * Starts true so the list follows new messages until the user scrolls up; only the scroll
     * listener in init changes it, and addMessage reads it.
     */
    private boolean mShouldScrollAuto = true;
    private WereWolfGameContext mWolfGameContext;
    //记录是否已添加断线提示，重连时据此添加重连提示
    private boolean mHasAddDisconnectMsg = false;
    private View mGameMessageSwitchContainer;
    private Button btnPlayerMessage;
    private Button btnObserverMessage;
    //断线时盖在房间上的提示
    private SocketStatePopup mSocketStatePopup;

    /**
     * Registers for game events before any view is looked up; all views are found under the middle
     * container of the game root view, and the chat switch buttons are found inside their own
     * container.
     */
    public WereWolfGameMessageView(WereWolfGameContext wolfGameActivity) {
        mWolfGameContext = wolfGameActivity;
        mWolfGameContext.registerProcessListener(this);
        View rootView = mWolfGameContext.getGameRootView().findViewById(R.id.id_werewolf_game_mid_container);
        mGameRoleRule = rootView.findViewById(R.id.id_werewolf_role_rule);
        mGameRoleContainer = rootView.findViewById(R.id.id_werewolf_game_role_container);
        mGameRoleContainer.setOnClickListener((view) -> {
            new WereWolfRoleIntroduceDialog(mWolfGameContext.getAndroidContext()).showDialog(0);
        });
        mGameRoleLine = rootView.findViewById(R.id.id_werewolf_role_line);
        mGameRole = rootView.findViewById(R.id.id_werewolf_game_role);
        mGameRoleDetail = rootView.findViewById(R.id.id_werewolf_game_role_detail);
        mGameMessageList = rootView.findViewById(R.id.id_werewolf_msg_list);
        //切换玩家聊天和观众聊天
        mGameMessageSwitchContainer = rootView.findViewById(R.id.ll_message_switch_container);
        btnPlayerMessage = mGameMessageSwitchContainer.findViewById(R.id.btn_player_message);
        btnObserverMessage = mGameMessageSwitchContainer.findViewById(R.id.btn_observer_message);
        init();
        initListener();
    }

    private void initListener() {

    }

    /**
     * Hides the role rule, role container and divider until a start, role assignment or restore
     * event shows them, then attaches the adapter. It also sets the initial visibility of the chat
     * switch.
     */
    private void init() {
        mGameRoleRule.setVisibility(View.GONE);
        mGameRoleContainer.setVisibility(View.GONE);
        mGameRoleLine.setVisibility(View.GONE);
        mMessageAdapter = new WereWolfGameMessageAdapter(mWolfGameContext);
        mGameMessageList.setAdapter(mMessageAdapter);
        mGameMessageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The auto-scroll choice is made only when scrolling stops, not on each scroll
                // frame. With 20 items and item 19 as the last visible one, the list keeps
                // following new messages; if scrolling stops with item 15 last, it stays put.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        mShouldScrollAuto = true;
                    } else {
                        mShouldScrollAuto = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //切换玩家聊天
        btnPlayerMessage.setOnClickListener(view -> {
            // Switching lists always jumps to the newest entry of the chosen list, whatever
            // mShouldScrollAuto says; the text colors and backgrounds of the two buttons are
            // swapped to mark the one in use.
            mMessageAdapter.switchToPlayerMessage();
            mGameMessageList.setSelection(mMessageAdapter.getCount() - 1);
            //切换按钮状态
            btnPlayerMessage.setBackgroundResource(R.drawable.drawable_bg_message_player_use);
            btnPlayerMessage.setTextColor(Color.parseColor("#1a0860"));
            btnObserverMessage.setBackgroundResource(R.drawable.drawable_bg_message_observer_use);
            btnObserverMessage.setTextColor(Color.parseColor("#ffffff"));
        });

        //切换观众聊天
        btnObserverMessage.setOnClickListener(view -> {
            mMessageAdapter.switchToObserverMessage();
            mGameMessageList.setSelection(mMessageAdapter.getCount() - 1);
            //切换按钮状态
            btnObserverMessage.setBackgroundResource(R.drawable.drawable_bg_message_player_use);
            btnObserverMessage.setTextColor(Color.parseColor("#1a0860"));
            btnPlayerMessage.setBackgroundResource(R.drawable.drawable_bg_message_observer_use);
            btnPlayerMessage.setTextColor(Color.parseColor("#ffffff"));
        });
        updateSwitchMessageButton();
    }

    private void roleContainerTurnIntoGameOver() {
        mGameRoleLine.setVisibility(View.GONE);
        mGameRoleRule.setVisibility(View.GONE);
        mGameRoleContainer.setVisibility(View.GONE);
    }

    /**
     * The role text is shown only when the context reports a role for this user; the divider is
     * not changed here, and handleRestoreRoom sets it right after this call. When the game is not
     * running, all three role views are hidden.
     */
    private void turnIntoGaming(boolean isGaming) {
        if (isGaming) {
            if (TextUtils.isEmpty(mWolfGameContext.getSelfRole())) {
                mGameRoleContainer.setVisibility(View.GONE);
            } else {
                mGameRoleContainer.setVisibility(View.VISIBLE);
                mGameRole.setText(MessageUtils.getRole(mWolfGameContext.getSelfRole()));
            }
        } else {
            roleContainerTurnIntoGameOver();
        }
    }

    /**
     * Once destroy has nulled the adapter, this drops messages instead of adding them. The scroll
     * to count - 1 puts the newest entry in view, and it only happens while mShouldScrollAuto is
     * true.
     */
    public void addMessage(WereWolfGameMessage message) {
        if (mMessageAdapter != null) {
            mMessageAdapter.addMessage(message);
            if (mShouldScrollAuto) {
                mGameMessageList.setSelection(mMessageAdapter.getCount() - 1);
            }
        }
    }

    /**
     * 更新切换聊天按钮
     */
    private void updateSwitchMessageButton() {
        // Only observers get the player/observer chat switch. The method is called again on join,
        // game over, restore, observer join, taking a seat and going to observe, because any of
        // these can change whether this user is an observer.
        if (mWolfGameContext.isObserver()) {
            mGameMessageSwitchContainer.setVisibility(View.VISIBLE);
        } else {
            mGameMessageSwitchContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        if (mSocketStatePopup != null) {
            mSocketStatePopup.hide();
        }
        if (mMessageAdapter != null) {
            mMessageAdapter.destroy();
            mMessageAdapter = null;
        }
        mWolfGameContext.unRegisterProcessListener(this);
        mWolfGameContext = null;
    }

    @Override
    public boolean handleGameSocketConnect() {
        // The reconnect notice is added only when a disconnect notice came before it, and clearing
        // the flag lets the next outage add a new pair.
        if (mSocketStatePopup != null) {
            mSocketStatePopup.hide();
        }
        if (mHasAddDisconnectMsg) {
            addMessage(WereWolfGameMessage.CreateSystemMessage(WereWolfStringUtils.getString(R.string.socket_reconnect)));
            mHasAddDisconnectMsg = false;
        }
        return false;
    }

    @Override
    public boolean handleGameSocketDisconnect() {
        // Paired with handleGameSocketConnect through mHasAddDisconnectMsg. Repeated disconnect
        // events add one notice per outage, and a reconnect notice is added only if a disconnect
        // notice came first. The popup covers the room until the socket is back.
        if (mSocketStatePopup == null) {
            // The popup is built and put into its reconnecting state only once; each later
            // disconnect just shows the same instance again over the game root view.
            mSocketStatePopup = new SocketStatePopup(mWolfGameContext.getAndroidContext());
            mSocketStatePopup.showReconnecting();
        }
        mSocketStatePopup.showAt(mWolfGameContext.getGameRootView());
        if (!mHasAddDisconnectMsg) {
            addMessage(WereWolfGameMessage.CreateSystemMessage(WereWolfStringUtils.getString(R.string.socket_disconnect)));
            mHasAddDisconnectMsg = true;
        }
        return false;
    }

    @Override
    public boolean handleJoin(WereWolfGameMember member, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateSystemMessage(WereWolfStringUtils.getFormattedString(R.string.werewolf_game_member_join, member.memberName)));
        updateSwitchMessageButton();
        return false;
    }

    @Override
    public boolean handleLeave(int position, WereWolfGameMember member, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateSystemMessage(WereWolfStringUtils.getFormattedString(R.string.werewolf_game_member_leave, member.memberName)));
        return false;
    }

    @Override
    public boolean handleKickOut(int position, WereWolfGameMember member, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateSystemMessage(MessageUtils.getKickOutMessage(member.memberName)));
        return false;
    }

    @Override
    public boolean handleUpdateMaster(int position, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateSystemMessage(MessageUtils.updateRoomOwner(mWolfGameContext, position)));
        return false;
    }

    @Override
    public boolean handleSystemMessage(String channel, String message, JSONObject data) {
        // Only system messages on the "text" channel reach the list; messages on any other channel
        // are ignored here.
        if (TextUtils.equals(channel, "text")) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", message));
        }
        return false;
    }

    @Override
    public boolean handleStart(StartResult start, JSONObject data) {
        // A new game empties the list before any start message is added, so entries from the
        // previous round are gone. If the board summary is empty, the rule view keeps whatever
        // visibility it had before.
        mMessageAdapter.clearAll();
        mMessageAdapter.updateDayState();
        String systemMessage = MessageUtils.getGameStartSystemMessageForBoard(start);
        if (!TextUtils.isEmpty(systemMessage)) {
            mGameRoleRule.setText(systemMessage);
            mGameRoleRule.setVisibility(View.VISIBLE);
        }
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed("", MessageUtils.getGameStartSystemMessage(data)));
        return false;
    }

    @Override
    public boolean handleAssginedRole(AssginedRoleResult data, JSONObject extra) {
        // Showing the role also shows the divider, which turnIntoGaming leaves untouched.
        mGameRoleLine.setVisibility(View.VISIBLE);
        mGameRoleContainer.setVisibility(View.VISIBLE);
        mGameRole.setText(MessageUtils.getRole(data.role));
        return false;
    }

    @Override
    public boolean handleSunUp(int day, JSONObject data) {
        mMessageAdapter.updateDayState();
        return false;
    }

    @Override
    public boolean handleSunSet(int day, int night, JSONObject data) {
        mMessageAdapter.updateDayState();
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed("", MessageUtils.getSunSetSystemMessage(day)));
        return false;
    }

    @Override
    public boolean handleDeathInfo(DeathInfo info) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getDeathInfoSystemMessage(info)));
        return false;
    }

    @Override
    public boolean handleGift(String gift, String targetId, int position, int number, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateMemberMessageForGift(position, targetId, gift));
        return false;
    }

    @Override
    public boolean handleChat(int position, String row, JSONObject data) {
        // Chat without data is treated as channel "all". A missing "channel" key comes back from
        // optString as an empty string. Only "death" goes to the observer list; every other value
        // becomes a player message.
        String channel = "all";
        if (data != null) {
            channel = data.optString("channel");
        }
        if (TextUtils.equals("death", channel)) {
            addMessage(WereWolfGameMessage.CreateObserverMessage(position, row));
        } else {
            addMessage(WereWolfGameMessage.CreateMemberMessage(position, row));
        }
        return false;
    }

    @Override
    public boolean handleCheckResult(CheckResult checkResult) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getCheckResultString(checkResult.position, checkResult.role)));
        return false;
    }

    @Override
    public boolean handleKillResult(int position, JSONObject extra) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getWolfKillMessage(position)));
        return false;
    }

    @Override
    public boolean handleTakeAwayResult(DeathInfo deathInfo) {
        String message = MessageUtils.getTakeAwayResultSystemMessage(deathInfo);
        if (!TextUtils.isEmpty(message)) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", message));
        }
        return false;
    }

    @Override
    public boolean handleSheriffResult(int position, int type, JSONObject extra) {
        // Any position above zero names the elected sheriff; zero or a negative value adds the "no
        // result" notice instead.
        if (position > 0) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getSheriffResultString(position)));
        } else {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.system_apply_no_result)));
        }
        return false;
    }


    @Override
    public boolean handleHandOverResult(int from_position, int to_position, JSONObject extra) {
        // A target of -1 means the badge went to no one. Otherwise two entries are added in order:
        // the handover from one seat to the other, then the new sheriff announcement for the
        // target.
        if (to_position == -1) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getHandoverResultNoSheriffSystemMessage()));
        } else {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getSheriffTurnResult(from_position, to_position)));
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getSheriffResultString(to_position)));
        }
        return false;
    }

    @Override
    public boolean handleLinkResult(LinkResult data) {
        String resultMsg = MessageUtils.getGameLinkResultMessage(mWolfGameContext, data);
        if (!TextUtils.isEmpty(resultMsg)) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", resultMsg));
        }
        return false;
    }

    @Override
    public boolean handleApply(int position, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed("", MessageUtils.getApplySystemMessage()));
        return false;
    }

    @Override
    public boolean handleApplyResult(ApplyResult result) {
        String applyResult = MessageUtils.getApplyResultSystemMessage(result);
        if (!TextUtils.isEmpty(applyResult)) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", applyResult));
        }
        return false;
    }

    @Override
    public boolean handleGiveUpApply(int position, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed("", MessageUtils.getGiveUpPositionString(position)));
        return false;
    }

    @Override
    public boolean handleAppendTime(int second, int max, int total, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed("", MessageUtils.getString(R.string.user_delay_time_card_hint, Integer.toString(second), Integer.toString(max))));
        return false;
    }

    @Override
    public boolean handleProtectResult(int position, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.protect_result_text, "" + position)));
        return false;
    }

    @Override
    public boolean handleBoom(int position, boolean isBackEnd, int boomTime, JSONObject data) {
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed("", MessageUtils.getString(R.string.werewolf_boom, "" + position)));
        return false;
    }

    @Override
    public boolean handleBoomAway(WereWolfGameSurvivorsInfo survivorsInfo) {
        return false;
    }

    @Override
    public boolean handleBoomAwayResult(DeathInfo deathInfo) {
        // One entry is added per non-null item, with both indexes shown one higher than received.
        // For example, killer 0 and killed 3 appear as 1 and 4. A null or empty list adds nothing.
        if (deathInfo != null && deathInfo.death_info != null && deathInfo.death_info.size() > 0) {
            for (DeathInfo.DeathInfoItem item : deathInfo.death_info) {
                if (item != null) {
                    addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.werewolf_boom_away, "" + (item.killer + 1), "" + (item.killed + 1))));
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleRobCardResult(String type, JSONObject data) {
        // Rob card, append time and check card results share the outcome strings handled in
        // handleCardUseResult.
        return handleCardUseResult(type, data);
    }

    @Override
    public boolean handleAppendTimeResult(String type, JSONObject data) {
        return handleCardUseResult(type, data);
    }

    @Override
    public boolean handleCheckCardResult(String type, JSONObject data) {
        return handleCardUseResult(type, data);
    }

    @Override
    public boolean handleCardUseResult(String type, JSONObject data) {
        // Only the four listed outcomes add a message, and "failed" and "illegal_state" show the
        // same text. Any other type value adds nothing.
        switch (type) {
            case "not_enough_card": {
                addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.apply_role_result_not_enough_card)));
                break;
            }
            case "not_enough_roles": {
                addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.apply_role_result_not_enough_roles)));
                break;
            }
            case "failed": {
                addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.apply_card_failed)));
                break;
            }
            case "illegal_state": {
                addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getString(R.string.apply_card_failed)));
                break;
            }
        }
        return false;
    }

    @Override
    public boolean handleSaveResult(int position, JSONObject data) {
        // A position of -1 adds nothing; the poison result below follows the same rule.
        if (position != -1) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getSaveMemberString(position)));
        }
        return false;
    }

    @Override
    public boolean handlePoisonResult(int position, JSONObject data) {
        if (position != -1) {
            addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getPoisonMember(position)));
        }
        return false;
    }

    @Override
    public boolean handleVoteResult(VoteResultInfo info) {
        // "apply" picks the sheriff election title and any other type picks the death vote title.
        // The same title heads both entries: the per-vote breakdown first, then the red summary
        // line.
        String title = "";
        if (info.type.equals("apply")) {
            title = WereWolfStringUtils.getString(R.string.werewolf_game_vote_type_apply);
        } else {
            title = WereWolfStringUtils.getString(R.string.werewolf_game_vote_type_death);
        }
        addMessage(WereWolfGameMessage.CreateJudgeMessageVote(title, info.vote_info));
        addMessage(WereWolfGameMessage.CreateJudgeMessageRed(title, MessageUtils.getVoteResultSystemMessage(info)));
        return false;
    }

    @Override
    public boolean handleExchangeResult(WereWolfExchangeResult result, JSONObject data) {
        if (result != null && result.positions != null && result.positions.size() > 0) {
            // A message is added only when exactly two positions arrive; one or three positions
            // are ignored. Positions [2, 5] are shown as 3 and 6.
            if (result.positions.size() == 2) {
                int first = result.positions.get(0);
                int second = result.positions.get(1);
                String message = WereWolfStringUtils.getFormattedString(R.string.werewolf_room_magician_result, Integer.toString((first + 1)), Integer.toString((second + 1)));
                addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", message));
            }
        }
        return false;
    }

    @Override
    public boolean handleGameOver(GameOverResult data) {
        // The day state is updated before the final message is added, then the role area is hidden
        // and the chat switch is checked again because the user's observer status may have
        // changed.
        mMessageAdapter.updateDayState();
        addMessage(WereWolfGameMessage.CreateJudgeMessageBlue("", MessageUtils.getGameOverSystemMessage(data)));
        roleContainerTurnIntoGameOver();
        updateSwitchMessageButton();
        return false;
    }

    @Override
    public boolean handleRestoreRoom(RestoreResult data) {
        // Runs turnIntoGaming first; the rule and divider below are then set from the restored
        // room's role map alone. So even when the game is not running, a non-empty board summary
        // shows the divider again after turnIntoGaming hid it.
        turnIntoGaming(mWolfGameContext.isGaming());
        String systemMessage = MessageUtils.getGameStartSystemMessageForBoard(data.room_info.config.role_map);
        if (!TextUtils.isEmpty(systemMessage)) {
            mGameRoleRule.setText(systemMessage);
            mGameRoleRule.setVisibility(View.VISIBLE);
            mGameRoleLine.setVisibility(View.VISIBLE);
        } else {
            mGameRoleRule.setVisibility(View.GONE);
            mGameRoleLine.setVisibility(View.GONE);
        }
        updateSwitchMessageButton();
        return false;
    }

    @Override
    public boolean handleObserverJoin(WereWolfObserverMember user, JSONObject data) {
        updateSwitchMessageButton();
        return false;
    }

    @Override
    public boolean handleUpSeat(WereWolfObserverMember user, JSONObject data) {
        updateSwitchMessageButton();
        // Taking a seat switches the adapter back to player messages, but the button backgrounds
        // and colors are only changed in the click listeners set up in init.
        mMessageAdapter.switchToPlayerMessage();
        return false;
    }

    @Override
    public boolean handleToObserve(WereWolfGameMember user, JSONObject data) {
        updateSwitchMessageButton();
        return false;
    }
}
