/*
 * Drives the on-screen side of a twelve-seat werewolf game. It builds the title, notice board,
 * console, message and per-seat views over the activity's root view, then turns incoming game
 * events into dialogs, background changes and gift animations. Every phase handler follows the
 * same order: it dismisses the dialog held in mCurGameDialog, replaces it with a new one and shows
 * that for a duration, so at most one tracked phase dialog is up at a time. Seated players get the
 * full handler set through this class itself, while observers get only mObserverProcess, which
 * swaps backgrounds and plays gifts. When a seat change ends, the registration is swapped to match
 * the current observer status, and destroy unregisters whichever listener is active at that point.
 */
package cybemex.project.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import cn.sytarex.support.JsonUtils;

import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.app.R;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;

import java.util.List;
import java.util.Map;

import cybemex.project.common.api.AppInfo;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exhibition.card.CardEvents;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.exhibition.gift.giftboard.GiftActionEvent;
import cybemex.project.common.model.AssginedRoleResult;
import cybemex.project.common.model.CheckResult;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.model.WakeToKillResult;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.component.GameMember;
import cybemex.project.game.dialog.WereWolfBoomAwayDialog;
import cybemex.project.game.dialog.WereWolfBoomDialog;
import cybemex.project.game.dialog.WereWolfCardCheckDialog;
import cybemex.project.game.dialog.WereWolfCardCheckResultDialog;
import cybemex.project.game.dialog.WereWolfConfirmLoversDialog;
import cybemex.project.game.dialog.WereWolfCupidSelectDialog;
import cybemex.project.game.dialog.WereWolfDemonCheckDialog;
import cybemex.project.game.dialog.WereWolfDemonCheckResultDialog;
import cybemex.project.game.dialog.WereWolfExchangeDialog;
import cybemex.project.game.dialog.WereWolfGameOverDialog;
import cybemex.project.game.dialog.WereWolfHandOverDialog;
import cybemex.project.game.dialog.WereWolfHandOverSheriffResultDialog;
import cybemex.project.game.dialog.WereWolfIdentityDialog;
import cybemex.project.game.dialog.WereWolfPoisonDialog;
import cybemex.project.game.dialog.WereWolfProtectDialog;
import cybemex.project.game.dialog.WereWolfRobCardDialog;
import cybemex.project.game.dialog.WereWolfRunInElectionDialog;
import cybemex.project.game.dialog.WereWolfSaveDialog;
import cybemex.project.game.dialog.WereWolfSeerCheckDialog;
import cybemex.project.game.dialog.WereWolfSeerCheckResultDialog;
import cybemex.project.game.dialog.WereWolfSheriffElectedDialog;
import cybemex.project.game.dialog.WereWolfSheriffSpeechOrderDialog;
import cybemex.project.game.dialog.WereWolfTakeAwayDialog;
import cybemex.project.game.dialog.WereWolfVoteDialog;
import cybemex.project.game.model.WereWolfDialogController;
import cybemex.project.game.model.WereWolfExchange;
import cybemex.project.game.model.WereWolfExchangeResult;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;
import cybemex.project.game.model.WereWolfGiftRebate;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.popup.CountdownPopup;
import cybemex.project.game.util.WereWolfRoomHelper;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.view.SpeakPopupWindow;
import cybemex.project.game.view.WereWolfGameMemberView;
import cybemex.project.game.view.WereWolfGameMessageView;
import cybemex.project.game.view.WereWolfGameNoticeBoardView;
import cybemex.project.game.view.WereWolfGameOperatingFloorView;
import cybemex.project.game.view.WereWolfGameTitleView;
import cybemex.project.game.view.WereWolfGameTopLayer;
import cybemex.project.game.view.WereWolfKillView;
import cybemex.project.game.werewolfres.WereWolfResources;

import org.json.JSONObject;

/**
 * 狼人杀UI控制器
 */
public class WereWolfGameUIController extends GameEventAdapter implements Destroyable, ProcessListener {

    //游戏上下文
    private WereWolfGameContext mWereWolfGameContext;

    //Activity层root View
    private View mRootView;

    /**
     * Android context taken once from the game context in the constructor; most dialogs and the
     * speak popup are built with it.
     */
    private Context mContext;

    /**
     * 游戏中弹出框
     */
    private WereWolfDialogController mCurGameDialog = null;

    /**
     * 游戏中顶部看牌,飞屏等UI
     */
    private WereWolfGameTopLayer mWereWolfTopLayer = null;

    /**
     * 游戏中top
     */
    private WereWolfGameTitleView mWereWolfTitleView = null;

    /**
     * 游戏中交互view
     */
    private WereWolfGameNoticeBoardView mWereWolfSystemBoardView = null;


    /**
     * 游戏中功能区域View
     */
    private WereWolfGameOperatingFloorView mWereWolfConsoleView = null;

    /**
     * 游戏中消息pop window
     */
    private WereWolfGameMessageView mWolfGameMessageView = null;

    /**
     * 游戏中语音播放Popupwindow
     */
    private SpeakPopupWindow mWereWolfSpeakPopWindow = null;

    /**
     * 游戏位置管理器
     */
    private SparseArray<WereWolfGameMemberView> mWolfGamePositionViewList = new SparseArray<>(0);

    //发言倒计时提示
    private CountdownPopup countDownStatePopWindow = null;


    /**
     * Builds all child views before anything can call back into them, then sets up window padding,
     * the 12 seat views, the daytime background and the event subscriptions, and only after that
     * registers a game-event listener. mObserverProcess is a field initializer, so it already
     * exists here when an observer needs it registered.
     */
    public WereWolfGameUIController(WereWolfGameContext gameContext) {
        mWereWolfGameContext = gameContext;
        // Hands this object to addProcessLifeCycle, a registration separate from the game-event
        // listener chosen at the end of the constructor.
        mWereWolfGameContext.addProcessLifeCycle(this);
        mContext = mWereWolfGameContext.getAndroidContext();
        mRootView = mWereWolfGameContext.getGameRootView();
        mWereWolfTopLayer = new WereWolfGameTopLayer(mRootView);
        mWereWolfTitleView = new WereWolfGameTitleView(mWereWolfGameContext, mRootView.findViewById(R.id
                .id_werewolf_game_title_container));
        mWereWolfSystemBoardView = new WereWolfGameNoticeBoardView(mWereWolfGameContext);
        mWereWolfConsoleView = new WereWolfGameOperatingFloorView(mWereWolfGameContext);
        mWolfGameMessageView = new WereWolfGameMessageView(mWereWolfGameContext);
        // The card manager owned by the top layer's gift animation view is published to the game
        // context under "WEREWOLF_CARD_SERVICE".
        mWereWolfGameContext.addService("WEREWOLF_CARD_SERVICE", mWereWolfTopLayer.getGiftAnimationView().getCardManager());
        initWereWolfWindow();
        initWereWolfMembers();
        initWereWolfBackGround();
        initListener();

        // The listener chosen here must stay the one destroy later unregisters;
        // updatePersonalIdentity keeps the two in step when a seat change flips observer status.
        if (mWereWolfGameContext.isObserver()) {
            mWereWolfGameContext.registerProcessListener(mObserverProcess);
        } else {
            mWereWolfGameContext.registerProcessListener(this);
        }
    }

    private void initListener() {
        // Each subscription is created with this object as owner and runs its work through
        // check().post, except the add-friend request, which runs directly in its callback.
        RxHelper.create(this, ViewEvent.SpeakViewEvent.class).setCallback(e -> {
            mWereWolfGameContext.check().post(() -> {
                // Only press and release are handled: press lazily creates and shows the speak
                // popup, release creates it if needed and hides it, and any other motion action is
                // ignored.
                switch (e.getMotionEvent()) {
                    case MotionEvent.ACTION_DOWN:
                        checkAndCreateSpeakPopWindow();
                        showSpeakPopWindow();
                        break;
                    case MotionEvent.ACTION_UP:
                        checkAndCreateSpeakPopWindow();
                        dismissSpeakPopWindow();
                        break;
                }
            });
        }).execute();
        RxHelper.create(this, CardEvents.CheckCardEvent.class).setCallback(event -> {
            mWereWolfGameContext.check().post(() -> {
                // The card-check dialog is shown directly, not stored in mCurGameDialog, so it
                // neither dismisses the phase dialogs nor is dismissed by them.
                new WereWolfCardCheckDialog(mWereWolfGameContext.getAndroidContext(),
                        mWereWolfGameContext.getSelectMemberAll()).showDialog(0);
            });
        }).execute();

        RxHelper.create(this, ViewEvent.SpeechDangerTimeEvent.class).setCallback(e -> {
            mWereWolfGameContext.check().post(() -> {
                // The countdown popup is created on the first danger-time event and reused
                // afterwards; each event restarts it with a count of 6 anchored on the root view.
                if (countDownStatePopWindow == null) {
                    countDownStatePopWindow = new CountdownPopup(mWereWolfGameContext.getAndroidContext());
                }
                countDownStatePopWindow.showWithCountdown(mRootView, 6);
            });
        }).execute();
        RxHelper.create(this, ViewEvent.SpeechNoDangerTimeEvent.class).setCallback(e -> {
            mWereWolfGameContext.check().post(() -> {
                // A no-danger event that arrives before any danger event finds no popup and does
                // nothing.
                if (countDownStatePopWindow != null) {
                    countDownStatePopWindow.cancelCountdown();
                }
            });
        }).execute();
        RxHelper.create(this, ViewEvent.RequestAddFriendEvent.class).setCallback(e -> {
            // Observers cannot send friend requests from here. Seats are numbered from 1 but the
            // request takes a 0-based index, so a target in seat 3 is sent as 2; a position below
            // 1 sends nothing.
            if (!mWereWolfGameContext.isObserver()) {
                int position = mWereWolfGameContext.getPositionByUserId(e.getToUserId());
                if (position >= 1) {
                    RoomSocketEngineHelper.sendRequestFriendInGame(e.getToUserId(), position - 1);
                }
            }
        }).execute();
    }

    /**
     * 初始化游戏中Window
     */
    private void initWereWolfWindow() {
        try {
            // If the main root view is missing, the null dereference is caught and printed, and
            // the window keeps its default padding.
            View rootView = mWereWolfGameContext.getGameRootView().findViewById(R.id.id_werewolf_game_main_root);
            if (AppInfo.isImmersiveStatusBar()) {
                rootView.setPadding(0, ScreenUtils.dpToPx(25.0F), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化游戏中背景
     */
    private void initWereWolfBackGround() {
        this.initWereWolfBackGroundSunUp();
    }

    private void initWereWolfBackGroundSunUp() {
        try {
            // On Lollipop and later the window is laid out fullscreen with a transparent status
            // bar, so the daytime background shows behind it; older versions color the status bar
            // with the game type's daytime color instead. The background is set outside the try,
            // so it is applied even if the status-bar step throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Activity activity = mWereWolfGameContext.getActivity();
                mWereWolfGameContext.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Utils.setWindowStatusBarColor(mWereWolfGameContext.getActivity(), WereWolfResources.getSunupStatusbar(mWereWolfGameContext.getGameType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRootView.setBackgroundResource(WereWolfResources.getSunupIcon(mWereWolfGameContext.getGameType()));
    }

    private void initWereWolfBackGroundSunSet() {
        try {
            // Mirrors initWereWolfBackGroundSunUp with the night resources for the current game
            // type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Activity activity = mWereWolfGameContext.getActivity();
                mWereWolfGameContext.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Utils.setWindowStatusBarColor(mWereWolfGameContext.getActivity(), WereWolfResources.getSunsetStatusbar(mWereWolfGameContext.getGameType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRootView.setBackgroundResource(WereWolfResources.getSunsetIcon(mWereWolfGameContext.getGameType()));
    }

    /**
     * 初始化位置View
     */
    private void initWereWolfMembers() {
        // Seat views are keyed by seat number 1 to 12 and key 0 stays empty, so every seat lookup
        // in this class expects 1-based positions.
        for (int i = 1; i <= 12; i++) {
            WereWolfGameMemberView memberView = new WereWolfGameMemberView(mWereWolfGameContext, i);
            mWolfGamePositionViewList.put(i, memberView);
        }
    }

    public void setTitleCloseAction(View.OnClickListener listener) {
        if (mWereWolfTitleView != null) {
            mWereWolfTitleView.setCloseAction(listener);
        }
    }

    private PointF getPositionMemberPoint(int position) {
        // A position with no seat view, anything outside 1 to 12, makes get return null and this
        // call throw; in handleGiftInner that exception is caught and printed.
        return mWolfGamePositionViewList.get(position).getPositionMemberPoint();
    }

    private int getPositionMemberWidth(int position) {
        // Same 1-based seat lookup as getPositionMemberPoint, with the same range rule.
        return mWolfGamePositionViewList.get(position).getPositionMemberWidth();
    }

    private int getPositionMemberHeight(int position) {
        return mWolfGamePositionViewList.get(position).getPositionMemberHeight();
    }

    private GameMember.MemberRecord getGameMemberLightData(int position) {
        // Returns null when the game context has no member in that seat, so callers must allow a
        // null record.
        WereWolfGameMember member = mWereWolfGameContext.getGameMember(position);
        return member != null ? member.turnIntoGameMemberData() : null;
    }

    /**
     * 游戏对话框之前做的事情
     */
    private void beforeShowGameDialog() {
        // Dismisses the previous dialog without clearing the field; in every handler the reference
        // is overwritten by the assignment that follows this call.
        if (mCurGameDialog != null) {
            mCurGameDialog.dismiss();
        }
    }

    /**
     * 游戏中Dialog弹出框
     */
    private void showGameDialog(int duration) {
        // The duration is passed through unchanged. Handlers convert millisecond fields with /
        // 1000, so 15000 becomes 15 and 15999 also becomes 15 by integer division, while handlers
        // given a plain duration argument pass it as is.
        if (mCurGameDialog != null) {
            mCurGameDialog.showDialog(duration);
        }
    }


    /**
     * 检查并且创建Popupwindow
     */
    private void checkAndCreateSpeakPopWindow() {
        // Lazy creation lets a release event that arrives first still find a popup to query.
        if (mWereWolfSpeakPopWindow == null) {
            mWereWolfSpeakPopWindow = new SpeakPopupWindow(mContext);
        }
    }

    /**
     * 显示Popupwindow
     */
    private void showSpeakPopWindow() {
        // The isShowing checks mean a second press does not show the popup twice and a release
        // with nothing showing does nothing.
        if (mWereWolfSpeakPopWindow != null && !mWereWolfSpeakPopWindow.isShowing()) {
            mWereWolfSpeakPopWindow.showAtCenter(mRootView);
        }
    }

    /**
     * 关闭Popupwindow
     */
    private void dismissSpeakPopWindow() {
        if (mWereWolfSpeakPopWindow != null && mWereWolfSpeakPopWindow.isShowing()) {
            mWereWolfSpeakPopWindow.hide();
        }
    }

    public void setBoardCountDown(int time) {
        if (null != mWereWolfSystemBoardView) {
            // Forwards the count to the notice board with the tag "setBoardCountDown"; after
            // destroy the board is null and the call is skipped.
            mWereWolfSystemBoardView.setSystemBoardCountDown("setBoardCountDown", time);
        }
    }

    @Override
    public void destroy() {
        // Calls RxHelper.register with the same owner object that was passed to RxHelper.create in
        // initListener.
        RxHelper.register(this);
        if (mWereWolfTopLayer != null) {
            mWereWolfTopLayer.destroy();
            mWereWolfTopLayer = null;
        }

        if (mWereWolfTitleView != null) {
            mWereWolfTitleView.destroy();
            mWereWolfTitleView = null;
        }

        if (mWereWolfSystemBoardView != null) {
            mWereWolfSystemBoardView.destroy();
            mWereWolfSystemBoardView = null;
        }

        if (mWereWolfConsoleView != null) {
            mWereWolfConsoleView.destroy();
            mWereWolfConsoleView = null;
        }

        if (mWolfGameMessageView != null) {
            mWolfGameMessageView.destroy();
            mWolfGameMessageView = null;
        }

        // The loop expects all 12 seat views from initWereWolfMembers to be present; clear() then
        // empties the array, so seat lookups after destroy return null.
        if (mWolfGamePositionViewList != null) {
            for (int i = 1; i <= 12; i++) {
                mWolfGamePositionViewList.get(i).destroy();
            }
            mWolfGamePositionViewList.clear();
        }
        // Unregisters according to the current observer status, which updatePersonalIdentity keeps
        // matched to the listener actually registered.
        if (mWereWolfGameContext.isObserver()) {
            mWereWolfGameContext.unRegisterProcessListener(mObserverProcess);
        } else {
            mWereWolfGameContext.unRegisterProcessListener(this);
        }
        mRootView = null;
    }

    /*****************************************************gameEvent start**********************************************/
    private boolean rnReportFlag;

    /**
     * Reports the game start once per controller: rnReportFlag is set after the first call, and
     * later start events skip the report.
     */
    @Override
    public boolean handleStart(StartResult startResult, JSONObject root) {
        if (!rnReportFlag) {
            RoomSocketEngineHelper.userStartGameReportRn();
            rnReportFlag = true;
        }
        // The optional list picks the rob-card dialog layout. Two entries fill the first and third
        // slots with an empty middle, three entries fill all slots, and any other size shows no
        // dialog. The top layer's cards are refreshed in every case.
        if (startResult != null && startResult.optional != null) {
            List<String> list = startResult.optional;
            if (list.size() == 2) {
                beforeShowGameDialog();
                mCurGameDialog = new WereWolfRobCardDialog(mContext, list.get(0), "", list.get(1), mWereWolfTopLayer.getGiftAnimationView());
                showGameDialog(startResult.duration / 1000);
            }

            if (list.size() == 3) {
                beforeShowGameDialog();
                mCurGameDialog = new WereWolfRobCardDialog(mContext, list.get(0), list.get(1), list.get(2), mWereWolfTopLayer.getGiftAnimationView());
                showGameDialog(startResult.duration / 1000);
            }
        }
        if (mWereWolfTopLayer != null) {
            mWereWolfTopLayer.refreshCard();
        }
        // Returns false like nearly every handler here; only handleAddFriend returns true.
        return false;
    }


    /**
     * Shows the assigned role; the duration field is in milliseconds and becomes seconds, so 5000
     * gives 5.
     */
    @Override
    public boolean handleAssginedRole(AssginedRoleResult assginedRoleResult, JSONObject root) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfIdentityDialog(mContext, assginedRoleResult.role);
        showGameDialog(assginedRoleResult.duration / 1000);
        return false;
    }

    /**
     * 处理警长发言顺序
     */
    @Override
    public boolean handleSpeechDirection(int duration, int mostPosition, int minorPosition, JSONObject root) {
        // Skipped only when both positions are -1; if just one of them is -1, it is still passed
        // to getSelectMember as is. The duration argument is used without scaling.
        if (mostPosition != -1 || minorPosition != -1) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfSheriffSpeechOrderDialog(mContext, mWereWolfGameContext.getSelectMember(mostPosition), mWereWolfGameContext.getSelectMember(minorPosition));
            showGameDialog(duration);
        }
        return false;
    }

    /**
     * Nothing is shown if the alive list is null. The kill chooser is built in the container from
     * getGameFakerDialogViewContainer rather than from the Android context, yet it is stored in
     * mCurGameDialog, so the next phase dismisses it.
     */
    @Override
    public boolean handleWakeToKill(WakeToKillResult wakeToKillResult) {
        if (wakeToKillResult.alives != null) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfKillView(mWereWolfTopLayer.getGameFakerDialogViewContainer(), mWereWolfGameContext.getWolfKillMember(wakeToKillResult.alives));
            showGameDialog(wakeToKillResult.duration / 1000);
        }
        return false;
    }


    /**
     * The save prompt takes its duration from the raw JSON through getOptDurTime and passes it
     * without the / 1000 applied to result-object durations.
     */
    @Override
    public boolean handleSave(int deathPosition, boolean canSave, JSONObject root) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfSaveDialog(mContext, canSave, mWereWolfGameContext.getSelectMember(deathPosition));
        showGameDialog(RoomSocketEngineHelper.getOptDurTime(root));
        return false;
    }

    /**
     * Requires a non-null survivorsInfo; its alive list becomes the poison candidates.
     */
    @Override
    public boolean handlePoison(WereWolfGameSurvivorsInfo survivorsInfo, JSONObject root) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfPoisonDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
        showGameDialog(survivorsInfo.duration / 1000);
        return false;
    }

    /**
     * The reset-master dialog comes from WereWolfRoomHelper and is not kept in mCurGameDialog, so
     * this call does not dismiss the current phase dialog.
     */
    @Override
    public boolean handleResetMaster(int duration, JSONObject root) {
        WereWolfRoomHelper.showResetMasterDialog(mContext, duration);
        return false;
    }

    /**
     * 处理警长候选人
     */
    @Override
    public boolean handleApply(int duration, JSONObject root) {
        // Offers the sheriff candidacy prompt, with the duration passed as is.
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfRunInElectionDialog(mContext);
        showGameDialog(duration);
        return false;
    }

    @Override
    public boolean handleVoteResult(VoteResultInfo result) {
        // Only an "apply" vote result that does not set need_pk leads to a dialog. Result
        // positions are 0-based, so the first entry is shifted by one: positions [4] names the
        // player in seat 5. A null or empty list shows nothing.
        if (TextUtils.equals(result.type, "apply")) {
            if (!result.need_pk) {
                List<Integer> positionList = result.positions;
                if (positionList != null && positionList.size() != 0) {
                    int position = positionList.get(0);
                    beforeShowGameDialog();
                    mCurGameDialog = new WereWolfSheriffElectedDialog(mContext, mWereWolfGameContext.getSelectMember(position + 1));
                    showGameDialog(result.duration / 1000);
                }
            }
        }
        return false;
    }

    /**
     * 处理选警长结果
     */
    @Override
    public boolean handleSheriffResult(int position, int duration, JSONObject root) {
        // A position of -1 shows nothing. Here the position goes to getSelectMember as given,
        // without the +1 applied in handleVoteResult.
        if (position != -1) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfSheriffElectedDialog(mContext, mWereWolfGameContext.getSelectMember(position));
            showGameDialog(duration);
        }
        return false;
    }

    @Override
    public boolean handleSystemMessage(String type, String message, JSONObject json) {
        // "dialog" shows a timed message dialog outside mCurGameDialog and "toast" a long toast;
        // "text" and every other type do nothing here.
        if (TextUtils.equals(type, "dialog")) {
            WereWolfRoomHelper.showMessageDialog(mContext, message, RoomSocketEngineHelper.getOptDurTime(json));
        } else if (TextUtils.equals(type, "toast")) {
            ToastUtils.showLong(message);
        } else if (TextUtils.equals(type, "text")) {

        }
        return false;
    }

    /**
     * 处理传递警徽
     */
    @Override
    public boolean handleHandOver(WereWolfGameSurvivorsInfo survivorsInfo) {
        // Skipped when survivorsInfo is null or Utils.targetListIsNull reports its alive list;
        // otherwise the alive members are offered in the hand-over dialog.
        if (survivorsInfo != null && !Utils.targetListIsNull(survivorsInfo.alives)) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfHandOverDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
            showGameDialog(survivorsInfo.duration / 1000);
        }
        return false;
    }

    @Override
    public boolean handleSeerCheck(WereWolfGameSurvivorsInfo survivorsInfo, JSONObject root) {
        // A null info, a null alive list or an empty list shows no seer dialog.
        if (survivorsInfo != null && survivorsInfo.alives != null && survivorsInfo.alives.size() > 0) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfSeerCheckDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
            showGameDialog(survivorsInfo.duration / 1000);
        }
        return false;
    }

    @Override
    public boolean handleCheckResult(CheckResult result) {
        // Shows the role revealed for result.position, taken as a seat number without shifting.
        if (result != null) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfSeerCheckResultDialog(mContext, result.role, mWereWolfGameContext.getSelectMember(result.position));
            showGameDialog(result.duration / 1000);
        }
        return false;
    }

    /**
     * 处理传警徽结果
     */
    @Override
    public boolean handleHandOverResult(int from, int target, JSONObject root) {

        // The operation time is split into halves: the transfer result shows for the first half,
        // then a posted task shows the new sheriff dialog for the second. With an operation time
        // of 7, 7 / 2 is 3, so the first dialog shows for 3, the second is posted after 3000 ms
        // and also shows for 3, and the odd second is dropped. If another phase dialog opens in
        // between, the posted task dismisses that one instead.
        if (target != -1 && from != -1) {
            int optDur = RoomSocketEngineHelper.getOptDurTime(root);
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfHandOverSheriffResultDialog(mContext, mWereWolfGameContext.getSelectMember(from), mWereWolfGameContext.getSelectMember(target));
            showGameDialog(optDur / 2);

            mWereWolfGameContext.check().post(() -> {
                beforeShowGameDialog();
                mCurGameDialog = new WereWolfSheriffElectedDialog(mContext, mWereWolfGameContext.getSelectMember(target));
                showGameDialog(optDur / 2);
            }, (optDur / 2) * 1000);
        }
        return false;
    }

    /**
     * The magician's chooser is built from the alive list together with last_exchanged, both
     * handed to getSelectMemberForMagician.
     */
    @Override
    public boolean handleExchange(WereWolfExchange exchange, JSONObject root) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfExchangeDialog(mWereWolfGameContext.getAndroidContext(), mWereWolfGameContext.getSelectMemberForMagician(exchange.alives, exchange.last_exchanged));
        showGameDialog(exchange.duration / 1000);
        return false;
    }

    /**
     * No UI for the exchange result here; the base adapter's result is returned.
     */
    @Override
    public boolean handleExchangeResult(WereWolfExchangeResult exchangeResult, JSONObject root) {
        return super.handleExchangeResult(exchangeResult, root);
    }

    /**
     * Requires a non-null survivorsInfo; its alive list becomes the check candidates.
     */
    @Override
    public boolean handleDemonCheck(WereWolfGameSurvivorsInfo survivorsInfo, JSONObject root) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfDemonCheckDialog(mWereWolfGameContext.getAndroidContext(), mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
        showGameDialog(survivorsInfo.duration / 1000);
        return false;
    }

    @Override
    public boolean handleDemonCheckResult(boolean result, int duration, JSONObject root) {
        // The boolean becomes the role key "role_god" or "role_not_god" for the result dialog. The
        // checked position is read from the JSON as a 0-based index and shifted, so 2 names seat
        // 3.
        beforeShowGameDialog();
        String scanRole = result ? "role_god" : "role_not_god";
        int checkPosition = RoomSocketEngineHelper.getPositionFromJSON(root) + 1;
        mCurGameDialog = new WereWolfDemonCheckResultDialog(mWereWolfGameContext.getAndroidContext(), scanRole, mWereWolfGameContext.getSelectMember(checkPosition));
        showGameDialog(duration);
        return false;
    }

    /**
     * The game-over dialog gets the whole game context and every member, and is shown with a
     * duration of 0, the same value the card-check dialogs use.
     */
    @Override
    public boolean handleGameOver(GameOverResult result) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfGameOverDialog(mWereWolfGameContext, result, mWereWolfGameContext.getSelectMemberAll());
        showGameDialog(0);
        return false;
    }

    /**
     * Only the background changes at sunrise; any open dialog is left as it is.
     */
    @Override
    public boolean handleSunUp(int duration, JSONObject root) {
        this.initWereWolfBackGroundSunUp();
        return false;
    }


    /**
     * Only the background changes at sunset; the turn_to value is not used here.
     */
    @Override
    public boolean handleSunSet(int duration, int turn_to, JSONObject root) {
        this.initWereWolfBackGroundSunSet();
        return false;
    }

    @Override
    public boolean handleLink(int duration, JSONObject root) {
        // Only a player whose own role string is exactly "cupid" sees the pairing dialog; the
        // alive list is parsed from the raw JSON, and a null parse shows nothing.
        if (TextUtils.equals(mWereWolfGameContext.getSelfRole(), "cupid")) {
            WereWolfGameSurvivorsInfo survivorsInfo = WereWolfRoomHelper.parseSurvivorsInfo(root);
            if (survivorsInfo != null) {
                beforeShowGameDialog();
                mCurGameDialog = new WereWolfCupidSelectDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives), WereWolfStringUtils.getString(R.string.werewolf_game_link_title));
                showGameDialog(duration);
            }
        }
        return false;
    }

    @Override
    public boolean handleLinkResult(LinkResult linkResult) {
        //未取到的位置保持为-1
        int[] pos = {-1, -1};
        // Takes at most the first two keys in the map's iteration order and ignores the Boolean
        // values. Keys are 0-based, so lovers {2, 7} give seats 3 and 8; with a single lover, the
        // second slot stays -1 and is looked up as position 0.
        int index = 0;
        for (Map.Entry<Integer, Boolean> entry : linkResult.lovers.entrySet()) {
            int p = entry.getKey();
            pos[index++] = p;
            if (index >= 2) {
                break;
            }
        }
        WereWolfSelectMember left = mWereWolfGameContext.getSelectMember(pos[0] + 1);
        WereWolfSelectMember right = mWereWolfGameContext.getSelectMember(pos[1] + 1);
        beforeShowGameDialog();
        // The title depends on RoomSocketEngineHelper.isCupid: the cupid gets link_result_title
        // and anyone else gets link_result_yourself_title.
        if (RoomSocketEngineHelper.isCupid(mWereWolfGameContext.getSelfRole())) {
            mCurGameDialog = new WereWolfConfirmLoversDialog(mContext, MessageUtils.getString(R.string.link_result_title), left, right);
        } else {
            mCurGameDialog = new WereWolfConfirmLoversDialog(mContext, MessageUtils.getString(R.string.link_result_yourself_title), left, right);
        }

        showGameDialog(linkResult.duration / 1000);
        return false;
    }

    @Override
    public boolean handleTakeAway(WereWolfGameSurvivorsInfo survivorsInfo, JSONObject root) {
        // A null info, a null alive list or an empty list shows no take-away dialog.
        if (survivorsInfo != null && survivorsInfo.alives != null && survivorsInfo.alives.size() > 0) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfTakeAwayDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
            showGameDialog(survivorsInfo.duration / 1000);
        }
        return false;
    }

    @Override
    public boolean handleBoom(int boomPosition, boolean canBoom, int duration, JSONObject root) {
        // canBoom is passed to the dialog along with the member at boomPosition; the duration is
        // used unscaled.
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfBoomDialog(mContext, canBoom, mWereWolfGameContext.getSelectMember(boomPosition));
        showGameDialog(duration);
        return false;
    }

    @Override
    public boolean handleBoomAway(WereWolfGameSurvivorsInfo survivorsInfo) {
        // Same null and empty guard as the take-away handler.
        if (survivorsInfo != null && survivorsInfo.alives != null && survivorsInfo.alives.size() > 0) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfBoomAwayDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
            showGameDialog(survivorsInfo.duration / 1000);
        }
        return false;
    }

    /**
     * lastPosition goes to getSelectMemberForProtector together with the alive list; survivorsInfo
     * must be non-null.
     */
    @Override
    public boolean handleProtect(WereWolfGameSurvivorsInfo survivorsInfo, int lastPosition, JSONObject root) {
        beforeShowGameDialog();
        mCurGameDialog = new WereWolfProtectDialog(mContext, mWereWolfGameContext.getSelectMemberForProtector(survivorsInfo.alives, lastPosition));
        showGameDialog(survivorsInfo.duration / 1000);
        return false;
    }

    @Override
    public boolean handleVote(int alertDuration, WereWolfGameSurvivorsInfo survivorsInfo, JSONObject root) {
        // The vote dialog uses alertDuration rather than the survivorsInfo duration, and an empty
        // alive list shows nothing.
        if (survivorsInfo != null && survivorsInfo.alives != null && survivorsInfo.alives.size() > 0) {
            beforeShowGameDialog();
            mCurGameDialog = new WereWolfVoteDialog(mContext, mWereWolfGameContext.getSelectMember(survivorsInfo.alives));
            showGameDialog(alertDuration);
        }
        return false;
    }

    /**
     * Seated players and observers share handleGiftInner, so gifts animate the same way for both.
     */
    @Override
    public boolean handleGift(String giftType, String giftName, int from, int target, JSONObject root) {
        return handleGiftInner(giftType, giftName, from, target, root);
    }

    private boolean handleGiftInner(String giftType, String giftName, int from, int target, JSONObject root) {
        // Card-type gifts return early with no animation. Seats 1 to 6 give direction flag 0 and
        // seats 7 to 12 give flag 1, so a gift from seat 4 to seat 9 uses flags 0 and 1.
        if (GiftsSupervisor.IsCardByGiftType(giftType)) {
            return false;
        }
        try {
            boolean leftToRight = true;
            if (from > 6) {
                leftToRight = false;
            } else {
                leftToRight = true;
            }

            boolean toLeftToRight = true;
            if (target > 6) {
                toLeftToRight = false;
            } else {
                toLeftToRight = true;
            }
            PointF fromPointF = getPositionMemberPoint(from);
            PointF targetPointF = getPositionMemberPoint(target);
            // On Lollipop and later, each y is moved down by 25dp, the same amount
            // initWereWolfWindow pads the root with. The points are then copied into new PointF
            // objects for each dispatch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fromPointF.set(fromPointF.x, fromPointF.y + ScreenUtils.dpToPx(25.0F));
                targetPointF.set(targetPointF.x, targetPointF.y + ScreenUtils.dpToPx(25.0F));
            }

            int fromWidth = getPositionMemberWidth(from);
            int fromHeight = getPositionMemberHeight(from);
            int toWidth = getPositionMemberWidth(target);
            int toHeight = getPositionMemberHeight(target);

            // Each offset is the mean of the two seat sizes: widths 100 and 80 give toX 90, and
            // integer division drops the half, so 101 and 80 also give 90.
            int toX = (fromWidth + toWidth) / 2;
            int toY = (fromHeight + toHeight) / 2;

            GiftsSupervisor.DispatchAnimEvent(mContext, "GIFT_FROM_TYPE_GAME", giftType, new PointF(fromPointF.x, fromPointF.y), new PointF(targetPointF.x, targetPointF.y), leftToRight ? 0 : 1, toLeftToRight ? 0 : 1, toX, toY);
            // Only supported gift types go on to the member records, the gift action event and the
            // rebate handling; other types stop after the flight animation.
            if (GiftsSupervisor.SupportThisGiftType(giftType)) {
                GameMember.MemberRecord fromRecord = getGameMemberLightData(from);
                GameMember.MemberRecord targetRecord = getGameMemberLightData(target);
                GiftActionEvent giftEvent = new GiftActionEvent(fromRecord, targetRecord, giftType);
                if (giftEvent != null) {
                    RxHelper.cancel(giftEvent);
                }

                // A missing "gift" object makes gift null and the has() call throw, which lands in
                // the catch below; without a "rebate" key, nothing more happens.
                JSONObject gift = root.optJSONObject("gift");
                if (gift.has("rebate")) {
                    // The rebate is parsed with the shared Gson, and a null result returns false
                    // before any rebate animation. Its int value, for example 20, becomes the
                    // string "20" that both the rebate animation and the chat message carry.
                    WereWolfGiftRebate rebate = JsonUtils.getGson().fromJson(gift.optJSONObject("rebate").toString(), WereWolfGiftRebate.class);
                    if (rebate == null) {
                        return false;
                    }
                    String numberStr = Integer.toString(rebate.value);
                    if (!TextUtils.isEmpty(numberStr)) {
                        GiftsSupervisor.DispatchRebateAnimEvent(mContext, numberStr, new PointF(fromPointF.x, fromPointF.y), new PointF(targetPointF.x, targetPointF.y), leftToRight ? 0 : 1, toLeftToRight ? 0 : 1, toX, toY);
                    } else {
                        return false;
                    }

                    // The chat message goes out only when the receiver is not the current user and
                    // is not flagged by Utils.checkUserIdIsTourist; a null target record throws
                    // here and is caught.
                    if (!TextUtils.equals(targetRecord.userId, GlobalUserState.getGlobalState().getUserId())) {
                        if (!Utils.checkUserIdIsTourist(targetRecord.userId))
                            LeanCloudChatHelper.sendGiftMessageIntoConversationAsync(giftType, targetRecord.userId, targetRecord.userName, targetRecord.avatarUrl, targetRecord.status, numberStr);
                    }
                }
            }

        } catch (Exception e) {
            // Every exception in the animation path is printed and swallowed, and the handler
            // still returns false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps the sender's id, name and icon in a ReceiveAddFriendEvent tagged
     * "werewolf_friend_request" and hands it to RxHelper.cancel; this is the only handler here
     * that returns true.
     */
    @Override
    public boolean handleAddFriend(String fromUserId, String fromUserName, String fromUserIcon, JSONObject root) {
        RxHelper.cancel(new ViewEvent.ReceiveAddFriendEvent(fromUserId, fromUserName, fromUserIcon).setFromType("werewolf_friend_request"));
        return true;
    }

    @Override
    public boolean handleSpeechDirectionResult(int position, JSONObject root) {
        return super.handleSpeechDirectionResult(position, root);
    }

    @Override
    public boolean handleCheckCardResult(String gameType, JSONObject root) {
        // An empty or absent "role" field shows nothing; otherwise the result dialog is shown
        // outside mCurGameDialog with a duration of 0.
        String roleCardResult = root.optString("role");
        if (!TextUtils.isEmpty(roleCardResult)) {
            new WereWolfCardCheckResultDialog(mWereWolfGameContext.getAndroidContext(), roleCardResult).showDialog(0);
        }
        return false;
    }

    /**
     * Restoring a room has no UI effect in this controller.
     */
    @Override
    public boolean handleRestoreRoom(RestoreResult result) {
        return false;
    }

    /*****************************************************gameEvent end************************************************/


/********************************************ObserverGameEvent start***************************************************/

    //观察者流程
    private GameEventAdapter mObserverProcess = new GameEventAdapter() {

        // Observers receive only these four overrides; every other event keeps the
        // GameEventAdapter behaviour, so observers see no phase dialogs. Sunset and sunrise switch
        // the background just as they do for seated players.
        @Override
        public boolean handleSunSet(int duration, int turn_to, JSONObject root) {
            WereWolfGameUIController.this.initWereWolfBackGroundSunSet();
            return false;
        }

        @Override
        public boolean handleSunUp(int duration, JSONObject root) {
            WereWolfGameUIController.this.initWereWolfBackGroundSunUp();
            return false;
        }

        @Override
        public boolean handleGameOver(GameOverResult result) {
            // At game over an observer gets no result dialog; the background is reset to daytime
            // instead.
            WereWolfGameUIController.this.initWereWolfBackGroundSunUp();
            return false;
        }

        @Override
        public boolean handleGift(String giftType, String giftName, int from, int target, JSONObject root) {
            return handleGiftInner(giftType, giftName, from, target, root);
        }
    };
/********************************************ObserverGameEvent end*****************************************************/


/*******************************************ProcessListener start*****************************************************/

    @Override
    public boolean onProcessStart(String processId, JSONObject root) {
        // Process starts and process errors cause no UI change.
        return false;
    }

    @Override
    public boolean onProcessEnd(String processId, JSONObject root) {
        // Only the end of an "up_seat" or "down_seat" process triggers a listener swap.
        if (shouldHandle(processId)) {
            updatePersonalIdentity();
        }
        return false;
    }

    private boolean shouldHandle(String processId) {
        return TextUtils.equals(processId, "up_seat") || TextUtils.equals(processId, "down_seat");
    }

    @Override
    public boolean onProcessError(Exception e) {
        return false;
    }

    private void updatePersonalIdentity() {
        // Swaps to the listener matching the current status. If isObserver is now true, this
        // object is unregistered and mObserverProcess registered, so phase dialogs stop and only
        // backgrounds and gifts remain; otherwise the reverse happens.
        if (mWereWolfGameContext.isObserver()) {
            mWereWolfGameContext.unRegisterProcessListener(this);
            mWereWolfGameContext.registerProcessListener(mObserverProcess);
        } else {
            mWereWolfGameContext.unRegisterProcessListener(mObserverProcess);
            mWereWolfGameContext.registerProcessListener(this);
        }
    }
    /*******************************************ProcessListener end********************************************************/
}
