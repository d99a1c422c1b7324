/*
 * A single seat in a voice room: it keeps the seat's flags (locked, seated, mic banned, free
 * style) and its occupant, and mirrors them onto a VoiceChairUI. Taps either send an up-seat
 * request directly or open a VoiceSeatDialog whose actions send socket requests. The seat flags
 * themselves change only when the RoomChair callbacks such as upSeat, downSeat and lockSeat are
 * invoked. Emotion GIFs and small-game animations are queued and played one at a time on the
 * chair. Spy-game badges (prepare, vote, offline, out, master setup) are shown here too. When the
 * occupant is the local user, several paths also write to the shared personal data from
 * PersonalDataHolder.
 */
package cybemex.project.voice.element;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.R;
import com.garteria.Logger;
import com.garteria.PicassoUtils;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.datasource.GlobalUserState;
import com.squareup.picasso.Callback;

import java.io.IOException;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.ServerEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.dialog.VoiceSeatDialog;
import cybemex.project.voice.ds.Queue;
import cybemex.project.voice.gif.BasicComponent;
import cybemex.project.voice.manager.GameScoreReflection;
import cybemex.project.voice.manager.SmallGameManager;
import cybemex.project.voice.manager.VoiceEmotionManager;
import cybemex.project.voice.manager.socketmanager.VoiceRoomGameSocketManager;
import cybemex.project.voice.utils.HttpUtils;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.utils.StreamUtil;
import cybemex.project.voice.utils.SystemScreenUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The postSafely and postDelaySafely calls used below come from the supertypes; every UI change
 * made from an async callback goes through them.
 */
public class VoiceChair extends BasicComponent implements RoomChair {

    private static final String TAG = "VoiceChair";

    /**
     * Stays set after downSeat, which only clears isSated, so later guards compare its position
     * with mPosition; only reset sets it back to null.
     */
    public EnterRoomResult.EnterRoomUserItem user;
    private Context mContext;
    /**
     * Zero-based chair index; lock and unlock messages send mPosition + 1, while up-seat,
     * down-seat, ban and kick requests send mPosition as is.
     */
    private int mPosition;
    /**
     * Differs from mPosition only inside downSeat, which stores the target position here so the
     * nested closeFreeStyle can see a -101 target.
     */
    private int desPosition;
    private VoiceChairUI chairUI;
    private boolean isLocked = false;
    private boolean isSated = false;
    private boolean isBanMic = false;
    private boolean isFreeStyle = false;
    private boolean isMaster = false;
    /**
     * When true it bypasses the occupant checks in canDownSeat, canUnSpeak, canOpenMic and
     * canCloseFreeStyle; downSeat and reset clear it.
     */
    private boolean canDownSeat = false;
    private VoiceSeatDialog voiceSeatDialog;
    /**
     * True means the chair is idle and may start the next emotion or game; it is written from
     * async callbacks, hence volatile.
     */
    private volatile boolean isSafeLy = true;

    public VoiceChair(ViewGroup mParent, int position) {
        mPosition = position;
        // desPosition starts equal to mPosition and downSeat restores it to that value each time
        // it finishes.
        desPosition = mPosition;
        mContext = mParent.getContext();
        chairUI = new VoiceChairUI(mParent, mPosition);
        initListener();
    }

    private void initListener() {
        initSocketListener();
        initEventListener();
        initViewListener();
    }

    private void initSocketListener() {
        // An inactive mic state runs onPause, which stops the speaking animation, reopens the mic
        // UI and ends any emotion.
        RxHelper.create(this, VoiceEvents.MicStateEvent.class)
                .setCallback(event -> {
                    if (!event.isActive) {
                        onPause();
                    }
                })
                .execute();
    }

    private void initEventListener() {
        RxHelper.create(this, VoiceEvents.ForceSeatEvent.class)
                .setCallback(event -> {
                    // Every chair receives the event; only the chair whose index matches acts. It
                    // unlocks itself first (1-based index), then asks the server to move the user
                    // from event.user.position to this seat.
                    if (event.position == mPosition) {
                        RoomSocketEngineHelper.sendPositionMessage("unlock", mPosition + 1);
                        RoomSocketEngineHelper.sendForceSeat(event.user.id, event.user.position, mPosition);
                    }
                })
                .execute();

    }

    private void initViewListener() {
        setOnChairClickListener();
        chairUI.setOnPrepareClickListener(v -> {
            clickPrepare();
        });
        chairUI.setOnVoteClickListener(v -> {
            vote(mPosition);
        });

        chairUI.setEndSpeechListener(v -> {
            sendEndSpeech();
        });
    }

    private void setOnChairClickListener() {
        // Trace of the cases: a non-master on a locked seat gets a toast; a non-master on an
        // unlocked empty seat sends an up-seat request directly; every other case opens the
        // dialog, unless a spy game is running and the seat is empty.
        chairUI.setOnChairClickListener(v -> {
            if (PersonalDataHolder.getPersonalData() == null) {
                return;
            }
            // Re-read at every tap, and also passed to the dialog, so a change of master takes
            // effect on the next tap.
            isMaster = PositionHelper.isMaster();
            if (!isMaster && isLocked) {
                showTips();
            } else {
                if (!isLocked && !isSated && !isMaster) {
                    if (VoiceRoomConfig.isSpyRoom() && VoiceRoomConfig.isIsPlaying()) {
                        return;
                    }
                    if (judgeSocketConnect()) {
                        if (isCanOpSeat()) {
                            // Only a request: isSated is set later, when the server's answer
                            // reaches upSeat.
                            RoomSocketEngineHelper.sendUpSeat(mPosition);
                        }
                    }
                    // Returning here means a non-master never gets the dialog for an empty
                    // unlocked seat.
                    return;
                }
                // 游戏开始后不让打开
                if (VoiceRoomConfig.isSpyRoom() && VoiceRoomConfig.isIsPlaying() && !isSated) {
                    return;
                }
                showPopWindow();
            }
        });
    }

    private void showPopWindow() {
        // At most one dialog per chair: any previous one is dismissed and dropped before a new one
        // is built.
        if (voiceSeatDialog != null) {
            if (voiceSeatDialog.isShowing()) {
                voiceSeatDialog.dismiss();
            }
            voiceSeatDialog = null;
        }
        // The dialog gets an empty id for an empty seat; all flags are copied now, so the dialog
        // shows the state at the moment it opened.
        voiceSeatDialog = new VoiceSeatDialog(mContext, user == null ? "" : user.id);
        voiceSeatDialog.setMaster(isMaster);
        voiceSeatDialog.setLocked(isLocked);
        voiceSeatDialog.setSeated(isSated);
        voiceSeatDialog.setBanMic(isBanMic);
        voiceSeatDialog.setFreeStyle(isFreeStyle);
        voiceSeatDialog.setPosition(mPosition);
        if (user == null) {
            voiceSeatDialog.setSelf(false);
        } else {
            boolean isSelf = PositionHelper.isSelf(user.id);
            voiceSeatDialog.setSelf(isSelf);
        }

        // Each action below runs its checks and then dismisses the dialog, even when the socket is
        // down. The exceptions are early returns after a login toast, which leave the dialog open,
        // and add-friend, which dismisses from its result callbacks.
        voiceSeatDialog.setOnCarryUpSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (!isSated) {
                    if (isCanOpSeat()) {
                        // For an empty seat this passes a CarryUpSeatEvent for this chair to
                        // RxHelper.cancel; an occupied seat only gets a toast.
                        RxHelper.cancel(new VoiceEvents.CarryUpSeatEvent(mPosition));
                    }
                } else {
                    showSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnSetDownSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (isSated) {
                    if (isCanOpSeat()) {
                        RoomSocketEngineHelper.sendDownSeat(mPosition);
                    }
                } else {
                    showNoSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });

        voiceSeatDialog.setOnDownSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (isCanOpSeat()) {
                    // Order: leave the spy-game prepared state (sent only if this is the local
                    // user's seat), stop speaking, then request to leave the seat.
                    sendUnPrepare();
                    RoomSocketEngineHelper.endSpeak();
                    RoomSocketEngineHelper.sendDownSeat(mPosition);
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnKickOutListener(v -> {
            if (judgeSocketConnect()) {
                if (isSated && user != null) {
                    if (isCanOpSeat()) {
                        // When the room is purchased, the room owner sitting here cannot be
                        // kicked; a toast is shown instead.
                        if (TextUtils.equals(user.id, VoiceRoomConfig.getRoomOwnerId()) && VoiceRoomConfig.isIsPurchased()) {
                            ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_can_not_kick_deed_owner));
                        } else {
                            RoomSocketEngineHelper.kickOut(mPosition, user.id);
                        }
                    }
                } else {
                    showNoSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnLockSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (isCanOpSeat()) {
                    // Locking first asks for the occupant to be removed, then sends the lock for
                    // the 1-based seat number.
                    RoomSocketEngineHelper.sendDownSeat(mPosition);
                    RoomSocketEngineHelper.sendPositionMessage("lock", mPosition + 1);
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnUnLockSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (isCanOpSeat()) {
                    RoomSocketEngineHelper.sendPositionMessage("unlock", mPosition + 1);
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnPersonalInfoListener(v -> {
            if (judgeSocketConnect()) {
                // A tourist occupant's profile is not opened; the return skips the dismiss below.
                if (Utils.checkUserIdIsTourist(user.id)) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_login_info));
                    return;
                }
                PersonalInfoActivity.Launch(mContext, user.id);
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnSendGiftListener(v -> {
            if (judgeSocketConnect()) {
                // Gifting is refused in two cases: the local user is a tourist, or the occupant is
                // a tourist. Each refusal returns with the dialog still open.
                if (GlobalUserState.getGlobalState().isTourist()) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_login_send_gift));
                    return;
                }
                if (Utils.checkUserIdIsTourist(user.id)) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_login_send_gift_2));
                    return;
                }
                ExhibitionsActivity.launch(mContext, user.id, user.name, user.sex, user.avatar, user.position);
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnAddFriendListener(v -> {
            // No socket or spy-game check here; the dialog stays up until the request ends, and
            // all three result callbacks dismiss it on the main thread.
            ApiManager.addFriend(user.id,
                    results -> postSafely(() -> {
                        voiceSeatDialog.dismiss();
                    }),
                    e -> postSafely(() -> {
                        voiceSeatDialog.dismiss();
                    }),
                    error -> postSafely(() -> {
                        voiceSeatDialog.dismiss();
                    }));
        });

        voiceSeatDialog.setOnBanSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (isSated) {
                    // The ban is sent only when the seat is not already banned; the unban listener
                    // below mirrors this with the opposite flag.
                    if (!isBanMic && isCanOpSeat()) {
                        RoomSocketEngineHelper.sendBanMic(mPosition);
                    }
                } else {
                    showNoSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });

        voiceSeatDialog.setOnUnBanSeatListener(v -> {
            if (judgeSocketConnect()) {
                if (isSated) {
                    if (isBanMic && isCanOpSeat()) {
                        RoomSocketEngineHelper.sendUnBanMic(mPosition);
                    }
                } else {
                    showNoSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnFreeStyleListener(v -> {
            if (judgeSocketConnect()) {
                if (isSated) {
                    if (isCanOpSeat()) {
                        // Entering free style goes through VoiceSocketHelper, while leaving it
                        // goes through RoomSocketEngineHelper.
                        VoiceSocketHelper.requestFreeMode(mPosition);
                    }
                } else {
                    showNoSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnUnFreeStyleListener(v -> {
            if (judgeSocketConnect()) {
                if (isSated) {
                    if (isCanOpSeat()) {
                        RoomSocketEngineHelper.sendUnFreeStyle(mPosition);
                    }
                } else {
                    showNoSeated();
                }
            }
            voiceSeatDialog.dismiss();
        });
        voiceSeatDialog.setOnCancelClickListener(v -> {
            voiceSeatDialog.dismiss();
        });
        // Tapping outside cancels the dialog without running any action.
        voiceSeatDialog.setCanceledOnTouchOutside(true);
        voiceSeatDialog.build().show();
    }

    @Override
    public void upSeat(EnterRoomResult.EnterRoomUserItem userItem) {
        if (userItem == null) return;
        if (isLocked || isSated) return;
        this.user = userItem;
        isSated = true;
        if (!TextUtils.isEmpty(userItem.avatar)) {
            PicassoUtils.loadImage(mContext, userItem.avatar, chairUI.ivHead, new Callback() {
                @Override
                public void onSuccess() {
                    // If the seat was vacated while the avatar was still loading, the add-seat
                    // icon is put back over the loaded image.
                    if (!isSated) {
                        postSafely(() -> {
                            chairUI.ivHead.setImageResource(R.drawable.ico_voice_add);
                        });
                    }
                }

                @Override
                public void onError() {
                    postSafely(() -> {
                        chairUI.ivHead.setImageResource(R.drawable.default_head);
                    });
                }
            });
        } else {
            chairUI.ivHead.setImageResource(R.drawable.default_head);
        }
        chairUI.tvName.setText(" " + userItem.name + " ");
        // Increments the shared on-seat count; downSeat undoes it with subOnSeatNumber.
        VoiceRoomConfig.addOnSeatNumber();
        // The flags are copied before speak, because speak refuses while isBanMic is set; a banned
        // user reported as speaking therefore shows no animation.
        isBanMic = userItem.isBanMic();
        isFreeStyle = userItem.isFreeStyle();
        if (userItem.speaking) {
            speak();
        }
        // Ban takes precedence: a user reported as both banned and free style is shown banned
        // only.
        if (userItem.isBanMic()) {
            banMic();
        } else if (userItem.isFreeStyle()) {
            openFreeStyle();
        }
        updateOffline();
        tipPrepare();
        setMasterStatus();
    }

    @Override
    public void downSeat(int position) {
        if (canDownSeat()) {
            chairUI.ivHead.setImageResource(R.drawable.ico_voice_add);
            chairUI.tvName.setText("");
            VoiceRoomConfig.subOnSeatNumber();
            endEmotion();
            desPosition = position;
            // True only when the occupant's state is "free" and the target position is -101. In
            // that case the local endSpeak below is skipped; closeFreeStyle also skips its
            // unSpeak, because desPosition is -101 at that point.
            boolean isTourist = TextUtils.equals(user.state, "free") && desPosition == -101 ? true : false;
            if (!isTourist && PersonalDataHolder.getPersonalData() != null && PersonalDataHolder.getPersonalData().getSelfPosition() == mPosition) {
                RoomSocketEngineHelper.endSpeak();
            }
            unSpeak();
            openMic();
            closeFreeStyle();
            // A -101 target also skips sending the spy-game unprepare. Example: downSeat(-101) for
            // the local user in state "free" sends neither endSpeak nor unprepare, but still runs
            // unSpeak and clears the UI.
            if (position != -101) {
                sendUnPrepare();
            }
            clearPrepareUI();
            // Restored before isSated drops, so later closeFreeStyle calls from other paths see
            // mPosition again.
            desPosition = mPosition;
            isSated = false;
            canDownSeat = false;
        }
    }

    private boolean canDownSeat() {
        // The occupant must be recorded at this index and the seat must still be marked seated;
        // this prevents a second downSeat from decrementing the count twice.
        return canDownSeat || (user != null && user.position == mPosition && isSated);
    }

    @Override
    public void lockSeat() {
        // Only swaps the icon and flag. It does not clear isSated or the occupant, but upSeat is
        // refused while the seat stays locked.
        if (!isLocked) {
            chairUI.ivHead.setImageResource(R.drawable.lock_voice_chair);
            isLocked = true;
        }
    }

    @Override
    public void unLockSeat() {
        if (isLocked) {
            chairUI.ivHead.setImageResource(R.drawable.ico_voice_add);
            isLocked = false;
        }
    }


    @Override
    public void speak() {
        if (user == null) return;
        if (!isSated) return;
        if (isLocked) return;
        if (isBanMic) return;
        startAnimation();
    }

    @Override
    public void unSpeak() {
        // Unlike canDownSeat, this check ignores isSated, so it still works on a vacated seat
        // whose last occupant was recorded at this index.
        if (canUnSpeak()) {
            if (PositionHelper.isSelfPosition(mPosition)) {
                // For the local user's seat, a SpeakViewEvent(1) is also passed to
                // RxHelper.cancel.
                RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
            }
            stopAnimation();
        }
    }

    private boolean canUnSpeak() {
        return canDownSeat || (user != null && user.position == mPosition);
    }

    private void startAnimation() {
        chairUI.llSpeakContainer.setVisibility(View.VISIBLE);
        // The ivSpeak drawable must be an AnimationDrawable or the cast throws; the null check
        // only covers a missing drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) chairUI.ivSpeak.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    private void stopAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) chairUI.ivSpeak.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        chairUI.llSpeakContainer.setVisibility(View.GONE);
    }

    @Override
    public void banMic() {
        // An occupant at position 0 is never shown as banned, and neither is an empty seat.
        if (user == null || user.position == 0) {
            return;
        }
        // Leaving free style happens only for an occupant recorded at this index; the UI and flag
        // change below only happen when the seat is not locked.
        if (user != null && user.position == mPosition) {
            closeFreeStyle();
        }
        if (!isLocked) {
            chairUI.banMic();
            isBanMic = true;
            isFreeStyle = false;
        }
    }

    @Override
    public void openMic() {
        // Same occupant rule as unSpeak; a locked seat keeps its lock icon and flags.
        if (!canOpenMic()) return;
        if (!isLocked) {
            chairUI.openMic();
            isBanMic = false;
        }
    }

    private boolean canOpenMic() {
        return canDownSeat || (user != null && user.position == mPosition);
    }

    @Override
    public void openFreeStyle() {
        // For the local user's own seat this also drives audio. If personal data was not yet in
        // free style, speaking is started and marked. If it already was, the current speaking
        // state is re-applied, by starting or ending. Either way the personal data ends up with
        // free style on and ban off.
        if (user != null && user.position == mPosition) {
            openMic();
            user.state = "free";

            PersonalData personalData = PersonalDataHolder.getPersonalData();
            if (personalData != null && PositionHelper.isSelf(user.id)) {
                if (!personalData.isFreeStyle()) {
                    RxHelper.cancel(new ServerEvent.AudioServerEvent(1));
                    RoomSocketEngineHelper.startSpeak();
                    RxHelper.cancel(new ViewEvent.SpeakViewEvent(0));
                    PersonalDataHolder.getPersonalData().setSpeaking(true);
                } else {
                    if (personalData.isSpeaking()) {
                        RxHelper.cancel(new ServerEvent.AudioServerEvent(1));
                        RoomSocketEngineHelper.startSpeak();
                        RxHelper.cancel(new ViewEvent.SpeakViewEvent(0));
                    } else {
                        RxHelper.cancel(new ServerEvent.AudioServerEvent(1));
                        RoomSocketEngineHelper.endSpeak();
                        RxHelper.cancel(new ViewEvent.SpeakViewEvent(1));
                    }
                }
                PersonalDataHolder.getPersonalData().setFreeStyle(true);
                PersonalDataHolder.getPersonalData().setBanMic(false);
            }
        }
        // This UI part runs even when the occupant check above fails, as long as the seat is not
        // locked.
        if (!isLocked) {
            chairUI.openFreeStyle();
            isFreeStyle = true;
            isBanMic = false;
        }
    }

    @Override
    public void closeFreeStyle() {
        if (!canCloseFreeStyle()) return;
        // Skipped during downSeat(-101); in that case neither unSpeak nor the local free-style
        // reset runs.
        if (desPosition != -101) {
            unSpeak();
            // Compares the occupant's recorded position with the local user's seat, not this
            // chair's index.
            if (user.position == PersonalDataHolder.getPersonalData().getSelfPosition()) {
                PersonalDataHolder.getPersonalData().setFreeStyle(false);
            }
        }
        if (!isLocked) {
            chairUI.closeFreeStyle();
            stopAnimation();
            isFreeStyle = false;
        }
    }

    private boolean canCloseFreeStyle() {
        return canDownSeat || (user != null && user.position == mPosition);
    }

    @Override
    public void likeRoom() {
        chairUI.likeRoom();
    }

    /**
     * Pending emotions for this chair; a null from poll is treated as an empty queue.
     */
    private Queue<VoiceEmotionManager.Emotions.Emotion> emotionQueue = new Queue<>();

    /**
     * Emotions and small games share the isSafeLy flag as a busy mark, so only one of them plays
     * on this chair at a time. A handler that finds its own queue empty hands the turn to the
     * other handler, but only while nothing is playing and the other has something queued (two
     * empty queues would hand it back and forth for ever).
     */
    private SafeHandler emotionHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives while something plays is dropped. The item stays queued, and
            // the playback that finishes later sends a new message, which picks it up.
            if (!isSafeLy) {
                return;
            }
            VoiceEmotionManager.Emotions.Emotion emotion = emotionQueue.poll();
            if (emotion != null) {
                startEmotion(emotion);
            } else {
                if (isSafeLy && !smallGameQueue.isEmpty()) {
                    gameHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    @Override
    public void showEmotion(VoiceEmotionManager.Emotions.Emotion emotion) {
        // Always queued; the handler is started only when idle, otherwise the end of the current
        // playback drains the queue.
        emotionQueue.enQueue(emotion);
        if (isSafeLy) {
            emotionHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showGame(SmallGameManager.SmallGame smallGame) {
        // Same pattern as showEmotion, using the game queue and its handler.
        smallGameQueue.enQueue(smallGame);
        if (isSafeLy) {
            gameHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Pending small games for this chair; played only when no emotion is showing.
     */
    private Queue<SmallGameManager.SmallGame> smallGameQueue = new Queue<>();

    private SafeHandler gameHandler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Same drop-while-busy rule as emotionHandler; after an empty poll, the turn is handed
            // to emotions when any are waiting.
            if (!isSafeLy) {
                return;
            }
            SmallGameManager.SmallGame smallGame = smallGameQueue.poll();
            if (smallGame != null) {
                playGame(smallGame);
            } else {
                if (isSafeLy && !emotionQueue.isEmpty()) {
                    emotionHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    private void playGame(SmallGameManager.SmallGame smallGame) {
        // The chair is marked busy first. An unsupported mark frees it again at once and moves on
        // to the next queued game.
        isSafeLy = false;
        if (!SmallGameManager.getInstance().supportGameType(smallGame.getMark())) {
            isSafeLy = true;
            gameHandler.sendEmptyMessage(0);
        } else {

            // Each mark chooses what runs when the animation ends. mic, octopus, finger_guessing,
            // coins and dice then show a result overlay, which frees the chair after its own
            // delay. applause and the remaining marks free the chair as soon as the animation
            // ends.
            if (TextUtils.equals("mic", smallGame.getMark())) {
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    chouMic(smallGame);
                });
            } else if (TextUtils.equals("octopus", smallGame.getMark())) {
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    octopusResult(smallGame);
                });
            } else if (TextUtils.equals("finger_guessing", smallGame.getMark())) {
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    showGuess(smallGame);
                });
            } else if (TextUtils.equals("coins", smallGame.getMark())) {
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    showCoins(smallGame);
                });
            } else if (TextUtils.equals("dice", smallGame.getMark())) {
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    showDice(smallGame);
                });
            } else if (TextUtils.equals("points", smallGame.getMark())) {
                // points skips the animation entirely: showScore shows the result straight away,
                // and the return avoids loading any asset.
                showScore(smallGame);
                return;
            } else if (TextUtils.equals("applause", smallGame.getMark())) {
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    isSafeLy = true;
                    gameHandler.sendEmptyMessage(0);
                });
            } else {
                if (TextUtils.equals("light", smallGame.getMark())) {
                    chairUI.ivGame.setDelayTime(0L);
                } else {
                    // The delay is given in seconds: a delay of 3 becomes 3000 ms, and the
                    // animation pauses on the game's last frame. light uses no delay.
                    chairUI.ivGame.setDelayTime(smallGame.getDelayTime() * 1000);
                    chairUI.ivGame.setPauseFrame(smallGame.getLastFrame());
                }
                chairUI.ivGame.setOnPlayEndListener(() -> {
                    isSafeLy = true;
                    gameHandler.sendEmptyMessage(0);
                });
            }

            String animPath = SmallGameManager.getInstance().findAnimPathByMark(smallGame);
            // The asset is read on an IO thread and applied on the main thread. A missing path or
            // an IOException yields null bytes, which frees the chair and tries the next game.
            Observable.just(animPath)
                    .map(path -> {
                        if (!TextUtils.isEmpty(animPath)) {
                            try {
                                return StreamUtil.readStream(mContext.getApplicationContext().getAssets().open(animPath));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger.d(TAG, e.getMessage());
                            }
                        }
                        return null;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bytes -> {
                        postSafely(() -> {
                            if (bytes != null) {
                                chairUI.ivGame.setBytes(bytes);
                                chairUI.ivGame.start();
                            } else {
                                isSafeLy = true;
                                gameHandler.sendEmptyMessage(0);
                            }
                        });
                    });
        }
    }

    private void startEmotion(VoiceEmotionManager.Emotions.Emotion emotion) {
        // Busy from here until endEmotion or a failed load. The view is cleared and shown before
        // the bytes arrive.
        isSafeLy = false;
        chairUI.ivEmotion.setImageBitmap(null);
        chairUI.ivEmotion.setVisibility(View.VISIBLE);
        Observable.just(emotion)
                .map(emotion1 -> {
                    // Uses the locally cached GIF when there is one; otherwise it downloads from
                    // the emotion's URL on the IO thread.
                    byte[] bytes = VoiceEmotionManager.getInstance().findEmotionGif(emotion);
                    if (bytes == null) {
                        bytes = HttpUtils.doGet(emotion1.getUrl());
                    }
                    return bytes;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                    postSafely(() -> {
                        if (bytes != null) {
                            try {
                                chairUI.ivEmotion.setBytes(bytes);
                                chairUI.ivEmotion.startAnimation();
                                // Each emotion is shown for 2000 ms; any exception while loading
                                // the bytes ends it at once.
                                postDelaySafely(this::endEmotion, 2000);
                            } catch (Exception e) {
                                Logger.d(TAG, "error:" + e.getMessage());
                                endEmotion();
                            }
                        } else {
                            // No bytes from the cache or the download: the chair is freed and the
                            // next emotion is tried.
                            isSafeLy = true;
                            emotionHandler.sendEmptyMessage(0);
                        }
                    });
                });

    }

    private void endEmotion() {
        // Posted, so it always runs on the UI side. downSeat and onPause also call it, so it hides
        // and frees the chair whether or not an emotion is showing, and then wakes the emotion
        // handler, which may hand the turn to games.
        postSafely(() -> {
            chairUI.ivEmotion.setVisibility(View.GONE);
            chairUI.ivEmotion.clearAnimation();
            chairUI.ivEmotion.clear();
            isSafeLy = true;
            emotionHandler.sendEmptyMessage(0);
        });
    }

    private void chouMic(SmallGameManager.SmallGame smallGame) {
        // The game's last frame is shown as the number and its delay (seconds) sets how long the
        // overlay stays. Example: frame 7, delay 2 shows "7" for 2000 ms, then frees the chair.
        int score = smallGame.getLastFrame();
        int delay = smallGame.getDelayTime() * 1000;
        chairUI.tvChouMic.setText(String.valueOf(score));
        chairUI.viewChouMic.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_small_game_chou_mic);
        animation.setFillAfter(true);
        chairUI.tvChouMic.startAnimation(animation);
        postDelaySafely(() -> {
            chairUI.viewChouMic.setVisibility(View.GONE);
            isSafeLy = true;
            gameHandler.sendEmptyMessage(0);
        }, delay);
    }

    private void octopusResult(SmallGameManager.SmallGame smallGame) {
        // The last frame selects the octopus result; the view is hidden and the chair freed after
        // the game's delay in seconds.
        int frame = smallGame.getLastFrame();
        int delay = smallGame.getDelayTime() * 1000;
        chairUI.octopusView.setResult(frame);
        chairUI.octopusView.setVisibility(View.VISIBLE);
        chairUI.octopusView.jump();
        postDelaySafely(() -> {
            chairUI.octopusView.setVisibility(View.GONE);
            isSafeLy = true;
            gameHandler.sendEmptyMessage(0);
        }, delay);
    }

    private void showGuess(SmallGameManager.SmallGame smallGame) {
        // GameScoreReflection maps the last frame to a drawable. The same hide-then-free pattern
        // is used by showCoins, showDice and showScore.
        int frame = smallGame.getLastFrame();
        int delay = smallGame.getDelayTime() * 1000;
        chairUI.ivGameResult.setImageResource(GameScoreReflection.guessToImageId(frame));
        chairUI.ivGameResult.setVisibility(View.VISIBLE);
        postDelaySafely(() -> {
            chairUI.ivGameResult.setVisibility(View.GONE);
            isSafeLy = true;
            gameHandler.sendEmptyMessage(0);
        }, delay);
    }

    private void showCoins(SmallGameManager.SmallGame smallGame) {
        int frame = smallGame.getLastFrame();
        int delay = smallGame.getDelayTime() * 1000;
        chairUI.ivGameResult.setImageResource(GameScoreReflection.coinToImageId(frame));
        chairUI.ivGameResult.setVisibility(View.VISIBLE);
        postDelaySafely(() -> {
            chairUI.ivGameResult.setVisibility(View.GONE);
            isSafeLy = true;
            Logger.d(TAG, "delay:" + delay);
            gameHandler.sendEmptyMessage(0);
        }, delay);
    }

    private void showDice(SmallGameManager.SmallGame smallGame) {
        int frame = smallGame.getLastFrame();
        int delay = smallGame.getDelayTime() * 1000;
        chairUI.ivGameResult.setImageResource(GameScoreReflection.diceToImageId(frame));
        chairUI.ivGameResult.setVisibility(View.VISIBLE);
        postDelaySafely(() -> {
            chairUI.ivGameResult.setVisibility(View.GONE);
            isSafeLy = true;
            gameHandler.sendEmptyMessage(0);
        }, delay);
    }

    private void showScore(SmallGameManager.SmallGame smallGame) {
        // Reached directly from playGame with no preceding animation. The animation is cleared
        // when the overlay hides, because fillAfter would otherwise keep its end state.
        int frame = smallGame.getLastFrame();
        int delay = smallGame.getDelayTime() * 1000;
        chairUI.ivGameResult.setImageResource(GameScoreReflection.scoreToImageId(frame));
        chairUI.ivGameResult.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_game_score);
        animation.setFillAfter(true);
        chairUI.ivGameResult.startAnimation(animation);
        postDelaySafely(() -> {
            chairUI.ivGameResult.setVisibility(View.GONE);
            chairUI.ivGameResult.clearAnimation();
            isSafeLy = true;
            gameHandler.sendEmptyMessage(0);
        }, delay);
    }


    @Override
    public void tipPrepare() {
        // Does nothing for an empty or vacated seat.
        if (user == null) {
            return;
        }
        if (!isSated) {
            return;
        }
        if (!user.prepared) {
            // An unprepared occupant gets the prepare prompt only on the local user's own seat. A
            // prepared one gets the prepared badge (code 10001) only in a spy room that is not
            // playing.
            boolean isSelfPosition = PositionHelper.isSelfPosition(mPosition);
            if (isSelfPosition) {
                chairUI.tipPrepare();
            }
        } else {
            //如果已经准备并且不是游戏状态,显示已经准备图标
            boolean isSpyRoom = VoiceRoomConfig.isSpyRoom();
            boolean isPlaying = VoiceRoomConfig.isIsPlaying();
            if (isSpyRoom && !isPlaying) {
                updateStatus(10001);
            }
        }
    }

    /***
     * 设置房主状态
     */
    private void setMasterStatus() {
        // 谁是卧底游戏中不同步房主状态
        if (!VoiceRoomConfig.isSpyRoom() || VoiceRoomConfig.isIsPlaying()) {
            return;
        }
        // 如果是房主，且不是谁卧底游戏中的状态，则显示房主状态
        if (PositionHelper.isMaster(mPosition)) {
            boolean isConfiging = VoiceRoomConfig.SpyConfig.isIsConfiging();
            boolean isConfiged = VoiceRoomConfig.SpyConfig.isIsConfiged();
            if (isConfiging) {
                updateStatus(20001);
            } else if (isConfiged) {
                updateStatus(20002);
            }
        }
    }

    /***
     * 更新离线状态
     */
    private void updateOffline() {
        // The local user's own seat is never shown offline; both the occupant's flag and the
        // personal data are cleared. Other occupants follow their is_disconnected flag.
        if (user != null) {
            if (PositionHelper.isSelf(user.id)) {
                chairUI.hideUserStatus();
                user.is_disconnected = false;
                PersonalDataHolder.getPersonalData().setOffline(false);
            } else {
                if (user.is_disconnected) {
                    handleOffline();
                } else {
                    chairUI.hideUserStatus();
                }
            }
        }
    }

    @Override
    public void unPrepare() {
        // Clears the badges even on an empty seat. The personal data is changed only when the
        // occupant's recorded position is the local user's seat.
        clearPrepareUI();
        if (user != null) {
            user.prepared = false;
            if (PositionHelper.isSelfPosition(user.position)) {
                PersonalDataHolder.getPersonalData().setPrepared(false);
            }
        }
    }

    private void clearPrepareUI() {
        chairUI.clearStatus();
        chairUI.clearTipPrepare();
    }

    private void sendUnPrepare() {
        // Seats of other users send nothing, so every chair can call this unconditionally.
        if (PositionHelper.isSelfPosition(mPosition)) {
            VoiceSocketHelper.sendSpyGameUnPrepare();
        }
    }

    public void clickPrepare() {
        // Sends the prepare request without checking which seat was tapped; the UI changes only
        // when updateStatus(10001) comes back.
        VoiceSocketHelper.sendSpyGamePrepare();
    }

    @Override
    public void updateStatus(int status) {
        // Code 10003 marks the occupant offline first. The early return below then keeps the
        // offline badge, since a disconnected or out occupant skips the switch.
        if (user == null) return;

        if (status == 10003) {
            handleOffline();
        }

        if (user.is_disconnected || user.isOut) return;

        // 10001 marks the seat prepared (and the personal data when it is the local seat). 10002,
        // 20001 and 20002 show the vote, setting and set-finished badges. Any other code clears
        // the badge.
        switch (status) {
            case 10001:
                handlePrepare();
                break;
            case 10002:
                chairUI.momentVote();
                break;
            case 20001:
                chairUI.momentSetting();
                break;
            case 20002:
                chairUI.momentSetFinished();
                break;
            default:
                chairUI.momentNothing();
                break;
        }
    }

    private void handleOffline() {
        chairUI.momentOffLine();
        // The UI badge is set even for an empty seat; the flag is set only when there is an
        // occupant.
        if (user != null) {
            user.is_disconnected = true;
        }
    }

    private void handlePrepare() {
        if (user != null) {
            chairUI.momentPrepare();
            user.prepared = true;
            PersonalData personalData = PersonalDataHolder.getPersonalData();
            // Updates the personal data only when the occupant sits at the local user's seat.
            if (user.position == personalData.getSelfPosition()) {
                personalData.setPrepared(true);
            }
        }
    }

    public void vote(int position) {
        // The click listener passes this chair's own index, so the ballot goes to whoever sits
        // here.
        VoiceSocketHelper.sendSpyGameVote(position);
    }

    public void sendEndSpeech() {
        VoiceSocketHelper.sendEndSpeech();
    }

    @Override
    public void showVote(int delay) {
        // Skipped for empty seats and eliminated occupants; the vote UI hides itself after delay
        // milliseconds.
        if (user == null || user.isOut) return;
        chairUI.showVote();
        postDelaySafely(() -> {
            hideVote();
        }, delay);
    }

    @Override
    public void endSpeech() {
        chairUI.endSpeech();
    }

    @Override
    public void hideVote() {
        chairUI.hideVote();
    }

    @Override
    public void clearVoteInfo() {
        chairUI.clearVoteInfo();
    }

    @Override
    public void beVote(int count) {
        chairUI.beVote(count);
    }

    @Override
    public void hideReady() {
        chairUI.hideReady();
    }

    @Override
    public void hideStatus() {
        // An offline badge is kept; only connected or empty seats are cleared.
        if (user == null || !user.is_disconnected) {
            chairUI.hideUserStatus();
        }
    }

    @Override
    public void resetStatus() {
        if (user != null) {
            user.prepared = false;
            user.isOut = false;
            if (PositionHelper.isSelf(user.id)) {
                PersonalDataHolder.getPersonalData().setPrepared(false);
                PersonalDataHolder.getPersonalData().setOut(false);
            }
        }
        chairUI.clearStatus();
    }

    @Override
    public void turns(int turn) {
        if (user != null && !user.isOut) {
            chairUI.turns(turn);
        }
    }

    @Override
    public void out() {
        // The UI is marked out even on an empty seat; the occupant and, for the local user, the
        // personal data are flagged too.
        chairUI.out();
        if (user != null) {
            user.isOut = true;
            if (PositionHelper.isSelf(user.id)) {
                PersonalDataHolder.getPersonalData().setOut(true);
            }
        }
    }

    @Override
    public void reConnected() {
        // Hides the offline badge, redraws the spy-game badge, then clears the disconnected flag
        // on the occupant and, for the local user, in the personal data.
        chairUI.hideUserStatus();
        restoreStatus();
        if (user != null) {
            user.is_disconnected = false;
            if (PositionHelper.isSelf(user.id)) {
                PersonalDataHolder.getPersonalData().setOffline(false);
            }
        }
    }

    private void restoreStatus() {
        // Only before a spy game starts: the master seat badge takes precedence, then the prepared
        // badge, then the prepare prompt.
        if (user != null && VoiceRoomConfig.isSpyRoom() && !VoiceRoomConfig.isIsPlaying()) {
            if (PositionHelper.isMaster(mPosition)) {
                setMasterStatus();
            } else if (user.prepared) {
                handlePrepare();
            } else {
                tipPrepare();
            }
        }
    }

    @Override
    public void reset() {
        chairUI.ivHead.setImageResource(R.drawable.ico_voice_add);
        chairUI.tvName.setText("");
        stopAnimation();
        chairUI.openMic();
        chairUI.closeFreeStyle();

        chairUI.clearTipPrepare();
        chairUI.clearStatus();
        isMaster = false;
        isLocked = false;
        isSated = false;
        isBanMic = false;
        isFreeStyle = false;
        canDownSeat = false;
        this.user = null;
    }


    @Override
    public void onResume() {
        // Restarts the animation only for a free-style occupant at this index who is flagged as
        // speaking.
        if (user != null && user.position == mPosition && TextUtils.equals(user.state, "free") && user.speaking) {
            startAnimation();
        }
    }

    private void closeFree() {
        // The UI half of closeFreeStyle, without the occupant check or the personal-data update.
        if (!isLocked) {
            chairUI.closeFreeStyle();
            stopAnimation();
            isFreeStyle = false;
        }
    }

    @Override
    public void onPause() {
        unSpeak();
        openMic();
        closeFree();
        stopAnimation();
        endEmotion();
    }

    @Override
    public PointF getPositionOnScreen() {
        int[] locationS = new int[2];
        chairUI.userContainer.getLocationOnScreen(locationS);
        // On API 21 and above, the status bar height is added to y; for example, y 300 with a 72
        // px bar gives 372.
        if (Build.VERSION.SDK_INT >= 21) {
            locationS[1] += SystemScreenUtils.getStatusBarHeight();
        }
        return new PointF(locationS[0], locationS[1]);
    }

    @Override
    public int getHeadWidth() {
        return chairUI.userContainer.getWidth();
    }

    @Override
    public int getHeadHeight() {
        return chairUI.userContainer.getHeight();
    }

    /**
     * Dismisses and destroys the dialog, empties both queues and releases both handlers, so queued
     * items do not start after teardown, then stops the speaking animation and tears down the UI.
     */
    @Override
    public void destroy() {
        RxHelper.register(this);
        super.destroy();
        if (voiceSeatDialog != null) {
            if (voiceSeatDialog.isShowing()) {
                voiceSeatDialog.dismiss();
            }
            voiceSeatDialog.destroy();
            voiceSeatDialog = null;
        }
        if (emotionQueue != null) {
            emotionQueue.clear();
        }
        if (emotionHandler != null) {
            emotionHandler.release();
        }

        if (smallGameQueue != null) {
            smallGameQueue.clear();
        }
        if (gameHandler != null) {
            gameHandler.release();
        }
        stopAnimation();
        chairUI.destroy();
    }


    /***
     * 房间断开时，座位都不可以点击
     */
    private boolean judgeSocketConnect() {
        // Every dialog action checks this first; when disconnected it shows a toast and returns
        // false.
        boolean isConnected = VoiceRoomGameSocketManager.getInstance().isConnected();
        if (!isConnected) {
            ToastUtils.showLong(MessageUtils.getString(R.string.socket_disconnect));
        }
        return isConnected;
    }

    /**
     * 谁是卧底正在游戏中不可以进行以下操作
     */
    private boolean isCanOpSeat() {
        // Returns true outside a spy room or when no game is playing; otherwise it shows a toast
        // and returns false.
        boolean isSpy = VoiceRoomConfig.isSpyRoom();
        boolean isPlaying = VoiceRoomConfig.isIsPlaying();
        boolean result = true;
        if (isSpy && isPlaying) {
            ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_playing_can_not_op));
            result = false;
        }
        return result;
    }

    private void showTips() {
        ToastUtils.showLong(MessageUtils.getString(R.string.str_has_been_locked));
    }

    private void showLocked() {
        ToastUtils.showLong(MessageUtils.getString(R.string.str_lock_no_seat));
    }

    private void showSeated() {
        ToastUtils.showLong(MessageUtils.getString(R.string.str_seated_no_seat));
    }

    private void showNoSeated() {
        ToastUtils.showLong(MessageUtils.getString(R.string.str_has_no_user));
    }

    /**
     * Gives callers direct access to the seat's view holder, bypassing the flags kept here.
     */
    public VoiceChairUI getChairUI() {
        return chairUI;
    }
}
