/*
 * Drives the on-screen state of one numbered seat in a werewolf game room. It inflates a seat
 * layout into a slot found by the seat number, registers with the game context for events and
 * redraws the seat as each event arrives. A seat moves between empty, locked, occupied, speaking
 * and dead looks, and the lover, sheriff and hands-up icons share two badge images. The seat
 * number is 1-based while several server seat lists are 0-based, so those lists are checked
 * against mPosition - 1. Timer and image-load callbacks post through mSafeHandler, and they skip
 * posting once destroy() has nulled it.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.ImageUtils;
import com.garteria.ToastUtils;
import com.common.lifecycle.Destroyable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.picasso.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.ApplyResult;
import cybemex.project.common.model.AssginedRoleResult;
import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.utils.CountDownTaskManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.GameEventAdapter;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.dialog.WereWolfUserDetailDialog;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;
import cybemex.project.game.model.WereWolfObserverMember;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.werewolfres.GameMessageFilter;

import org.json.JSONObject;

/**
 * One instance per seat. It is the click listener for the seat container and, from construction
 * until destroy(), an event listener on the game context.
 */
public class WereWolfGameMemberView extends GameEventAdapter implements View.OnClickListener, Destroyable {
    private static final String TAG = "WereWolfGameMemberView";

    private WereWolfGameContext mWolfGameContext = null;
    private Context mAndroidContext = null;
    /**
     * 1-based seat number that is shown on the seat. Server seat lists are 0-based, which is why
     * mPosition - 1 appears in the list checks below.
     */
    private int mPosition = -1;
    private View mRootView = null;
    private TextView mPositionTextView = null;
    private View mPositionLocked = null;
    private View mSpeechTurn = null;
    private View mPositionMemberContainer = null;
    private CircleImageView mPositionHead = null;
    private TextView mPositionName = null;
    private TextView mRoomOwner = null;
    private TextView mPrepareView = null;
    private TextView mRoleView = null;
    private ImageView mBadgeMid = null;
    /**
     * True while the middle badge shows the lover icon. setSheriff then draws the sheriff icon on
     * the right badge instead of overwriting the lover icon.
     */
    private boolean mBadgeMidForLover = false;
    private ImageView mBadgeRight = null;
    private View mPositionSpeaking = null;
    private RoundProgressBar mPositionSpeakingProgress = null;
    private ImageView mPositionSpeakingAnim = null;
    /**
     * Countdown that drives the speech progress ring. Each turnIntoSpeech call replaces it, and
     * turnIntoUnSpeech and destroy cancel it.
     */
    private CountDownTaskManager.CountDownTask mCountDownTask = null;
    private View mPositionDead = null;
    private TextView mPositionDeadRole = null;

    /**
     * True during this seat's timed speech turn. While it is set, the speech container and ring
     * stay visible even when the mic is idle, and most phase-change events clear it.
     */
    private boolean isSpeechTime = false;
    /**
     * Set only by turnIntoHasPerson. onClick opens details only when this is true and
     * mPositionMember is non-null.
     */
    private boolean hasPerson = false;

    /**
     * Member drawn on this seat. The empty and locked looks set it to null, so the join and
     * up-seat handlers assign it after redrawing.
     */
    private WereWolfGameMember mPositionMember = null;
    /**
     * Every timer and image callback checks this handler for null before posting, and destroy()
     * releases and nulls it.
     */
    private SafeHandler mSafeHandler = new SafeHandler();

    /**
     * mPosition must be set before initView, because initView builds a resource field name from
     * it. Registering as a listener comes last, so no event reaches the seat before its views are
     * bound.
     */
    public WereWolfGameMemberView(WereWolfGameContext wolfGameContext, int position) {
        mWolfGameContext = wolfGameContext;
        mAndroidContext = mWolfGameContext.getAndroidContext();
        mPositionMember = mWolfGameContext.getGameMember(position);
        mPosition = position;
        initView(mWolfGameContext.getGameRootView());
        initEnterData();
        mWolfGameContext.registerProcessListener(this);
    }

    private void initView(View root) {
        try {
            // Reflection picks this seat's slot: seat 4 reads the field
            // R.id.id_werewolf_game_position_4. If the field is missing, the catch below prints
            // the error, and since nothing has been assigned yet, every view field stays null.
            int id = R.id.class.getField("id_werewolf_game_position_" + mPosition).getInt(null);
            final ViewGroup container = (ViewGroup) root.findViewById(id);
            mRootView = View.inflate(mWolfGameContext.getAndroidContext(), R.layout.layout_werewolf_member_location, null);
            // The seat gets a fixed size from the x186 and y198 dimension resources, set before
            // adding so the container lays it out at that size.
            mRootView.setLayoutParams(new ViewGroup.LayoutParams(mAndroidContext.getResources().getDimensionPixelSize(R.dimen.x186), mAndroidContext.getResources().getDimensionPixelSize(R.dimen.y198)));
            container.addView(mRootView);

            // Child views are looked up through the container, which now holds the inflated
            // layout.
            mPositionMemberContainer = container.findViewById(R.id.id_werewolf_member_location_container);
            mPositionMemberContainer.setOnClickListener(this);
            mPositionTextView = (TextView) container.findViewById(R.id.id_werewolf_member_position_textview);
            mPositionHead = (CircleImageView) container.findViewById(R.id.id_werewolf_member_location_head);
            mPositionName = (TextView) container.findViewById(R.id.id_werewolf_member_location_name);

            // Seats numbered above 6 use the left-hand owner, prepare and dead-role labels, and
            // seats 6 and below use the right-hand ones. For example, seat 3 gets the right label
            // and seat 9 gets the left one.
            if (mPosition > 6) {
                mRoomOwner = (TextView) container.findViewById(R.id.id_werewolf_member_roomowner_left);
            } else {
                mRoomOwner = (TextView) container.findViewById(R.id.id_werewolf_member_roomowner_right);
            }

            if (mPosition > 6) {
                mPrepareView = (TextView) container.findViewById(R.id.id_werewolf_member_prepare_left);
            } else {
                mPrepareView = (TextView) container.findViewById(R.id.id_werewolf_member_prepare_right);
            }

            mPositionLocked = container.findViewById(R.id.id_werewolf_member_location_locked);
            mRoleView = (TextView) container.findViewById(R.id.id_werewolf_member_role);
            mBadgeMid = (ImageView) container.findViewById(R.id.id_werewolf_member_badge_mid);
            mBadgeRight = (ImageView) container.findViewById(R.id.id_werewolf_member_badge_right);
            mPositionSpeaking = container.findViewById(R.id.id_werewolf_member_location_speech_container);
            mPositionSpeakingProgress = (RoundProgressBar) container.findViewById(R.id.id_werewolf_member_speak_progress);
            mPositionSpeakingAnim = (ImageView) container.findViewById(R.id.id_werewolf_member_speak);
            mPositionDead = container.findViewById(R.id.id_werewolf_member_location_dead_container);
            mSpeechTurn = container.findViewById(R.id.id_werewolf_member_speech_turn);
            // The speech-turn marker starts hidden. handleSpeech shows it for seats listed in
            // opposite.
            mSpeechTurn.setVisibility(View.GONE);

            if (mPosition > 6) {
                mPositionDeadRole = (TextView) container.findViewById(R.id.id_werewolf_dead_role_left);
            } else {
                mPositionDeadRole = (TextView) container.findViewById(R.id.id_werewolf_dead_role_right);
            }
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchFieldException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 初始化进这个房间的一些数据
    private void initEnterData() {
        // A member already on this seat in the context gets the lobby view, with owner and prepare
        // tags. Otherwise the seat shows as empty, or as locked if it is locked.
        if (mWolfGameContext.getGameMember(mPosition) != null) {
            turnIntoGaming(false);
        } else {
            turnIntoNoPerson();
        }
    }

    /**
     * The owner tag changes only outside a game. Showing it also hides the prepare tag, because
     * the owner never shows as prepared (see updatePrepare).
     */
    private void updateRoomMaster(boolean isRoomMaster) {
        if (!mWolfGameContext.isGaming()) {
            if (isRoomMaster) {
                mRoomOwner.setVisibility(View.VISIBLE);
                if (mPrepareView.getVisibility() == View.VISIBLE) {
                    mPrepareView.setVisibility(View.GONE);
                }
            } else {
                mRoomOwner.setVisibility(View.GONE);
            }
        }
    }

    private void updatePrepare(boolean isPrepare) {
        if (!mWolfGameContext.isGaming()) {
            // The room owner never gets a prepare tag.
            if (mPositionMember != null && mPositionMember.isRoomMaster) return;
            if (isPrepare) {
                mPrepareView.setVisibility(View.VISIBLE);
            } else {
                mPrepareView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With fromStart true the game has begun, so the member is drawn and the lobby tags are
     * cleared. With false the lobby view is rebuilt from mPositionMember's owner and prepare
     * flags, or the seat is emptied when there is no member.
     */
    private void turnIntoGaming(boolean fromStart) {
        if (fromStart) {
            turnIntoHasPerson(mPositionMember);
            //进来默认清空
            mRoomOwner.setVisibility(View.GONE);
            mPrepareView.setVisibility(View.GONE);
        } else {
            dismissSpeechTurn();
            if (mPositionMember != null) {
                turnIntoHasPerson(mPositionMember);
                updateRoomMaster(mPositionMember.isRoomMaster);
                updatePrepare(mPositionMember.isPrepare);
            } else {
                turnIntoNoPerson();
            }
        }
    }

    // 进入房间或者有人进入房间,或者从准备阶段进入了游戏
    private void turnIntoHasPerson(WereWolfGameMember member) {
        // Resets the seat to the occupied look with its number and name, and hides the role label
        // and both badges. Later events show those again. A null member falls through to
        // turnIntoNoPerson.
        if (member != null) {
            mPositionMemberContainer.setVisibility(View.VISIBLE);
            mPositionMemberContainer.setBackgroundResource(R.drawable.drawable_werewolf_normal_member_bg);
            mPositionHead.setBorderColorResource(R.color.werewolf_game_member_has_person);
            mPositionName.setBackgroundResource(R.drawable.drawable_werewolf_normal_member_name_bg);

            mPositionTextView.setVisibility(View.VISIBLE);
            mPositionSpeaking.setVisibility(View.GONE);
            mPositionDead.setVisibility(View.GONE);
            mPositionLocked.setVisibility(View.GONE);

            // 初始化数据
            mPositionTextView.setText(Integer.toString(mPosition));
            mPositionName.setText(member.memberName);
            //初始化为隐藏状态
            mRoleView.setVisibility(View.INVISIBLE);
            mBadgeRight.setVisibility(View.INVISIBLE);
            mBadgeMid.setVisibility(View.INVISIBLE);

            // The head image loads asynchronously. If the seat has been emptied by the time
            // loading ends (mPositionMember is null), the empty-seat icon is put back so a late
            // image does not land on an empty seat.
            ImageUtils.loadImage(mAndroidContext, member.memberHead, R.drawable.default_head, mPositionHead, new Callback() {
                @Override
                public void onSuccess() {
                    if (mSafeHandler != null) {
                        mSafeHandler.postSafely(() -> {
                            Log.i(TAG, "Picasso onSuccess: ");
                            if (mPositionMember == null) {
                                mPositionHead.setImageResource(R.drawable.ico_werewolf_game_location_no_people);
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    if (mSafeHandler != null) {
                        mSafeHandler.postSafely(() -> {
                            Log.i(TAG, "Picasso onError: ");
                            if (mPositionMember == null) {
                                mPositionHead.setImageResource(R.drawable.ico_werewolf_game_location_no_people);
                            }
                        });
                    }
                }
            });
            // Set only after the seat is fully drawn.
            hasPerson = true;
        } else {
            turnIntoNoPerson();
        }
    }

    //指定的座位没有人
    private void turnIntoNoPersonInner() {
        // Clears every seat element to the empty look and drops the member reference. When the
        // seat is locked, turnIntoLock adds the lock look on top.
        mPositionMemberContainer.setVisibility(View.VISIBLE);
        mPositionMemberContainer.setBackgroundResource(R.drawable.drawable_werewolf_normal_member_no_people_bg);
        mPositionHead.setImageResource(R.drawable.ico_werewolf_game_location_no_people);
        mPositionHead.setBorderColorResource(R.color.werewolf_game_member_no_person);
        mPositionName.setBackgroundResource(R.drawable.drawable_werewolf_normal_member_no_people_name_bg);
        //设置为空
        mPositionName.setText("");

        mPositionTextView.setVisibility(View.GONE);
        mPositionSpeaking.setVisibility(View.GONE);
        mPositionDead.setVisibility(View.GONE);
        mPositionLocked.setVisibility(View.GONE);

        mRoleView.setVisibility(View.INVISIBLE);
        mBadgeRight.setVisibility(View.INVISIBLE);
        mBadgeMid.setVisibility(View.INVISIBLE);
        mPrepareView.setVisibility(View.GONE);

        mRoomOwner.setVisibility(View.GONE);
        hasPerson = false;
        mPositionMember = null;
    }

    //指定的位置没有人
    private void turnIntoNoPerson() {
        // A locked seat is cleared first, then turnIntoLock hides the member area and shows the
        // lock icon.
        if (mWolfGameContext.positionIsLocked(mPosition)) {
            turnIntoNoPersonInner();
            turnIntoLock();
        } else {
            turnIntoNoPersonInner();
        }
    }

    //如果是锁定位置
    private void turnIntoLock() {
        // Called after turnIntoNoPersonInner. It repeats the null and false resets so it also
        // holds if called alone.
        mPositionMemberContainer.setVisibility(View.GONE);
        mPositionLocked.setVisibility(View.VISIBLE);

        mPositionSpeaking.setVisibility(View.GONE);
        mPositionDead.setVisibility(View.GONE);
        mPrepareView.setVisibility(View.GONE);
        hasPerson = false;
        mPositionMember = null;
    }

    // 开始发言倒计时
    private void turnIntoSpeech(int time) {
        // Any running countdown is torn down first, so two timers never drive the same progress
        // ring.
        if (null != mCountDownTask) {
            mCountDownTask.destroyTask();
            mCountDownTask.cancelTask();
            mCountDownTask = null;
        }
        // time is in seconds. A value of zero or less only stops the old timer and leaves the
        // speech views as they were.
        if (time > 0) {
            // The ring counts in milliseconds. For time 60 the max is 60000, and the task ticks
            // every 16 ms.
            mPositionSpeakingProgress.setMax(time * 1000);
            mCountDownTask = new CountDownTaskManager.CountDownTask(time * 1000, 16L /*间隔*/, time, new CountDownTaskManager.CountDownTaskListener() {
                @Override
                public void onStart(int total) {

                }

                @Override
                public void onTick(int total) {
                    if (null != mSafeHandler) {
                        mSafeHandler.postSafely(() -> {
                            // Progress is the max minus the tick value. For example, 60000 - 45000
                            // gives 15000. A negative result is skipped.
                            int progress = mPositionSpeakingProgress.getMax() - total;
                            if (progress >= 0) {
                                mPositionSpeakingProgress.setProgress(progress);
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    if (null != mSafeHandler) {
                        mSafeHandler.postSafely(() -> {
                            // When the countdown ends, the timed turn is over. The ring is hidden,
                            // and the next turnIntoUnSpeak hides the speech container.
                            isSpeechTime = false;
                            mPositionSpeakingProgress.setVisibility(View.INVISIBLE);
                        });
                    }
                }
            });
            mCountDownTask.startTask();
            mPositionSpeaking.setVisibility(View.VISIBLE);
            mPositionSpeakingAnim.setVisibility(View.VISIBLE);
            mPositionSpeakingAnim.setBackgroundResource(R.drawable.drawable_werewolf_member_speak);
            mPositionSpeakingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the countdown, then redraws the idle mic according to isSpeechTime. Callers clear that
     * flag first when the turn is over.
     */
    private void turnIntoUnSpeech() {
        if (null != mCountDownTask) {
            mCountDownTask.destroyTask();
            mCountDownTask.cancelTask();
        }
        turnIntoUnSpeak();
    }

    /**
     * Maps a mic on or off event to the speaking animation or the idle mic.
     */
    private void handleSpeak(boolean isSpeak) {
        if (isSpeak) {
            turnIntoSpeaking();
        } else {
            turnIntoUnSpeak();
        }
    }

    // 使用发言动画
    private void turnIntoSpeaking() {
        // Shows the animated mic. The progress ring is visible only during this seat's timed turn.
        if (mPositionSpeaking.getVisibility() != View.VISIBLE) {
            mPositionSpeaking.setVisibility(View.VISIBLE);
        }
        if (isSpeechTime) {
            mPositionSpeakingProgress.setVisibility(View.VISIBLE);
        } else {
            mPositionSpeakingProgress.setVisibility(View.INVISIBLE);
        }
        mPositionSpeakingAnim.setVisibility(View.VISIBLE);

        mPositionSpeakingAnim.setImageResource(R.drawable.drawable_werewolf_member_speak);
        // An animation-list set as the image yields an AnimationDrawable, which does not run until
        // start() is called.
        AnimationDrawable animationDrawable = (AnimationDrawable) mPositionSpeakingAnim.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    private void turnIntoUnSpeak() {
        // During this seat's timed turn, the container and ring stay up with an idle mic.
        // Otherwise the whole speech area is hidden.
        if (isSpeechTime) {
            mPositionSpeaking.setVisibility(View.VISIBLE);
            mPositionSpeakingProgress.setVisibility(View.VISIBLE);
            mPositionSpeakingAnim.setVisibility(View.VISIBLE);
        } else {
            mPositionSpeaking.setVisibility(View.GONE);
            mPositionSpeakingProgress.setVisibility(View.INVISIBLE);
            mPositionSpeakingAnim.setVisibility(View.GONE);
        }
        try {
            // Stops the frame animation before the static level-0 mic icon replaces it.
            Drawable drawable = mPositionSpeakingAnim.getDrawable();
            if (drawable != null) {
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        mPositionSpeakingAnim.setImageResource(R.drawable.ico_werewolf_mic_level_0);
    }

    /*==============================Private API==============================*/
    //更新角色显示,角色的显示
    private void updateRole(String role) {
        //显示角色的区域域
        mRoleView.setVisibility(View.VISIBLE);
        // Wolf-side roles get the wolf text colour and seat background, and other roles get the
        // system style. Each call overwrites the previous role text, so the last call wins.
        if (GameMessageFilter.isWerewolfType(role)) {
            mRoleView.setBackgroundResource(R.drawable.member_prepare_text_bg);
            mRoleView.setTextColor(mAndroidContext.getResources().getColor(R.color.werewolf_game_member_role_wolf));
            mPositionMemberContainer.setBackgroundResource(R.drawable.drawable_werewolf_normal_member_wolf);
            mRoleView.setText(MessageUtils.getRealRoleForMember(role));
        } else {
            mRoleView.setBackgroundResource(R.drawable.drawable_werewolf_msg_system);
            mRoleView.setTextColor(mAndroidContext.getResources().getColor(android.R.color.white));
            mRoleView.setText(MessageUtils.getRealRoleForMember(role));
            mPositionMemberContainer.setBackgroundResource(R.drawable.drawable_werewolf_normal_member_goodman);
        }

    }

    private void showSpeechTurn() {
        mSpeechTurn.setVisibility(View.VISIBLE);
    }

    private void dismissSpeechTurn() {
        mSpeechTurn.setVisibility(View.GONE);
    }
    /*==================================UTILS===================================*/
    /*
        异常处理
     */
    public void exec(Runnable runnable) {
        // Posts with no delay.
        exec(runnable, 0);
    }

    public void exec(Runnable runnable, long delay) {
        try {
            // Posts through the object returned by the context's check(). If that throws, the
            // error is printed and the runnable is not posted.
            mWolfGameContext.check().post(runnable, delay);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * With dead true, the dead overlay shows, plus the role name from MessageUtils.getRole when
     * role is non-empty. With dead false, both are hidden.
     */
    public void setDead(boolean dead, String role) {
        if (dead) {
            mPositionDead.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(role)) {
                mPositionDeadRole.setVisibility(View.GONE);
            } else {
                //有角色名
                mPositionDeadRole.setText(MessageUtils.getRole(role));
                mPositionDeadRole.setVisibility(View.VISIBLE);
            }
        } else {
            mPositionDead.setVisibility(View.GONE);
            //隐藏，不显示角色名
            mPositionDeadRole.setVisibility(View.GONE);
        }
    }

    /**
     * Hands-up uses the right badge. setSheriff also uses that badge when the lover icon holds the
     * middle one.
     */
    public void setHandsUp(boolean HandsUp) {
        if (HandsUp) {
            mBadgeRight.setVisibility(View.VISIBLE);
            mBadgeRight.setImageResource(R.drawable.ico_werewolf_game_member_handup);
        } else {
            mBadgeRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records whether the middle badge holds the lover icon, so setSheriff knows where to draw.
     */
    public void setLover(boolean Lover) {
        if (Lover) {
            mBadgeMid.setVisibility(View.VISIBLE);
            mBadgeMid.setImageResource(R.drawable.ico_werewolf_game_member_lovers);
            mBadgeMidForLover = true;
        } else {
            mBadgeMid.setVisibility(View.INVISIBLE);
            mBadgeMidForLover = false;
        }
    }

    /**
     * The sheriff icon goes on the middle badge, or on the right one when the lover icon is in the
     * middle. Clearing the sheriff in that case restores the right badge to the member's hands-up
     * state instead of just hiding it.
     */
    public void setSheriff(boolean Sheriff) {
        if (Sheriff) {
            if (mBadgeMidForLover) {
                mBadgeRight.setVisibility(View.VISIBLE);
                mBadgeRight.setImageResource(R.drawable.ico_werewolf_game_member_sheriff);
            } else {
                mBadgeMid.setVisibility(View.VISIBLE);
                mBadgeMid.setImageResource(R.drawable.ico_werewolf_game_member_sheriff);
            }
        } else {
            if (mBadgeMidForLover) {
                if (mPositionMember != null) {
                    if (mPositionMember.isHandup) {
                        mBadgeRight.setVisibility(View.VISIBLE);
                        mBadgeRight.setImageResource(R.drawable.ico_werewolf_game_member_handup);
                    } else {
                        mBadgeRight.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mBadgeRight.setVisibility(View.INVISIBLE);
                }
            } else {
                mBadgeMid.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*==================================OVERRIDE BASE EVENT===================================*/

    @Override
    public void destroy() {
        // The timer stops first so no further ticks are posted. Nulling mSafeHandler then makes
        // any remaining timer and image callbacks skip their work.
        if (mCountDownTask != null) {
            mCountDownTask.cancelTask();
            mCountDownTask.destroyTask();
            mCountDownTask = null;
        }
        mSafeHandler.release();
        mSafeHandler = null;
        // Unregistering keeps event handlers from touching the views after teardown.
        mWolfGameContext.unRegisterProcessListener(this);
        mPositionMember = null;
    }

    @Override
    public void onClick(View v) {
        // Only occupied seats respond. Observers open the profile screen, except for a tourist id,
        // which shows a toast instead. Players open the in-game detail dialog for this seat.
        if (v.getId() == R.id.id_werewolf_member_location_container) {
            if (mPositionMember != null) {
                if (hasPerson) {
                    if (mWolfGameContext.isObserver()) {
                        String memberId = mPositionMember.memberId;
                        if (Utils.checkUserIdIsTourist(memberId)) {
                            ToastUtils.showLong(WereWolfStringUtils.getString(R.string.werewolf_tourist_detail_error));
                        } else {
                            PersonalInfoActivity.Launch(mWolfGameContext.getAndroidContext(), mPositionMember.memberId);
                        }
                    } else {
                        WereWolfUserDetailDialog userDetailDialog = new WereWolfUserDetailDialog(mWolfGameContext, mPositionMember.memberId, mPosition);
                        userDetailDialog.showUserDetailDialog();
                    }
                }
            }
        }
    }

    /**
     * 返回整个位置
     */
    public View getView() {
        return mRootView;
    }

    /**
     * 返回位置的宽度
     * 请务必在异常中处理
     */
    public int getPositionMemberWidth() {
        // Returns -1 when the layout was never inflated. Otherwise it returns the laid-out width,
        // which is 0 before the first layout pass.
        if (mRootView != null) {
            return mRootView.getWidth();
        }
        return -1;
    }

    /**
     * 返回位置的高度
     * 请务必在异常中处理
     */
    public int getPositionMemberHeight() {
        if (mRootView != null) {
            return mRootView.getHeight();
        }
        return -1;
    }

    /**
     * 返回View的坐标的PointF
     * 请务必在异常中处理
     */
    public PointF getPositionMemberPoint() {
        if (mRootView != null) {
            // Gives the screen coordinates of the seat's top-left corner, or null when there is no
            // layout.
            int[] location = new int[2];
            mRootView.getLocationOnScreen(location);
            return new PointF(location[0], location[1]);
        }
        return null;
    }


    @Override
    public boolean handleLock(List<Integer> positions, JSONObject content) {
        // Lock changes apply only outside a game. An unlocked seat is redrawn from
        // mPositionMember, which gives the empty look when the member is null.
        if (!mWolfGameContext.isGaming()) {
            if (mWolfGameContext.positionIsLocked(mPosition)) {
                turnIntoNoPersonInner();
                turnIntoLock();
            } else {
                turnIntoHasPerson(mPositionMember);
            }
        }
        return false;
    }

    @Override
    public boolean handleJoin(WereWolfGameMember joinMember, JSONObject content) {
        // turnIntoNoPerson clears the seat and sets mPositionMember to null, so the joiner is
        // stored only after turnIntoHasPerson has drawn it.
        if (mPosition == joinMember.memberPosition) {
            turnIntoNoPerson();
            turnIntoHasPerson(joinMember);
            mPositionMember = joinMember;
        }
        return false;
    }

    @Override
    public boolean handleLeave(int leavePosition, WereWolfGameMember leaveMember, JSONObject content) {
        if (mPosition == leavePosition) {
            // During a game the seat keeps its member. A leave changes the seat only if it was by
            // death, and the role comes from the content's role key when present. In the lobby the
            // seat is emptied.
            if (mWolfGameContext.isGaming()) {
                boolean isDead = RoomSocketEngineHelper.getLeaveByDeath(content);
                if (isDead) {
                    if (content.has("role")) {
                        setDead(true, content.optString("role"));
                    } else {
                        setDead(true, "");
                    }
                }
            } else {
                turnIntoNoPerson();
            }
        }
        return false;
    }

    @Override
    public boolean handleKickOut(int kickPosition, WereWolfGameMember kickedMember, JSONObject content) {
        // The kicked seat is emptied, or shown as locked when it is locked.
        if (mPosition == kickPosition) {
            turnIntoNoPerson();
        }
        return false;
    }

    @Override
    public boolean handleHandOverResult(int fPosition, int tPosition, JSONObject content) {
        // Each seat reacts to a handover: the target seat gains the sheriff badge and the others
        // clear theirs.
        if (tPosition == mPosition) {
            setSheriff(true);
        } else {
            setSheriff(false);
        }
        return false;
    }

    @Override
    public boolean handleStart(StartResult start, JSONObject content) {
        // If isGaming() is true, the start path clears the lobby tags. If it is false, the lobby
        // state is redrawn.
        turnIntoGaming(mWolfGameContext.isGaming());
        return false;
    }

    @Override
    public boolean handleAssginedRole(AssginedRoleResult assginedRole, JSONObject content) {
        // A non-empty teammates list reveals the wolf seats. For example, with teammates [2,5],
        // king 5 and demon 2, seat 3 shows werewolf, then demon. Seat 6 shows werewolf, then
        // werewolf_king, and if seat 6 is the local player, its own assigned role replaces that.
        if (assginedRole.teammates != null && assginedRole.teammates.size() > 0) {
            /*
             服务器发来的是0,1,2,3这种,最终的显示是1,2,3,4 所以整体要加一个1,才是最终的位置
             如果当前包含了teammates,那么这个是狼人
             */
            if (assginedRole.teammates.contains(mPosition - 1)) {
                updateRole("werewolf");
                if (mPosition == assginedRole.king + 1) {//狼王
                    updateRole("werewolf_king");

                }

                if (mPosition == mWolfGameContext.getPersonalPosition()) {
                    updateRole(assginedRole.role);
                }
                if (mPosition == assginedRole.demon + 1) {
                    updateRole("demon");
                }
            }

            //当前包含了他的指定,那么这个是狼人
        } else {
            // Without teammates, only the local player's own seat shows its role.
            if (mPosition == mWolfGameContext.getPersonalPosition()) {
                updateRole(assginedRole.role);
            }
        }
        return false;
    }

    @Override
    public boolean handleLinkResult(LinkResult linkResult) {
        // A link result with at least one lover redraws this seat from the member's flags: wolves
        // get the wolf label and lovers get the lover badge.
        if (linkResult != null && linkResult.lovers.size() > 0) {
            if (mPositionMember != null) {
                if (mPositionMember.isWolf) {
                    updateRole("werewolf");
                }
                if (mPositionMember.isLover) {
                    setLover(true);
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleAppendTime(int position, int duration, int loop, JSONObject appendTime) {
        //只有自己的坐标才发起通知
        if (position == mPosition) {
            // Restarts this seat's countdown, using loop as its length in seconds.
            turnIntoSpeech(loop);
        }
        return false;
    }

    @Override
    public boolean handleApplyResult(ApplyResult applyResult) {
        // positions is 0-based, so seat 1 matches entry 0. This handler only raises the hand;
        // other events clear it.
        if (applyResult != null && applyResult.positions != null && applyResult.positions.size() > 0
                && applyResult.positions.contains(mPosition - 1)) {
            setHandsUp(true);
        }
        return false;
    }

    @Override
    public boolean handleSheriffResult(int position, int duration, JSONObject sheriffResult) {
        // After the sheriff result, this seat's timed turn, hand and speech state are cleared
        // before the winner gets the badge.
        isSpeechTime = false;
        setHandsUp(false);
        turnIntoUnSpeech();
        if (position == mPosition) {
            setSheriff(true);
        }
        return false;
    }

    @Override
    public boolean handleUpdateMaster(int master, JSONObject content) {
        // Only the new master's seat shows the owner tag, and updateRoomMaster ignores this during
        // a game.
        if (mPosition == master) {
            //设置为座主
            updateRoomMaster(true);
        } else {
            updateRoomMaster(false);
        }
        return false;
    }

    @Override
    public boolean handleSpeech(int background, int position, boolean is_last, String direction, List<Integer> opposite, JSONObject speech) {
        // opposite holds 0-based seats, and the listed seats show the speech-turn marker. The seat
        // equal to background starts a timed turn whose length in seconds comes from the parameter
        // named position. Any other seat ends its speech state.
        if (opposite.contains(mPosition - 1)) {
            showSpeechTurn();
        } else {
            dismissSpeechTurn();
        }
        if (mPosition == background) {
            isSpeechTime = true;
            turnIntoSpeech(position);
        } else {
            isSpeechTime = false;
            turnIntoUnSpeech();
        }
        return false;
    }

    @Override
    public boolean handleVote(int position, WereWolfGameSurvivorsInfo survivorsInfo, JSONObject speech) {
        // Voting ends this seat's speech turn, marker and raised hand.
        isSpeechTime = false;
        dismissSpeechTurn();
        turnIntoUnSpeech();
        setHandsUp(false);
        return false;
    }

    @Override
    public boolean handleVoteResult(VoteResultInfo voteResult) {
        // When need_pk is set, hands-up mirrors the member flag. The sheriff badge and death
        // overlay are then re-applied from the member's flags.
        if (mPositionMember != null) {
            if (voteResult.need_pk) {
                setHandsUp(mPositionMember.isHandup);
            } else {
                setHandsUp(false);
            }
        }
        if (mPositionMember != null) {
            if (mPositionMember.isSheriff) {
                setSheriff(true);
            }
        }
        if (mPositionMember != null) {
            if (mPositionMember.isDead) {
                setDead(true, mPositionMember.memberRole);
            }
        }
        return false;
    }

    @Override
    public boolean handleTakeAwayResult(DeathInfo takeAwayResult) {
        // Shows the death overlay with the member's role when the member is dead.
        if (mPositionMember != null) {
            if (mPositionMember.isDead) {
                setDead(true, mPositionMember.memberRole);
            }
        }
        return false;
    }

    @Override
    public boolean handleDeathInfo(DeathInfo deathInfo) {
        if (mPositionMember != null) {
            if (mPositionMember.isDead) {
                setDead(true, mPositionMember.memberRole);
            }
        }
        return false;
    }

    @Override
    public boolean handleBoom(int parentRole, boolean isWolf, int position, JSONObject boom) {
        // A boom ends the speech phase. A dead member gets the overlay without a role name.
        isSpeechTime = false;
        dismissSpeechTurn();
        turnIntoUnSpeech();
        if (mPositionMember != null) {
            if (mPositionMember.isDead) {
                setDead(true, "");
            }
        }
        return false;
    }

    @Override
    public boolean handleBoomAwayResult(DeathInfo boomResult) {
        isSpeechTime = false;
        turnIntoUnSpeech();
        if (mPositionMember != null) {
            if (mPositionMember.isDead) {
                setDead(true, "");
            }
        }
        return false;
    }

    @Override
    public boolean handleSpeak(int position, JSONObject content) {
        // Handles mic on and off for this seat only. The timed-turn ring follows isSpeechTime
        // separately.
        if (mPosition == position) {
            handleSpeak(true);
        }
        return false;
    }

    @Override
    public boolean handleUnSpeak(int position, JSONObject content) {
        if (mPosition == position) {
            handleSpeak(false);
        }
        return false;
    }

    @Override
    public boolean handlePrepare(int position, JSONObject content) {
        // Sets the prepare tag for this seat. updatePrepare ignores it during a game or for the
        // owner.
        if (mPosition == position) {
            updatePrepare(true);
        }
        return false;
    }

    @Override
    public boolean handleUnPrepare(int position, JSONObject content) {
        if (mPosition == position) {
            updatePrepare(false);
        }
        return false;
    }

    @Override
    public boolean handleSunUp(int mN, JSONObject content) {
        // Only clears the timed-turn flag.
        isSpeechTime = false;
        return false;
    }

    @Override
    public boolean handleSunSet(int mN, int night, JSONObject content) {
        // Nightfall ends this seat's speech turn and marker.
        isSpeechTime = false;
        dismissSpeechTurn();
        turnIntoUnSpeech();
        return false;
    }

    @Override
    public boolean handleSpeechDirection(int mN, int direction, int position, JSONObject obj) {
        // A speech-direction event ends any current turn on this seat.
        isSpeechTime = false;

        dismissSpeechTurn();
        turnIntoUnSpeech();
        return false;
    }

    @Override
    public boolean handleRestoreRoom(RestoreResult result) {
        //恢复房间的
        mPositionMember = mWolfGameContext.getGameMember(mPosition);
        // Outside a game, the seat is rebuilt from the member that was re-read from the context
        // just above. During a game, it is rebuilt from that member's dead, speaking, lover,
        // hands-up, sheriff and wolf flags, and the local player's role is applied last so it wins
        // over the flag-based labels.
        if (mWolfGameContext.isGaming()) {
            turnIntoGaming(true);
            if (mPositionMember != null) {
                if (mPositionMember.isDead) {
                    setDead(true, mPositionMember.memberRole);
                } else {
                    setDead(false, "");
                }
                if (mPositionMember.isSpeaking) {
                    handleSpeak(true);
                } else {
                    handleSpeak(false);
                }
                /**
                 * 当前服务器发来的是0,1|2,3这种,最终的显示是1,2,3,4 所以整体要加一个1,才是最终的位置
                 */
                try {
                    if (result.game_info != null) {
                        RestoreResult.SpeechInfo speechInfo = result.game_info.speech_info;
                        // current.position is 0-based, so -1 becomes 0 and is skipped. duration is
                        // in milliseconds, so 45000 gives a 45-second countdown. Exceptions from
                        // the nested fields are printed and the restore goes on.
                        int background = speechInfo.current.position + 1;
                        if (background > 0) {
                            int position = speechInfo.duration / 1000;
                            if (background == mPosition) {
                                isSpeechTime = true;
                                turnIntoSpeech(position);
                            } else {
                                isSpeechTime = false;
                                turnIntoUnSpeech();
                            }
                        }
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // Lover must be set before sheriff, because setSheriff reads mBadgeMidForLover to
                // pick the badge slot.
                if (mPositionMember.isLover) {
                    setLover(true);
                } else {
                    setLover(false);
                }
                if (mPositionMember.isHandup) {
                    setHandsUp(true);
                } else {
                    setHandsUp(false);
                }
                if (mPositionMember.isSheriff) {
                    setSheriff(true);
                } else {
                    setSheriff(false);
                }
                // Each of these labels overwrites the previous one, and demon is applied last of
                // the three.
                if (mPositionMember.isWolf) {
                    updateRole("werewolf");
                }
                if (mPositionMember.isWolfKing) {
                    updateRole("werewolf_king");
                }
                if (mPositionMember.isDemon) {
                    updateRole("demon");
                }
            }

            if (mPosition == mWolfGameContext.getPersonalPosition()) {
                String selfRole = mWolfGameContext.getSelfRole();
                updateRole(selfRole);
            }
        } else {
            // Outside a game, the lobby view is rebuilt.
            turnIntoGaming(false);
        }
        return false;
    }

    @Override
    public boolean handleGiveUpApply(int position, JSONObject giveUpApply) {
        // Withdrawing an application redraws hands-up from the member flag.
        if (mPositionMember != null) {
            if (mPositionMember.isHandup) {
                setHandsUp(true);
            } else {
                setHandsUp(false);
            }
        }
        return false;
    }

    @Override
    public boolean handleGameOver(GameOverResult gameOverResult) {
        //游戏结束
        dismissSpeechTurn();
        // After game over, the seat returns to the lobby look, built from mPositionMember's owner
        // and prepare flags.
        turnIntoGaming(false);
        return false;
    }

    /**
     * 有人上座
     *
     * @param content
     */
    @Override
    public boolean handleUpSeatView(WereWolfObserverMember member, JSONObject content) {

        // Outside a game, the seat matching member.memberPosition is cleared to the empty or
        // locked look.
        if (!mWolfGameContext.isGaming()) {
            if (mPosition == member.memberPosition) {
                turnIntoNoPerson();
            }
        }
        return false;
    }

    /**
     * 有人下座
     *
     * @param content
     */
    @Override
    public boolean handleToObserveView(WereWolfGameMember member, JSONObject content) {
        if (!mWolfGameContext.isGaming()) {
            if (mPosition == member.memberPosition) {
                turnIntoNoPerson();
            }
        }
        return false;
    }

    @Override
    public boolean handleUpSeat(WereWolfObserverMember observerMember, JSONObject content) {
        // Outside a game, the seat is filled only when the observer object is also a
        // WereWolfGameMember. It is stored after drawing because turnIntoHasPerson does not set
        // mPositionMember.
        if (!mWolfGameContext.isGaming()) {
            if (mPosition == observerMember.memberPosition) {
                if (observerMember instanceof WereWolfGameMember) {
                    turnIntoHasPerson((WereWolfGameMember) observerMember);
                    mPositionMember = (WereWolfGameMember) observerMember;
                }
            }
        }
        return false;
    }
}
