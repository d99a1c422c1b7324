/*
 * Drives the waiting screen shown before a mini game, through its resource loading, matching,
 * matched and waiting-for-others phases. The owner calls the turnInto methods as the phase
 * changes, and calls startCounting to begin a one-second tick. Each tick bumps a counter and asks
 * MiniGameContext which phase is current, showing at most one too-long toast per phase. A second
 * delayed loop, begun at construction, swaps in a random tip every five seconds. All delayed work
 * goes through one SafeHandler, and destroy drops the context, stops the background and random
 * animations and then calls release.
 */
package cybemex.project.minigame.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.ToastUtils;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.minigame.MiniGameContext;
import cybemex.project.minigame.model.MiniGameLaunch;
import cybemex.project.minigame.model.MiniGameTip;

public class MiniGamePrepareView implements Destroyable {

    private static final String TAG = "MiniGamePrepareView";

    /**
     * destroy sets this to null, and the counting runnable checks for null, so a tick after
     * destroy skips the phase checks.
     */
    private MiniGameContext mMiniGameContext;
    private MiniGameLaunch mMiniGameLaunch;
    /**
     * Holds only the matched fade-in animator, which release cancels.
     */
    private Animator mAnimator;

    private View mRoot;
    private TextView mCountDownView;
    /**
     * Counts ticks since counting began and is shown in mCountDownView. Each tick adds one and
     * reschedules itself after 1000 ms, so the value roughly tracks elapsed seconds.
     */
    private int mCount = 0;

    /**
     * Phase limits in milliseconds, each compared with the current time minus that phase's start
     * time from MiniGameContext. The three booleans below let each limit's toast show at most once
     * for this view.
     */
    private int mLoadingResourceWaitingTime = 35000; // 35秒
    private int mMatchingWaitingTime = 60000;// 60秒
    private int mLoadingWaitingTime = 30000;// 30秒
    private SafeHandler mSafeHandler = new SafeHandler();
    private boolean loadingResourceErrorShow = false;
    private boolean matchingErrorShow = false;
    private boolean loadingErrorShow = false;
    /**
     * Each tick checks only the first current phase, in the order resource loading, matching,
     * loading. For example, if resource loading started at t and a tick runs at t+36000, then
     * 36000 > 35000, so the toast shows and loadingResourceErrorShow blocks repeats.
     */
    private Runnable mCountingRunnable = new Runnable() {
        @Override
        public void run() {
            mCount++;
            mCountDownView.setText(MessageUtils.getString(R.string.amusement_matching_counting, Integer.toString(mCount)));
            try {
                if (mMiniGameContext != null) {
                    if (mMiniGameContext.isCurProcessResourceLoading()) {
                        if (!loadingResourceErrorShow && (System.currentTimeMillis() - mMiniGameContext.getProcessResourceLoadingStartTime()) > mLoadingResourceWaitingTime) {
                            ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_loading_resource_too_long));
                            loadingResourceErrorShow = true;
                        }
                    } else if (mMiniGameContext.isCurProcessMatching()) {
                        if (!matchingErrorShow && (System.currentTimeMillis() - mMiniGameContext.getProcessMatchingStartTime()) > mMatchingWaitingTime) {
                            ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_matching_too_long));
                            matchingErrorShow = true;
                        }
                    } else if (mMiniGameContext.isCurProcessLoading()) {
                        if (!loadingErrorShow && (System.currentTimeMillis() - mMiniGameContext.getProcessLoadingStartTime()) > mLoadingWaitingTime) {
                            ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_loading_too_long));
                            loadingErrorShow = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The runnable reschedules itself outside the try, so an exception in the checks does
            // not stop the counter; nothing in this runnable ends the chain.
            startCounting();
        }
    };

    private FrameLayout mBackGroundRound1;
    private FrameLayout mBackGroundRound2;
    private FrameLayout mBackGroundRound3;
    private FrameLayout mBackGroundRound4;
    /**
     * Kept so that releaseBackGroundAnim can cancel it.
     */
    private AnimatorSet mBackGroundAnim;
    /**
     * Guards startBackGroundAnim. Nothing here resets it, so the rotation starts at most once per
     * instance, even after releaseBackGroundAnim.
     */
    private boolean mBackGroundAnimRunning = false;

    private View mBackGroundPk;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;
    private MiniGameRandomAnimView mRandomAnimView;
    /**
     * Images handed to MiniGameRandomAnimView; the constructor swaps in an empty list when the
     * launch has none.
     */
    private List<String> mOtherImagePlaceHolder;
    private Random mRandom;

    private TextView mGameTips;
    /**
     * Delay in milliseconds between tip changes.
     */
    private long mTipsRandomTime = 5 * 1000;
    private ArrayList<MiniGameTip> mTips;
    /**
     * Shows a new random tip and then schedules itself again after mTipsRandomTime, which forms a
     * loop with no exit of its own.
     */
    private Runnable mTipsRunnable = () -> {
        fillTips();
        startTips();
    };
    private TextView mLoadingText;

    //比赛匹配成功
    private ImageView mGameIcon;
    private TextView mGameTv;

    public MiniGamePrepareView(MiniGameContext miniGameContext, MiniGameLaunch miniGameLaunch) {
        mMiniGameContext = miniGameContext;
        mMiniGameLaunch = miniGameLaunch;
        mOtherImagePlaceHolder = mMiniGameLaunch.getUser_images();
        mRandom = new Random();
        // Not null-checked here; getRandomTips catches the resulting exception and returns an
        // empty string.
        mTips = mMiniGameLaunch.getTips();
        // Every view is looked up under the id_minigame_prepare container of the context's root
        // view, so that layout must contain all of them.
        mRoot = mMiniGameContext.getRootView().findViewById(R.id.id_minigame_prepare);
        mBackGroundRound1 = mRoot.findViewById(R.id.id_mini_game_round_1);
        mBackGroundRound2 = mRoot.findViewById(R.id.id_mini_game_round_2);
        mBackGroundRound3 = mRoot.findViewById(R.id.id_mini_game_round_3);
        mBackGroundRound4 = mRoot.findViewById(R.id.id_mini_game_round_4);
        mBackGroundPk = mRoot.findViewById(R.id.imageView15);
        mLeftImageView = mRoot.findViewById(R.id.id_mini_game_left_user);
        mRightImageView = mRoot.findViewById(R.id.id_mini_game_right_user);
        mGameTips = mRoot.findViewById(R.id.id_minigame_tips);
        mCountDownView = mRoot.findViewById(R.id.id_minigame_countdown);
        mLoadingText = mRoot.findViewById(R.id.id_minigame_loading_text);

        mGameIcon = mRoot.findViewById(R.id.id_minigame_match_loading_iv);
        mGameTv = mRoot.findViewById(R.id.id_minigame_match_loading_tv);

        if (mOtherImagePlaceHolder == null) {
            mOtherImagePlaceHolder = new ArrayList<>();
        }

        // Ring 4 hosts the random animation and is left out of the background rotation.
        mRandomAnimView = new MiniGameRandomAnimView(mBackGroundRound4, mOtherImagePlaceHolder);

        // The left image shows the current user's icon, with default_head as the placeholder.
        String selfUrl = GlobalUserState.getGlobalState().getUserIcon();
        ImageLoader.load(mRoot.getContext(), selfUrl, mLeftImageView, R.drawable.default_head);

        // Tips start at construction, whichever phase is entered later.
        fillTips();
        startTips();
    }

    private void startTips() {
        mSafeHandler.postDelaySafely(mTipsRunnable, mTipsRandomTime);
    }

    private void startMatchedAnim(String imageUrl) {
        // Stops and drops the random animation first; after this, startRandomAnim's deferred work
        // finds mRandomAnimView null and does nothing.
        releaseRandomAnim();
        // Fades in from alpha 0 and scale 0 to full size over 100 ms, and is stored in mAnimator
        // so that release can cancel it.
        mAnimator = MiniGameAnimHelper.fadeScaleIn(mRightImageView, 1.0f, 100);
        ImageLoader.load(mRoot.getContext(), imageUrl, mRightImageView, R.drawable.default_head);
        mAnimator.start();
    }

    private void startRandomAnim() {
        // Posting to the view defers the work to the view's queue, and the SafeHandler post adds a
        // second hop. The null check covers releaseRandomAnim running in between.
        mBackGroundRound4.post(() -> {
            mSafeHandler.postSafely(() -> {
                if (mBackGroundPk != null && mRandomAnimView != null) {
                    try {
                        mRandomAnimView.init(mBackGroundPk);
                        mRandomAnimView.startRandomAnim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        });
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }

    public void gone() {
        mRoot.setVisibility(View.GONE);
    }

    /**
     * The first tick fires after 1000 ms, and mCountingRunnable reposts itself from then on.
     */
    public void startCounting() {
        mSafeHandler.postDelaySafely(mCountingRunnable, 1000);
    }

    public void turnIntoLoadingResource() {
        // Repeat calls do not restart the rotation, because the running flag blocks a second
        // start.
        startBackGroundAnim();
        mLoadingText.setText(MessageUtils.getString(R.string.mini_game_resource_loading));
    }

    public void turnIntoLoading() {
        // Only the label changes; any animation that is running carries on.
        mLoadingText.setText(MessageUtils.getString(R.string.mini_game_waiting_other));
    }

    public void turnIntoMatching() {
        // Random avatar cycling starts here, and turnIntoMatched ends it through startMatchedAnim.
        startRandomAnim();
        mLoadingText.setText(MessageUtils.getString(R.string.amusement_matching));
    }

    public void turnIntoMatched(String imageUrl) {
        // Replaces the loading label with the game's icon and name. The icon is loaded with no
        // placeholder.
        mLoadingText.setVisibility(View.INVISIBLE);
        mGameIcon.setVisibility(View.VISIBLE);
        mGameTv.setVisibility(View.VISIBLE);

        ImageLoader.load(mRoot.getContext(), mMiniGameLaunch.getGameIcon(), mGameIcon);
        mGameTv.setText(MessageUtils.getString(R.string.amusement_game_loading, mMiniGameLaunch.getGameName()));
        // imageUrl goes into the right-side user image.
        startMatchedAnim(imageUrl);
    }

    private void startBackGroundAnim() {
        if (!mBackGroundAnimRunning) {
            AnimatorSet backGroundAnimSet;
            AnimatorSet animatorSet = new AnimatorSet();

            // Three rings rotate linearly and without end: ring 1 once every 4 s, ring 2 every 6 s
            // and ring 3 every 8 s.
            ObjectAnimator rotateAnim3 = ObjectAnimator.ofFloat(mBackGroundRound3, View.ROTATION, 0, 360f);
            rotateAnim3.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim3.setDuration(8 * 1000);
            rotateAnim3.setInterpolator(new LinearInterpolator());

            ObjectAnimator rotateAnim2 = ObjectAnimator.ofFloat(mBackGroundRound2, View.ROTATION, 0, 360f);
            rotateAnim2.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim2.setDuration(6 * 1000);
            rotateAnim2.setInterpolator(new LinearInterpolator());

            ObjectAnimator rotateAnim1 = ObjectAnimator.ofFloat(mBackGroundRound1, View.ROTATION, 0, 360);
            rotateAnim1.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnim1.setDuration(4 * 1000);
            rotateAnim1.setInterpolator(new LinearInterpolator());

            AnimatorSet rotateAnimSet2 = new AnimatorSet();
            // Ring 1 and ring 2 are nested in one set, which is then played with ring 3, so all
            // three start at once.
            rotateAnimSet2.play(rotateAnim2).with(rotateAnim1);
            animatorSet.play(rotateAnimSet2).with(rotateAnim3);

            backGroundAnimSet = animatorSet;
            mBackGroundAnim = backGroundAnimSet;
            backGroundAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            backGroundAnimSet.start();
            // Set after start so that later calls skip building a new set.
            mBackGroundAnimRunning = true;
        }
    }

    /**
     * Cancels only the matched animator and the handler. The background and random animations need
     * their own release calls, which destroy makes.
     */
    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mSafeHandler.release();
    }

    /**
     * Cancels the rotation and drops it, but leaves mBackGroundAnimRunning true.
     */
    public void releaseBackGroundAnim() {
        if (mBackGroundAnim != null) {
            mBackGroundAnim.cancel();
            mBackGroundAnim = null;
        }
    }

    /**
     * Nulling the field makes later startRandomAnim work and releaseRandomAnim calls skip it.
     */
    public void releaseRandomAnim() {
        if (mRandomAnimView != null) {
            mRandomAnimView.destroy();
            mRandomAnimView = null;
        }
    }

    private void fillTips() {
        String tips = getRandomTips();
        mGameTips.setText(tips);
    }

    /**
     * No tips gives an empty string, one tip gives that tip, and more give a uniformly random one.
     * For example, with three tips nextInt(3) returns 0, 1 or 2, each a valid index.
     */
    private String getRandomTips() {
        try {
            if (mTips.size() == 0) {
                return "";
            } else if (mTips.size() == 1) {
                return mTips.get(0).msg;
            } else {
                int index = mRandom.nextInt(mTips.size());
                if (index > mTips.size()) {
                    return mTips.get(mTips.size() - 1).msg;
                } else {
                    return mTips.get(index).msg;
                }
            }
        } catch (Exception e) {
            // Any exception, a null tip list included, falls through to an empty string.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Order: drop the context so that later ticks skip the phase checks, stop the background and
     * random animations, then cancel the matched animator and release the handler.
     */
    @Override
    public void destroy() {
        if (mMiniGameContext != null) {
            mMiniGameContext = null;
        }
        releaseBackGroundAnim();
        releaseRandomAnim();
        release();
    }

    /**
     * Builds paired alpha and scale animators that run together; callers start the returned set
     * themselves.
     */
    public static class MiniGameAnimHelper {

        /**
         * 透明度变化+比例变化
         */
        public static Animator fadeScaleIn(View target, float targetScale, long duration) {
            // Alpha goes from 0 to 1 while scaleX and scaleY grow from 0 to targetScale, both over
            // duration milliseconds.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1f);
            alphaAnimator.setDuration(duration);

            ObjectAnimator scaleAnimator =
                    ObjectAnimator.ofPropertyValuesHolder(target,
                            PropertyValuesHolder.ofFloat("scaleX", 0f, targetScale),
                            PropertyValuesHolder.ofFloat("scaleY", 0f, targetScale)
                    ).setDuration(duration);
            AnimatorSet set = new AnimatorSet();
            set.play(alphaAnimator).with(scaleAnimator);
            return set;
        }

        /**
         * 透明度变化+比例变化
         */
        public static Animator fadeScaleOut(View target, float targetScale, long duration) {
            // The reverse of fadeScaleIn: alpha goes from 1 to 0 and scale shrinks from
            // targetScale to 0.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1, 0.0f);
            alphaAnimator.setDuration(duration);
            ObjectAnimator scaleAnimator =
                    ObjectAnimator.ofPropertyValuesHolder(target,
                            PropertyValuesHolder.ofFloat("scaleX", targetScale, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", targetScale, 0f)
                    ).setDuration(duration);
            AnimatorSet set = new AnimatorSet();
            set.play(alphaAnimator).with(scaleAnimator);
            return set;
        }
    }
}
