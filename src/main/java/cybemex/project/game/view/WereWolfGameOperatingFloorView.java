/*
 * Drives the bottom control strip of a werewolf game room: three reusable action slots, a
 * push-to-talk area, a text chat field, a gift button and the seat/observe buttons. Game events
 * arrive through the handle* overrides, and each one switches the strip into a layout (pre-game,
 * speech, normal, night wolf, sunset, dead or observer) by calling the turnInto* helpers. User
 * input goes out as static RoomSocketEngineHelper calls, and the server's echo of that input
 * drives the next layout. The flags mSwitchType, mCanSpeakInNight, mHasJoinElection,
 * mIsSendMuteAll and mIsActionDown carry state between events. Either this object or
 * mObserverProcess is registered for events, depending on the player's role, and destroy() removes
 * both and drops the context.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.R;
import com.common.lifecycle.Destroyable;
import com.validation.core.Validatable;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.FeatureFlags;
import cybemex.project.common.adapter.ChooseTypeAdapter;
import cybemex.project.common.dialog.DebugDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.DebugEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exhibition.card.CardEventService;
import cybemex.project.common.exhibition.card.CardEvents;
import cybemex.project.common.model.ApplyResult;
import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.share.ShareBridgeData;
import cybemex.project.common.share.SharePoolManager;
import cybemex.project.common.utils.ActionRobot;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.GameEventAdapter;
import cybemex.project.game.ProcessListener;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.dialog.WereWolfGamePresentGiftDialog;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;
import cybemex.project.game.model.WereWolfObserverMember;

import org.json.JSONObject;

/**
 * Acts as the seated player's event listener and is also the click, touch, text, type-choice and
 * process listener for its own views. mObserverProcess takes over event handling while the user is
 * only watching.
 */
public class WereWolfGameOperatingFloorView extends GameEventAdapter implements TextWatcher, View.OnClickListener,
        View.OnTouchListener, Destroyable, ChooseTypeAdapter.ChooseTypeListener, ProcessListener {

    /**
     * Log tag, written only by chooseType.
     */
    private static final String TAG = "WereWolfConsoleView";
    /**********************************************************/

    private WereWolfGameContext mWolfGameContext;
    /**
     * Bottom container that every other view is looked up in. Sunset and death hide the whole
     * strip by making this view INVISIBLE, not by hiding each child.
     */
    private View mRootView;

    /**
     * The three action slots have no fixed role. Each turnInto* helper sets the text, the
     * background and a new click listener, so a slot does whatever the last helper applied to it.
     * goneAllActionButton hides all three before a new layout is built.
     */
    private Button mActionLeft;
    private Button mActionMid;
    private Button mActionRight;

    /**
     * Only the room owner in "pre_simple" games sees this; its items feed chooseType.
     */
    private ChooseTypeButton mChooseTypeButton;

    private Button mSwitchButton;
    private EditText mTypeWritingView;
    private Button mSendMessage;

    private Button mSendGift;

    private View mSpeakView;
    private TextView mSpeakViewText;
    /**
     * Points at whichever slot last became the mute-all button and is never cleared, so
     * handleMuteAll and handleUnMuteAll retitle that slot.
     */
    private Button mMuteButton;
    /**
     * Null until turnIntoPrepareButton runs, which only happens for players who are not the owner;
     * changeButtonPrepare does nothing while it is null.
     */
    private Button mPrepareButton;
    /**
     * Set whenever the quit-election role is assigned, even for dead players, and reset to null by
     * disableQuitElectionButton and handleGiveUpApply.
     */
    private Button mQuitElectionButton;

    private View mObserverMode;
    private Button btnUpSeat;
    private Button btnToObserve;

    private boolean mSwitchType = false;//false为语音 true为文字
    /**
     * Whether this player is the one who muted everyone. It is changed only by the server echo for
     * this player's own position, and the mute slot's click sends the opposite command.
     */
    private boolean mIsSendMuteAll = false;
    private boolean mCanSpeakInNight = false;//狼人在黑夜是否是可以讲话
    /**
     * True between press and release on the speak area, and cleared by every endSpeak. While it is
     * true, handleAppendTime does not re-arm the speech timeout.
     */
    private boolean mIsActionDown = false;

    /**
     * Created for every role in the constructor and released in destroy.
     */
    private DebugDialog debugDialog;

    private PointF mSpeakPointF = null;//首次的坐标点

    /**
     * Decides whether a press may start voice. It allows the press when no game is running, when
     * wolves may talk at night, or when the current speaker position equals this player's
     * position. Example: in a game where position 3 is speaking, the player sits at 5 and night
     * talk is off, so the press is refused. A toast is posted through check(), and any exception
     * from check() is caught so the refusal still returns false.
     */
    private Validatable mSpeakEnableFilter = () -> {
        if ((mWolfGameContext.getCurSpeechPosition() == -1 && !mWolfGameContext.isGaming()) || mCanSpeakInNight || !mWolfGameContext.isGaming() || mWolfGameContext.getCurSpeechPosition() == mWolfGameContext.getPersonalPosition()) {
            return true;
        } else {
            try {
                mWolfGameContext.check().post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.can_cut_speaker_txt)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Whether this player is standing in the sheriff election. When someone else speaks,
     * handleSpeech uses it to decide whether the middle slot shows the quit-election button.
     */
    private boolean mHasJoinElection = false;

    public WereWolfGameOperatingFloorView(WereWolfGameContext wolfGameContext) {
        mWolfGameContext = wolfGameContext;
        // Passes this object as a ProcessListener. onProcessEnd at the bottom swaps event
        // registration after a seat change.
        mWolfGameContext.addProcessLifeCycle(this);
        // Every findViewById below goes through this container, so the game root view must contain
        // it or the constructor fails on the first lookup.
        mRootView = mWolfGameContext.getGameRootView().findViewById(R.id.id_werewolf_game_bottom_container);

        mActionLeft = mRootView.findViewById(R.id.id_werewolf_action_left);
        mActionMid = mRootView.findViewById(R.id.id_werewolf_action_mid);
        mActionRight = mRootView.findViewById(R.id.id_werewolf_action_right);

        mChooseTypeButton = mRootView.findViewById(R.id.id_werewolf_choose_mode);
        // Each id is the number of seats wanted: chooseType compares the id with the seated count
        // and the unlocked-seat count and locks or unlocks the difference. The choices run from 6
        // to 10 seats.
        List<ChooseTypeButton.PopItem> items = new ArrayList<>();
        items.add(new ChooseTypeButton.PopItem(6, MessageUtils.getString(R.string.text_game_type_6)));
        items.add(new ChooseTypeButton.PopItem(7, MessageUtils.getString(R.string.text_game_type_7)));
        items.add(new ChooseTypeButton.PopItem(8, MessageUtils.getString(R.string.text_game_type_8)));
        items.add(new ChooseTypeButton.PopItem(9, MessageUtils.getString(R.string.text_game_type_9)));
        items.add(new ChooseTypeButton.PopItem(10, MessageUtils.getString(R.string.text_game_type_10)));

        mChooseTypeButton.setPopItems(items);
        mChooseTypeButton.setOnChooseTypeListener(this);

        mSendGift = mRootView.findViewById(R.id.id_werewolf_game_sendgift);
        mSendGift.setOnClickListener(this);

        mSendMessage = mRootView.findViewById(R.id.id_werewolf_game_send_message);
        mSendMessage.setOnClickListener(this);

        mSwitchButton = mRootView.findViewById(R.id.id_werewolf_game_switch);
        mSwitchButton.setOnClickListener(this);

        mTypeWritingView = mRootView.findViewById(R.id.id_werewolf_game_tiping);
        // Every keystroke counts as user activity through onTextChanged.
        mTypeWritingView.addTextChangedListener(this);

        mSpeakView = mRootView.findViewById(R.id.id_werewolf_game_speak);
        // Push-to-talk is handled in onTouch, which consumes every event so that release and
        // cancel always arrive.
        mSpeakView.setOnTouchListener(this);
        mSpeakViewText = mRootView.findViewById(R.id.id_werewolf_game_speak_text);

        mObserverMode = mRootView.findViewById(R.id.id_observer_mode);
        btnUpSeat = mRootView.findViewById(R.id.btn_up_seat);
        initUpSeatEvent();
        btnToObserve = mRootView.findViewById(R.id.btn_to_observe);
        initToObserveEvent();

        debugDialog = new DebugDialog(mWolfGameContext.getAndroidContext());

        //activeRobot
        ActionRobot.activeActionRobot();

        // Only one of the two listeners is registered at a time. An observer gets the observer
        // layout and skips the card listener and the auto-prepare step that seated players get.
        if (mWolfGameContext.isObserver()) {
            mWolfGameContext.registerProcessListener(mObserverProcess);
            turnIntoObserverMode();
        } else {
            mObserverMode.setVisibility(View.GONE);
            mWolfGameContext.registerProcessListener(this);
            init();
            initListener();
            //activeRobot
            ActionRobot.activeActionRobot();
            // For the two simple game types the player is marked ready as soon as the view is
            // built.
            sendPrepareIfNew();
        }
    }

    /**
     * Sends "prepare" only for "pre_simple" or "pre_simple_new" games, and only when the player is
     * not already prepared. TextUtils.equals returns false for a null type, so nothing is sent
     * then.
     */
    private void sendPrepareIfNew() {
        String type = mWolfGameContext.getGameType();
        if (TextUtils.equals(type, "pre_simple") || TextUtils.equals(type, "pre_simple_new")) {
            if (!mWolfGameContext.isPrepare()) {
                RoomSocketEngineHelper.sendEmptyType("prepare");
            }
        }
    }

    /*************************event modify**************************/
    private void turnIntoObserverMode() {
        // The observer layout is text chat only: the keyboard icon, input field and send button
        // stay, while the speak area, gift button and all three action slots are hidden. onClick
        // ignores the switch button for observers, so they cannot get back to voice.
        btnToObserve.setVisibility(View.GONE);
        showUpSeatButton();
        mSwitchButton.setBackgroundResource(R.drawable.drawable_werewolf_game_switch_audio);
        mSwitchButton.setVisibility(View.VISIBLE);
        mSpeakView.setVisibility(View.GONE);
        mSendGift.setVisibility(View.GONE);
        mTypeWritingView.setVisibility(View.VISIBLE);
        mSendMessage.setVisibility(View.VISIBLE);
        mActionLeft.setVisibility(View.GONE);
        mActionMid.setVisibility(View.GONE);
        mActionRight.setVisibility(View.GONE);
    }

    /**
     * Recomputes visibility from canUpSeat every time, so callers can use it after any change to
     * seats or role.
     */
    private void showUpSeatButton() {
        if (canUpSeat()) {
            btnUpSeat.setVisibility(View.VISIBLE);
        } else {
            btnUpSeat.setVisibility(View.GONE);
        }
    }

    /**
     * All three conditions must hold. Example: an observer with 2 unlocked seats before the game
     * starts sees the button; the same observer during a game, or with 0 unlocked seats, does not.
     */
    private boolean canUpSeat() {
        return mWolfGameContext.getUnLockPositionsSize() > 0 && mWolfGameContext.isObserver() && !mWolfGameContext.isGaming();
    }

    private void showToObserveButton() {
        if (canObserve()) {
            btnToObserve.setVisibility(View.VISIBLE);
        } else {
            btnToObserve.setVisibility(View.GONE);
        }
    }

    /**
     * A seated player who is not the room owner may step down, but only before the game starts.
     */
    private boolean canObserve() {
        return !mWolfGameContext.isRoomOwner() && !mWolfGameContext.isObserver() && !mWolfGameContext.isGaming();
    }

    /**
     * Used after a room restore. It reapplies the observer layout when needed, then reevaluates
     * both seat buttons so each one hides itself if its rule no longer holds.
     */
    private void restoreControlButton() {
        if (mWolfGameContext.isObserver()) {
            turnIntoObserverMode();
        }
        showUpSeatButton();
        showToObserveButton();
    }

    /*********************************/

    private void hideAllObserverButton() {
        // Hides both seat buttons without checking the rules; handleStart calls it because neither
        // is allowed once a game starts.
        btnUpSeat.setVisibility(View.GONE);
        btnToObserve.setVisibility(View.GONE);
    }

    /**
     * Ties a CardRefreshEvent subscription to this object; each refresh retries the check card.
     * tryShowCard ignores the retry when no game is running.
     */
    private void initListener() {
        RxHelper.create(this, CardEvents.CardRefreshEvent.class).setCallback(event -> {
            tryShowCheckCard();
        }).execute();
    }

    private void hideKeyboard() {
        if (mTypeWritingView != null && mTypeWritingView.getContext() != null) {
            // Uses the input field's window token, so it has an effect only while the field is
            // attached to a window.
            InputMethodManager inputMethodManager = (InputMethodManager) mTypeWritingView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mTypeWritingView.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        if (mTypeWritingView != null && mTypeWritingView.getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mTypeWritingView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even when the field has not been tapped, because
            // switching to text mode is meant to open it right away.
            inputMethodManager.showSoftInput(mTypeWritingView, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Room owner's start control. Failure messages from sendGameStart come back through the
     * callback and are posted to the context before the toast is shown. The null check covers a
     * callback that arrives after destroy has cleared the context.
     */
    private void turnIntoStartButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.drawable_werewolf_action_button);
        button.setText(R.string.text_start);
        button.setOnClickListener(v -> {
            RoomSocketEngineHelper.sendGameStart(null, (message) -> {
                if (mWolfGameContext != null) {
                    mWolfGameContext.post(() -> {
                        Toast.makeText(mWolfGameContext.getAndroidContext(), message, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        });
    }

    private void turnIntoPrepareButton(Button button) {
        mPrepareButton = button;
        mPrepareButton.setVisibility(View.VISIBLE);
        mPrepareButton.setBackgroundResource(R.drawable.drawable_werewolf_action_button);
        mPrepareButton.setText(R.string.text_prepare);
        // Chooses the command from the context's prepared state, not from the button text. The
        // text changes only when handlePrepare or handleUnPrepare echo this player's position.
        mPrepareButton.setOnClickListener(v -> {
            if (mWolfGameContext.isPrepare()) {
                RoomSocketEngineHelper.sendEmptyType("unprepare");
            } else {
                RoomSocketEngineHelper.sendEmptyType("prepare");
            }
        });
    }

    /**
     * Only shows the button; the parameter hides the field of the same name, but they are the same
     * object at the single call site.
     */
    private void turnIntoChooseTypeButton(ChooseTypeButton mChooseTypeButton) {
        mChooseTypeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Share slot. It builds a ShareBridgeData carrying the user name, room id and room password
     * and hands it to the provider chosen by FeatureFlags.SHARE_PROVIDER. It shares nothing if the
     * context has no Android context.
     */
    private void turnIntoSytarexTypeButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.drawable_werewolf_action_button);
        button.setText(R.string.werewolf_game_sytarex);
        button.setOnClickListener(v -> {
            ShareBridgeData bridgeData = new ShareBridgeData("share_from_game");
            bridgeData.userName = GlobalUserState.getGlobalState().getUserName();
            bridgeData.roomId = mWolfGameContext.getRoomId();
            bridgeData.password = mWolfGameContext.getPassword();
            Context context = mWolfGameContext.getAndroidContext();
            if (context != null) {
                SharePoolManager.getProvider(FeatureFlags.SHARE_PROVIDER).share(context, bridgeData);
            }
        });
    }

    private void turnIntoMuteButton(Button button) {
        mMuteButton = button;
        mMuteButton.setVisibility(View.VISIBLE);
        mMuteButton.setText(MessageUtils.getString(R.string.mute_all_string));
        mMuteButton.setOnClickListener(v -> {
            // The label is not changed here; the server echo in handleMuteAll or handleUnMuteAll
            // flips both the flag and the label.
            if (mIsSendMuteAll) {
                RoomSocketEngineHelper.sendEmptyType("unmute_all");
            } else {
                RoomSocketEngineHelper.sendEmptyType("mute_all");
            }
        });
    }

    /**
     * Ends this player's own speaking turn. The call to doAction marks the click as activity
     * before "end_speech" goes out.
     */
    private void turnIntoOverSpeakButton(Button button) {
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.werewolf_game_over_speak);
        button.setOnClickListener(v -> {
            ActionRobot.doAction();
            RoomSocketEngineHelper.sendEmptyType("end_speech");
        });
    }

    /**
     * Runs for everyone except the player who muted all. The toast is skipped for dead players.
     * endSpeak(1) stops any voice in progress and tells the server, and only then is the label set
     * to the muted text, because endSpeak resets the label itself. The speak area is left disabled
     * with the pressed background.
     */
    private void turnIntoMute() {
        if (!mWolfGameContext.isDead()) {
            Toast.makeText(mWolfGameContext.getAndroidContext(), R.string.mute_all, Toast.LENGTH_SHORT).show();
        }
        endSpeak(1);
        mSpeakViewText.setText(MessageUtils.getString(R.string.has_been_mute));
        mSpeakView.setBackgroundResource(R.drawable.drawable_werewolf_game_speak_press);
        mSpeakView.setEnabled(false);
    }

    /**
     * Re-enables the speak area with its idle label and background. needToast is true only for a
     * server unmute-all event; layout changes pass false.
     */
    private void turnIntoUnMute(boolean needToast) {
        if (needToast) {
            Toast.makeText(mWolfGameContext.getAndroidContext(), R.string.ummute_all, Toast.LENGTH_SHORT).show();
        }
        mSpeakViewText.setText(MessageUtils.getString(R.string.action_down));
        mSpeakView.setBackgroundResource(R.drawable.drawable_werewolf_game_speak_unpress);
        mSpeakView.setEnabled(true);
    }

    /**
     * The reference is stored even for dead players, but the slot is shown and given a listener
     * only while alive. disableQuitElectionButton can therefore hide a slot that was never shown.
     */
    private void turnIntoQuitElectionButton(Button button) {
        mQuitElectionButton = button;
        if (!mWolfGameContext.isDead()) {
            mQuitElectionButton.setVisibility(View.VISIBLE);
            mQuitElectionButton.setText(R.string.werewolf_game_quit_election);
            mQuitElectionButton.setOnClickListener(v -> {
                ActionRobot.doAction();
                RoomSocketEngineHelper.sendEmptyType("give_up_apply");
            });
        }
    }

    /**
     * Safe to call repeatedly: the second call finds null and does nothing.
     */
    private void disableQuitElectionButton() {
        if (mQuitElectionButton != null) {
            mQuitElectionButton.setVisibility(View.GONE);
            mQuitElectionButton = null;
        }
    }

    private void init() {
        turnIntoPreGameButton();
    }

    /**
     * Lobby layout. It hides all slots, resets to voice mode, then maps the game type to a layout:
     * "pre_simple_new" gives 1, "pre_simple" gives 0 and anything else gives -1. The owner gets
     * Start plus Share; other players get Prepare plus Share. Only target 0 also gives the owner
     * the seat-count chooser and moves Share into the middle slot.
     */
    private void turnIntoPreGameButton() {
        mRootView.setVisibility(View.VISIBLE);
        goneAllActionButton();
        mSwitchType = false;
        updateSwitchView(mSwitchType);
        String type = mWolfGameContext.getGameType();
        int target = -1;
        // A switch on a String requires a non-null game type here.
        switch (type) {
            case "pre_simple_new": {
                target = 1;
            }
            break;
            case "pre_simple": {
                target = 0;
            }
            break;
        }
        switch (target) {
            case 0: {
                if (mWolfGameContext.isRoomOwner()) {
                    turnIntoStartButton(mActionLeft);
                    turnIntoChooseTypeButton(mChooseTypeButton);
                    turnIntoSytarexTypeButton(mActionMid);
                } else {
                    turnIntoPrepareButton(mActionLeft);
                    turnIntoSytarexTypeButton(mActionRight);
                }
            }
            break;
            case 1: {
                if (mWolfGameContext.isRoomOwner()) {
                    turnIntoStartButton(mActionLeft);
                    turnIntoSytarexTypeButton(mActionRight);
                } else {
                    turnIntoPrepareButton(mActionLeft);
                    turnIntoSytarexTypeButton(mActionRight);
                }
            }
            break;
            default: {
                if (mWolfGameContext.isRoomOwner()) {
                    turnIntoStartButton(mActionLeft);
                    turnIntoSytarexTypeButton(mActionRight);
                } else {
                    turnIntoPrepareButton(mActionLeft);
                    turnIntoSytarexTypeButton(mActionRight);
                }
            }
        }
        // After the slots are set, the step-down button is shown if canObserve allows it.
        showToObserveButton();
    }

    /**
     * This player's speaking turn. A player who may cut speech gets mute-all on the left and
     * end-speech on the right; others get end-speech alone in the middle. The speak area is forced
     * back to enabled, which clears any earlier mute-all lock.
     */
    private void turnIntoSpeechButton() {
        mRootView.setVisibility(View.VISIBLE);
        goneAllActionButton();
        if (mWolfGameContext.isCanCutSpeak()) {
            turnIntoMuteButton(mActionLeft);
            turnIntoOverSpeakButton(mActionRight);
        } else {
            turnIntoOverSpeakButton(mActionMid);
        }
        mSwitchButton.setVisibility(View.VISIBLE);
        showSpeakView();
        mSendGift.setVisibility(View.VISIBLE);
        turnIntoUnMute(false);
    }

    /**
     * Leaves only the quit-election control, in the middle slot.
     */
    private void turnIntoQuitJoinElectionButton() {
        goneAllActionButton();
        turnIntoQuitElectionButton(mActionMid);
    }

    /**
     * Night talk for a living wolf: voice mode, visible strip, no action slots, enabled speak
     * area. Dead players get the dead layout instead.
     */
    private void turnIntoNormalForNightWolf() {
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        } else {
            this.mSwitchType = false;
            updateSwitchView(mSwitchType);
            mRootView.setVisibility(View.VISIBLE);
            goneAllActionButton();
            mSwitchButton.setVisibility(View.VISIBLE);
            showSpeakView();
            turnIntoUnMute(false);
        }
    }

    /**
     * Daytime layout used by most handlers. Seat buttons are always hidden first. Dead players go
     * to the dead layout. Living players without cut-speak rights lose the switch and speak area
     * that updateSwitchView(false) had just shown, so only the gift button stays. The check card
     * is dismissed at the end.
     */
    private void turnIntoNormal() {
        btnToObserve.setVisibility(View.GONE);
        btnUpSeat.setVisibility(View.GONE);
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        } else {
            this.mSwitchType = false;
            updateSwitchView(mSwitchType);
            mRootView.setVisibility(View.VISIBLE);
            if (!mWolfGameContext.isCanCutSpeak()) {
                goneAllActionButton();
                mSwitchButton.setVisibility(View.GONE);
                mSpeakView.setVisibility(View.GONE);
            } else {
                goneAllActionButton();
                mSwitchButton.setVisibility(View.VISIBLE);
                showSpeakView();
            }
            turnIntoUnMute(false);
            tryDismissCheckCard();
        }
    }

    /**
     * INVISIBLE keeps the strip's space in the layout. Observers keep their chat strip through the
     * night.
     */
    private void turnIntoSunSet() {
        if (!mWolfGameContext.isObserver()) {
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dead players lose the whole strip, and the delay card gives way to the check card if the
     * card service has one.
     */
    private void turnIntoDead() {
        mRootView.setVisibility(View.INVISIBLE);
        tryDismissDelayCard();
        tryShowCheckCard();
    }


/************************* CardEvent ***************************/

    private CardEvents.CardPositionEvent getWereWolfShowCardEvent(String type) {
        // Reads the speak area's screen position once and caches it; every later card event reuses
        // that first point even if the view moves.
        if (mSpeakPointF == null) {
            int location[] = new int[2];
            mSpeakView.getLocationOnScreen(location);
            mSpeakPointF = new PointF(location[0], location[1]);
        }
        return new CardEvents.CardPositionEvent(type, mSpeakPointF);
    }

    //showDelayCard 如果有的话
    private void tryShowDelayCard() {
        tryShowCard("append_time");
    }

    //dismissDelayCard 如果有的话
    private void tryDismissDelayCard() {
        tryDismissCard("append_time");
    }

    //showCheckCard 如果有的话
    private void tryShowCheckCard() {
        tryShowCard("check");
    }

    private void tryDismissCheckCard() {
        tryDismissCard("check");
    }

    /************************* EndCardEvent ***************************/

    private CardEventService mWereWolfCardService = null;

    /**
     * Looks up the card service by key on first use and keeps it. Unlike tryShowCard it does not
     * require a running game, so cards can be cleared in the lobby or at game over. It does
     * nothing once destroy has cleared the context.
     */
    private void tryDismissCard(String type) {
        if (mWolfGameContext != null) {
            if (mWereWolfCardService == null) {
                mWereWolfCardService = (CardEventService) mWolfGameContext.getService("WEREWOLF_CARD_SERVICE");
            }

            mWereWolfCardService.onRemoveCard(new CardEvents.CardRemoveEvent(type));
        }
    }

    /**
     * "ALL_CARD" is the removal type used when every card must go: at start, at game over and on a
     * lobby restore.
     */
    private void tryDismissAllCard() {
        tryDismissCard("ALL_CARD");
    }

    /**
     * Shows a card only during a game and only for a non-empty type; the service decides whether a
     * card of that type exists.
     */
    private void tryShowCard(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (mWolfGameContext != null && mWolfGameContext.isGaming()) {
                if (mWereWolfCardService == null) {
                    mWereWolfCardService = (CardEventService) mWolfGameContext.getService("WEREWOLF_CARD_SERVICE");
                }
                mWereWolfCardService.onShowCardIfHas(getWereWolfShowCardEvent(type));
            }
        }
    }

    /**
     * Clears the three slots and the type chooser only; the speak area, switch, gift and chat
     * views keep their state.
     */
    private void goneAllActionButton() {
        mActionLeft.setVisibility(View.GONE);
        mActionRight.setVisibility(View.GONE);
        mActionMid.setVisibility(View.GONE);
        mChooseTypeButton.setVisibility(View.GONE);
    }

    private void showSpeakView() {
        if (canShowSpeakView()) {
            mSpeakView.setVisibility(View.VISIBLE);
        } else {
            mSpeakView.setVisibility(View.GONE);
        }
    }

    /**
     * Observers never see the speak area, whichever path asks for it.
     */
    private boolean canShowSpeakView() {
        return !mWolfGameContext.isObserver();
    }

    @Override
    public void destroy() {
        if (debugDialog != null) {
            debugDialog.destroy();
            debugDialog = null;
        }
        //releaseRobot
        ActionRobot.releaseActionRobot();
        // Listener removal covers both objects, because either one may be registered at this
        // point.
        RxHelper.register(this);
        mWolfGameContext.unRegisterProcessListener(this);
        mWolfGameContext.unRegisterProcessListener(mObserverProcess);
        // After this the context is null, so event handlers and clicks that read it must not run
        // again.
        mWolfGameContext = null;
    }

    @Override
    public void chooseType(int id) {
        Logger.debug(TAG, "choose Type id =" + id);
        int sited = mWolfGameContext.getSitedPositionsSize();
        int unLockSize = mWolfGameContext.getUnLockPositionsSize();
        int lockSize = mWolfGameContext.getLockPositionsSize();
        int total = unLockSize + sited;
        if (sited > id) {
            try {
                mWolfGameContext.check().post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.text_game_type_unavailable)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (total >= id) {
            //lock some Positions
            int needLock = total - id;
            // A count of zero makes lockPositions return false without sending anything.
            if (lockPositions(needLock)) {
            }
        } else {
            int needUnLock = id - total;
            if (unLockPositions(needUnLock)) {
            }
        }
    }

    /**
     * Takes entries from the front of the locked list and sends each one plus one. Example: locked
     * [6,7,8] and size 2 send unlock 7 and 8. Nothing is sent, and the method returns false, when
     * size is 0, the list is empty or null, or it holds fewer entries than requested.
     */
    private boolean unLockPositions(int size) {
        if (size != 0) {
            List<Integer> lockPositions = mWolfGameContext.getLockPositions();
            if (!Utils.targetIsNull(lockPositions) && lockPositions.size() >= size) {
                int count = 0;
                for (Integer i : lockPositions) {
                    if (count == size) {
                        break;
                    }
                    RoomSocketEngineHelper.sendPositionMessage("unlock", i + 1);
                    count++;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Takes entries from the end of the unlocked list and sends them unchanged. Example: 5 entries
     * and size 2 run i from 4 down to 3, locking the last two. It returns false and sends nothing
     * when the list is too short.
     */
    private boolean lockPositions(int size) {
        if (size != 0) {
            List<Integer> positions = mWolfGameContext.getUnLockPosition();
            if (!Utils.targetIsNull(positions) && positions.size() >= size) {
                for (int i = (positions.size() - 1); i >= (positions.size() - size); i--) {
                    RoomSocketEngineHelper.sendPositionMessage("lock", positions.get(i));
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_werewolf_game_send_message) {
            ActionRobot.doAction();
            handleSendMessage();
        } else if (id == R.id.id_werewolf_game_switch) {
            // Observers cannot leave text mode, and during sunset the switch only explains why it
            // is blocked.
            if (!mWolfGameContext.isObserver()) {
                if (mWolfGameContext.isSunSet()) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sunset_switch_text)).run();
                } else {
                    handleSwitch();
                }
            }
        } else if (id == R.id.id_werewolf_game_sendgift) {
            // Gifts are blocked for observers, during sunset, for dead players and for tourists,
            // checked in that order. Otherwise the dialog lists every game member.
            if (mWolfGameContext.isObserver()) {
                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.game_str_observer_cannot_send_gift)).run();
            } else {
                if (mWolfGameContext.isSunSet()) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sunset_gift_button_text)).run();
                } else if (mWolfGameContext.isDead()) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.werewolf_game_send_gift_dead)).run();
                } else {
                    if (GlobalUserState.getGlobalState().isTourist()) {
                        Toast.makeText(mWolfGameContext.getAndroidContext(), R.string.gifts_preset_from_tourist, Toast.LENGTH_SHORT).show();
                    } else {
                        WereWolfGamePresentGiftDialog dialog = new WereWolfGamePresentGiftDialog(mWolfGameContext.getAndroidContext(), mWolfGameContext.getAllGameMember());
                        dialog.showDialog(0);
                    }
                }
            }
        }
    }

    /**
     * Switching modes informs listeners with a SpeakViewEvent of type 1 but sends no end-speak
     * command to the server.
     */
    private void handleSwitch() {
        mSwitchType = !mSwitchType;
        updateSwitchView(mSwitchType);
        RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
    }

    /**
     * true gives text mode with the keyboard opened; false gives voice mode with the speak area
     * (never for observers), the gift button and the keyboard closed. The switch icon shows the
     * mode the button would switch to.
     */
    private void updateSwitchView(boolean switchType) {
        if (switchType) {
            mSwitchButton.setBackgroundResource(R.drawable.drawable_werewolf_game_switch_audio);
            mSwitchButton.setVisibility(View.VISIBLE);
            mSpeakView.setVisibility(View.GONE);
            mSendGift.setVisibility(View.GONE);
            mTypeWritingView.setVisibility(View.VISIBLE);
            mSendMessage.setVisibility(View.VISIBLE);
            showKeyboard();
        } else {
            mSwitchButton.setBackgroundResource(R.drawable.drawable_werewolf_game_switch_keyboard);
            mSwitchButton.setVisibility(View.VISIBLE);
            showSpeakView();
            mSendGift.setVisibility(View.VISIBLE);
            mTypeWritingView.setVisibility(View.GONE);
            mSendMessage.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Three exact command strings are handled on the device and never sent: one raises a
     * DeveloperShowDebugEvent and two switch Logger debug output on or off. They are compared
     * after trimming, and the field is not cleared for them.
     */
    private void handleSendMessage() {
        String text = mTypeWritingView.getText().toString().trim();
        if (TextUtils.equals(text, "/1727")) {
            RxHelper.cancel(new DebugEvent.DeveloperShowDebugEvent());
        } else if (TextUtils.equals(text, "/openDebug1727")) {
            Logger.debugEnabled = true;
        } else if (TextUtils.equals(text, "/closeDebug1727")) {
            Logger.debugEnabled = false;
        } else {
            sendMessage(text);
        }
    }

    /**
     * Empty text after trimming sends nothing and leaves the field untouched; only a sent message
     * clears it.
     */
    private void sendMessage(String text) {
        if (!TextUtils.isEmpty(text)) {
            RoomSocketEngineHelper.sendChatMessage(text);
            mTypeWritingView.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!mWolfGameContext.isObserver()) {
                    mIsActionDown = true;
                    // A player who may cut speech skips the filter. When audio is disconnected
                    // nothing is started, but the press still counts as activity, and
                    // mIsActionDown stays true until release.
                    if (mWolfGameContext.isCanCutSpeak() || mSpeakEnableFilter.isValid()) {
                        if (!mWolfGameContext.isAudioDisconnect()) {
                            startSpeak(0);
                            RoomSocketEngineHelper.startSpeak();
                            mSpeakView.setBackgroundResource(R.drawable.drawable_werewolf_game_speak_press);
                        }
                        ActionRobot.doAction();
                    }
                }
            }
            break;
            // This is not gated on observer or the filter, so every release sends end speak, even
            // when the press started nothing. A cancelled gesture ends speech the same way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mIsActionDown = false;
                // With audio disconnected, release only resets the visuals and the label and sends
                // nothing.
                if (!mWolfGameContext.isAudioDisconnect()) {
                    endSpeak(1);
                    mSpeakView.setBackgroundResource(R.drawable.drawable_werewolf_game_speak_unpress);
                } else {
                    mSpeakView.setBackgroundResource(R.drawable.drawable_werewolf_game_speak_unpress);
                    changeButtonText(false);
                }
            }
            break;
            default:
        }
        return true;
    }

    /**
     * Type 0 marks a start; every end uses type 1. The label switches to the release prompt.
     */
    private void startSpeak(int type) {
        RxHelper.cancel(new ViewEvent.SpeakViewEvent(type));
        changeButtonText(true);
    }

    private void endSpeak(int type) {
        endSpeak(type, true);
    }

    /**
     * Always clears the pressed flag and resets the label. Every caller in this class uses the
     * one-argument form, so the server is always told that speech ended.
     */
    private void endSpeak(int type, boolean send) {
        mIsActionDown = false;
        RxHelper.cancel(new ViewEvent.SpeakViewEvent(type));
        if (send) {
            RoomSocketEngineHelper.endSpeak();
        }
        changeButtonText(false);
    }

    private void changeButtonText(boolean pressed) {
        if (pressed) {
            mSpeakViewText.setText(MessageUtils.getString(R.string.action_up));
        } else {
            mSpeakViewText.setText(MessageUtils.getString(R.string.action_down));
        }
    }

    /**
     * The label follows the prepared state the server reports; players without a prepare slot,
     * such as the owner, are skipped.
     */
    private void changeButtonPrepare(boolean prepared) {
        if (mPrepareButton != null) {
            if (prepared) {
                if (mPrepareButton != null) {
                    mPrepareButton.setText(R.string.text_unprepare);
                }
            } else {
                if (mPrepareButton != null) {
                    mPrepareButton.setText(R.string.text_prepare);
                }
            }
        }
    }

    private void initUpSeatEvent() {
        btnUpSeat.setOnClickListener(v -> {
            // Checked again at click time because seats or game state may change after the button
            // was shown.
            if (canUpSeat()) {
                RoomSocketEngineHelper.sendGameUpSeat();
                ActionRobot.doAction();
            }
        });
    }

    private void initToObserveEvent() {
        btnToObserve.setOnClickListener(v -> {
            // Before stepping down, voice is ended and readiness withdrawn. The seat sent is the
            // personal position minus one; the UI switches only when handleToObserve echoes this
            // user.
            if (canObserve()) {
                endSpeak(1);
                RoomSocketEngineHelper.sendEmptyType("unprepare");
                RoomSocketEngineHelper.sendToObserve(mWolfGameContext.getPersonalPosition() - 1);
                ActionRobot.doAction();
            } else {
                ToastUtils.showLong(MessageUtils.getString(R.string.string_game_can_not_op));
            }
        });
    }

    /***************************TextWatch***********************/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change is reported to ActionRobot as user activity.
        ActionRobot.doAction();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /***************************EndTextWatch***********************/

    /************ProcessEventHandle***************/

    /**
     * 游戏开始
     */
    @Override
    public boolean handleStart(StartResult startResult, JSONObject data) {
        // Seated players clear all cards from the lobby and get the daytime layout. Seat buttons
        // are hidden for both roles since they are invalid during a game.
        if (mWolfGameContext.isObserver()) {
            turnIntoObserverMode();
        } else {
            tryDismissAllCard();
            turnIntoNormal();
        }
        hideAllObserverButton();
        return false;
    }

    /**
     * 卡牌展示
     */
    @Override
    public boolean handleCheckCardResult(String type, JSONObject data) {
        // Shown only if a game is running and the service has a check card.
        tryShowCheckCard();
        return false;
    }

    /**
     * 自动延时卡牌
     */
    @Override
    public boolean handleAppendTimeResult(String type, JSONObject data) {
        tryShowDelayCard();
        return false;
    }

    /**
     * 更新房主权限
     */
    @Override
    public boolean handleUpdateMaster(int master, JSONObject data) {
        // Ignored during a game. A new owner or any other player gets the lobby layout rebuilt;
        // non-owners also get their prepare label restored, because init resets it to "prepare".
        if (!mWolfGameContext.isGaming()) {
            if (master == mWolfGameContext.getPersonalPosition()) {
                if (!mWolfGameContext.isGaming()) {
                    init();
                }
            } else {
                init();
                changeButtonPrepare(mWolfGameContext.isPrepare());
            }
        }
        return false;
    }

    /**
     * 告诉用户谁已经准备了
     */

    @Override
    public boolean handlePrepare(int position, JSONObject data) {
        // Only this player's own echo changes the label.
        if (position == mWolfGameContext.getPersonalPosition()) {
            changeButtonPrepare(true);
        }
        return false;
    }

    @Override
    public boolean handleUnPrepare(int position, JSONObject data) {
        if (position == mWolfGameContext.getPersonalPosition()) {
            changeButtonPrepare(false);
        }
        return false;
    }

    /**
     * 日落阶段，隐藏行动区
     */
    @Override
    public boolean handleSunSet(int sunTime, int turn, JSONObject data) {
        // The strip hides for seated players and the append-time card is removed.
        turnIntoSunSet();
        tryDismissDelayCard();
        return false;
    }

    /**
     * 日出
     */
    @Override
    public boolean handleSunUp(int index, JSONObject data) {
        // Daybreak ends any night talk before the daytime layout is applied.
        mCanSpeakInNight = false;
        turnIntoNormal();
        return false;
    }

    /**
     * 放弃竞选
     */
    @Override
    public boolean handleGiveUpApply(int index, JSONObject data) {
        // Only this player's withdrawal clears the election flag and hides the quit control.
        if (index == mWolfGameContext.getPersonalPosition()) {
            mHasJoinElection = false;
            if (mQuitElectionButton != null) {
                mQuitElectionButton.setVisibility(View.GONE);
                mQuitElectionButton = null;
            }
        }
        return false;
    }

    /**
     * 投票阶段
     */
    @Override
    public boolean handleVote(int times, WereWolfGameSurvivorsInfo votes, JSONObject data) {
        // Voting ends the election phase for everyone, so the flag and quit control are cleared. A
        // dead player keeps the dead layout instead of the daytime one.
        mHasJoinElection = false;
        disableQuitElectionButton();
        if (!mWolfGameContext.isDead()) {
            turnIntoNormal();
        }
        tryDismissDelayCard();
        return false;
    }

    /**
     * 结束投票结果
     */
    @Override
    public boolean handleVoteResult(VoteResultInfo info) {
        // For a run-off, the election flag follows this member's hand-up state; if the member is
        // not found, the flag is left as it was.
        if (info.need_pk) {
            //自己是否需要竞选
            WereWolfGameMember member = mWolfGameContext.getGameMember(mWolfGameContext.getPersonalPosition());
            if (member != null) {
                if (member.isHandup) {
                    mHasJoinElection = true;
                } else {
                    mHasJoinElection = false;
                }
            }
        }
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        }
        return false;
    }

    /**
     * 死亡信息
     */
    @Override
    public boolean handleDeathInfo(DeathInfo info) {
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        }
        return false;
    }

    /**
     * 发言流程
     * 1、发言倒计时
     * 2、发言轮换
     */
    @Override
    public boolean handleSpeech(int position, int firstPosition, boolean passed, String type, List<Integer> fakeWolf, JSONObject data) {
        // Only the speaker position is used; the other arguments are ignored here.
        handleSpeech(position);
        return false;
    }

    /**
     * Applies a speaking turn. If the position is this player's, it shows the speech layout and
     * arms ActionRobot's timeout check with 35 and a callback that warns and sends "end_speech".
     * Otherwise it cancels that check, shows the daytime layout, then puts back the switch and
     * speak area, ends any local voice and tells the server. It also handles the election and card
     * state.
     */
    private void handleSpeech(int position) {
        if (position == mWolfGameContext.getPersonalPosition()) {
            turnIntoSpeechButton();
            ActionRobot.startTimeOutActionCheck(35, () -> {
                Toast.makeText(mWolfGameContext.getAndroidContext(), MessageUtils.getString(R.string.over_speak_danger_alert), Toast.LENGTH_SHORT).show();
                RoomSocketEngineHelper.sendEmptyType("end_speech");
            });
            tryShowDelayCard();
            tryDismissCheckCard();
        } else {
            ActionRobot.interruptTimeOutActionCheck();
            turnIntoNormal();
            mSwitchButton.setVisibility(View.VISIBLE);
            showSpeakView();
            // A player still in the election gets the quit control while others speak.
            if (mHasJoinElection) {
                turnIntoQuitJoinElectionButton();
            } else {
                disableQuitElectionButton();
            }
            endSpeak(1);
            if (!mWolfGameContext.isDead()) {
                tryShowDelayCard();
                tryDismissCheckCard();
            } else {
                tryDismissDelayCard();
            }
        }
    }

    /**
     * 补充发言时长
     */
    @Override
    public boolean handleAppendTime(int position, int target, int time, JSONObject data) {
        // An extension for this player re-arms the timeout unless the speak area is held down at
        // that moment.
        if (position == mWolfGameContext.getPersonalPosition()) {
            if (!mIsActionDown) {
                ActionRobot.startTimeOutActionCheck(35, () -> {
                    Toast.makeText(mWolfGameContext.getAndroidContext(), MessageUtils.getString(R.string.over_speak_danger_alert), Toast.LENGTH_SHORT).show();
                    RoomSocketEngineHelper.sendEmptyType("end_speech");
                });
            }
        }
        return false;
    }

    /**
     * 禁言
     */
    @Override
    public boolean handleMuteAll(int position, JSONObject data) {
        // The server reports who muted everyone. If that is this player, only the flag and the
        // slot label change, for example from mute to unmute. Anyone else's speak area is locked
        // by turnIntoMute.
        if (position == mWolfGameContext.getPersonalPosition()) {
            //muteButton to UnMuteButton
            mIsSendMuteAll = true;
            if (mMuteButton != null) {
                mMuteButton.setText(R.string.text_unmute);
            }
        } else {
            //turnIntoMute
            turnIntoMute();
        }
        return false;
    }

    /**
     * 解禁
     */
    @Override
    public boolean handleUnMuteAll(int position, JSONObject data) {
        // Mirror of handleMuteAll: the muter's slot label reverts, and everyone else gets the
        // speak area back with a toast.
        if (position == mWolfGameContext.getPersonalPosition()) {
            //UnmuteButton to MuteButton
            mIsSendMuteAll = false;
            if (mMuteButton != null) {
                mMuteButton.setText(R.string.text_mute);
            }
        } else {
            turnIntoUnMute(true);
        }
        return false;
    }

    /**
     * 带走结果
     */
    @Override
    public boolean handleTakeAwayResult(DeathInfo info) {
        // Only the dead layout matters here; living players keep their current layout.
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        }
        return false;
    }

    /**
     * 爆炸流程
     */
    @Override
    public boolean handleBoom(int position, boolean force, int times, JSONObject data) {
        // Any boom ends the election phase and removes the append-time card before the death
        // check.
        mHasJoinElection = false;
        disableQuitElectionButton();
        //cardHandle
        tryDismissDelayCard();
        //cardHandle end
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        }
        return false;
    }

    /**
     * 上警以及退水警
     */
    @Override
    public boolean handleApplyResult(ApplyResult result) {
        // The applicant list holds zero-based seats, while the personal position is one-based.
        // Example: a player at position 5 joined if the list contains 4. Joining shows the quit
        // control; otherwise the flag and control are cleared.
        if (result != null && result.positions != null && result.positions.contains(mWolfGameContext.getPersonalPosition() - 1)) {
            mHasJoinElection = true;
            goneAllActionButton();
            turnIntoQuitJoinElectionButton();
        } else {
            mHasJoinElection = false;
            disableQuitElectionButton();
        }
        return false;
    }

    /**
     * 警长竞选结果
     */
    @Override
    public boolean handleSheriffResult(int index, int turn, JSONObject data) {
        // Same clean-up as after another player's speech, except that the switch and speak area
        // are made visible directly rather than through showSpeakView.
        mHasJoinElection = false;
        disableQuitElectionButton();
        turnIntoNormal();
        mSwitchButton.setVisibility(View.VISIBLE);
        mSpeakView.setVisibility(View.VISIBLE);
        endSpeak(1);
        if (!mWolfGameContext.isDead()) {
            tryShowDelayCard();
            tryDismissCheckCard();
        } else {
            tryDismissDelayCard();
        }
        return false;
    }

    /**
     * 爆炸出局
     */
    @Override
    public boolean handleBoomAway(WereWolfGameSurvivorsInfo info) {
        // Only the dead layout matters here.
        if (mWolfGameContext.isDead()) {
            turnIntoDead();
        }
        return false;
    }

    /**
     * 恢复房间
     */
    @Override
    public boolean handleRestoreRoom(RestoreResult info) {
        // Rebuilds the strip after reconnecting. A raised hand marks this player as in the
        // election; the flag is not cleared here.
        WereWolfGameMember member = mWolfGameContext.getGameMember(mWolfGameContext.getPersonalPosition());
        if (member != null) {
            if (member.isHandup) {
                mHasJoinElection = true;
            }
        }
        // In a game, night or day decides the base layout, and a dead player always ends in the
        // dead layout. The speaker from speech_info, converted from zero-based to one-based, is
        // then replayed through handleSpeech; game_info must be present while gaming.
        if (mWolfGameContext.isGaming()) {
            if (mWolfGameContext.isSunSet()) {
                turnIntoSunSet();
                tryDismissDelayCard();
                if (mWolfGameContext.isDead()) {
                    turnIntoDead();
                }
            } else {
                mCanSpeakInNight = false;
                if (mWolfGameContext.isDead()) {
                    turnIntoDead();
                } else {
                    turnIntoNormal();
                }
            }
            if (info.game_info.speech_info != null) {
                handleSpeech(info.game_info.speech_info.current.position + 1);
            }
        } else {
            // Outside a game, the lobby layout is rebuilt and the prepare label restored when this
            // player is already ready.
            tryDismissAllCard();
            init();
            if (mWolfGameContext.isPrepare()) {
                changeButtonPrepare(true);
            }
        }
        // Seat buttons are reevaluated last so they reflect the restored role and game state.
        restoreControlButton();
        return false;
    }

    /**
     * 狼人夜晚可以发言
     */
    @Override
    public boolean handleWolfCanSpeak(int time, JSONObject data) {
        // The flag is set even for dead players. Living wolves get the night voice layout, and a
        // single dismiss task is kept pending: the old one is removed before the new one is
        // posted. Example: time 30 posts the task with a 30000 ms delay. If check() throws, the
        // exception is caught and nothing is scheduled.
        mCanSpeakInNight = true;
        try {
            if (!mWolfGameContext.isDead()) {
                turnIntoNormalForNightWolf();
                mWolfGameContext.check().remove(canSpeakDismissTask);
                mWolfGameContext.check().post(canSpeakDismissTask, time * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 恶魔查验
     */
    @Override
    public boolean handleDemonCheck(WereWolfGameSurvivorsInfo info, JSONObject data) {
        // Ends night talk immediately: the pending dismiss task is removed and run now instead of
        // waiting for its delay.
        mWolfGameContext.check().remove(canSpeakDismissTask);
        if (canSpeakDismissTask != null) {
            canSpeakDismissTask.run();
        }
        return false;
    }

    /**
     * Closes night talk. The daytime layout makes the strip visible, so the sunset check hides it
     * again at night; finally any voice in progress is ended and the server told. This field is
     * initialised with the other fields during construction, so it is set before any handler can
     * use it.
     */
    private Runnable canSpeakDismissTask = () -> {
        mCanSpeakInNight = false;
        turnIntoNormal();
        if (mWolfGameContext.isSunSet()) {
            turnIntoSunSet();
        }
        endSpeak(1);
    };

    /**
     * 游戏结束操作游戏面板
     */
    @Override
    public boolean handleGameOver(GameOverResult result) {
        // Night talk and all cards are cleared, then the player returns to the observer or lobby
        // layout.
        mCanSpeakInNight = false;
        tryDismissAllCard();
        if (mWolfGameContext.isObserver()) {
            turnIntoObserverMode();
        } else {
            turnIntoPreGameButton();
        }
        return false;
    }

    /**
     * 上座
     */
    @Override
    public boolean handleUpSeat(WereWolfObserverMember info, JSONObject data) {
        // Ignored during a game. When the seated member is this user, the up-seat button goes and
        // the lobby layout is built. Both seat buttons are then reevaluated for every seat change.
        if (!mWolfGameContext.isGaming()) {
            if (info != null && TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), info.memberId)) {
                btnUpSeat.setVisibility(View.GONE);
                init();
            }
            showUpSeatButton();
            showToObserveButton();
        }
        return false;
    }

    /**
     * 下座
     */
    @Override
    public boolean handleToObserve(WereWolfGameMember member, JSONObject data) {
        // When this user left their seat, the observer layout is applied; only the up-seat button
        // is reevaluated afterwards.
        if (!mWolfGameContext.isGaming()) {
            if (member != null && TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), member.memberId)) {
                turnIntoObserverMode();
            }
            showUpSeatButton();
        }
        return false;
    }

    /***************************************************/

    /*********************observer operate**********************/

    private GameEventAdapter mObserverProcess = new GameEventAdapter() {
        /**
         * 上座
         */
        @Override
        public boolean handleUpSeat(WereWolfObserverMember info, JSONObject data) {
            // Same logic as the seated handler, so the lobby layout is built right after an
            // observer takes a seat.
            if (!mWolfGameContext.isGaming()) {
                if (info != null && TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), info.memberId)) {
                    btnUpSeat.setVisibility(View.GONE);
                    init();
                }
                showUpSeatButton();
                showToObserveButton();
            }
            return false;
        }

        /**
         * 下座
         */
        @Override
        public boolean handleToObserve(WereWolfGameMember member, JSONObject data) {
            if (!mWolfGameContext.isGaming()) {
                if (member != null && TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), member.memberId)) {
                    turnIntoObserverMode();
                }
                showUpSeatButton();
            }
            return false;
        }

        /**
         * 加入
         */
        @Override
        public boolean handleJoin(WereWolfGameMember member, JSONObject data) {
            if (mWolfGameContext.isObserver()) {
                showUpSeatButton();
            }
            return false;
        }

        /**
         * 离开
         */
        @Override
        public boolean handleLeave(int position, WereWolfGameMember member, JSONObject data) {
            if (mWolfGameContext.isObserver()) {
                showUpSeatButton();
            }
            return false;
        }

        /**
         * 上锁
         */
        @Override
        public boolean handleLock(List<Integer> positions, JSONObject data) {
            if (mWolfGameContext.isObserver()) {
                showUpSeatButton();
            }
            return false;
        }

        /**
         * 游戏结束
         */
        @Override
        public boolean handleGameOver(GameOverResult result) {
            mCanSpeakInNight = false;
            tryDismissAllCard();
            if (mWolfGameContext.isObserver()) {
                turnIntoObserverMode();
            } else {
                turnIntoPreGameButton();
            }
            return false;
        }

        /**
         * 踢人
         */
        @Override
        public boolean handleKickOut(int position, WereWolfGameMember user, JSONObject data) {
            if (mWolfGameContext.isObserver()) {
                showUpSeatButton();
            }
            return false;
        }

        @Override
        public boolean handleRestoreRoom(RestoreResult info) {
            // For observers a restore only needs the observer layout and the seat buttons.
            restoreControlButton();
            return false;
        }
    };

    /**
     * Registers the listener that matches the current role and unregisters the other, so events
     * are not handled twice.
     */
    private void updatePersonalIdentity() {
        if (mWolfGameContext.isObserver()) {
            mWolfGameContext.unRegisterProcessListener(this);
            mWolfGameContext.registerProcessListener(mObserverProcess);
        } else {
            mWolfGameContext.unRegisterProcessListener(mObserverProcess);
            mWolfGameContext.registerProcessListener(this);
        }
    }

    //ProcessListener
    @Override
    public boolean onProcessStart(String processName, JSONObject data) {
        return false;
    }

    @Override
    public boolean onProcessEnd(String processName, JSONObject data) {
        // Only the end of an "up_seat" or "down_seat" process swaps the listeners, because only
        // those change the role.
        if (shouldHandle(processName)) {
            updatePersonalIdentity();
        }
        return false;
    }

    @Override
    public boolean onProcessError(Exception e) {
        return false;
    }

    /**
     * Process names must match exactly; other processes are ignored.
     */
    private boolean shouldHandle(String processName) {
        return TextUtils.equals(processName, "up_seat") ||
                TextUtils.equals(processName, "down_seat");
    }
}
