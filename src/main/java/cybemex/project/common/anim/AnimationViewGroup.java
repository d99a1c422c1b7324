/*
 * FrameLayout that hosts overlay animations and cards for a screen. It is the container for an
 * AnimationManager, a CardOverlayManager and a RequestFriendManager, all created in the
 * constructor. It receives animation tasks through AddAnimationEvent and tracks GameActivityEvent
 * so it can refuse new tasks while the activity is stopped. The card operations of
 * IAnimationSurface go to the CardOverlayManager, and destroy tears down all three managers.
 */
package cybemex.project.common.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.garteria.RxHelper;

import cybemex.project.common.event.ActivityEvent;
import cybemex.project.common.exhibition.card.CardOverlayManager;
import cybemex.project.game.social.RequestFriendManager;

public class AnimationViewGroup extends FrameLayout implements IAnimationSurface {

    private static final String TAG = "AnimationViewGroup";

    private AnimationManager mAnimManager;
    private CardOverlayManager mCardManager;
    private RequestFriendManager mRequestFriendManager;

    /**
     * Starts true, so tasks are accepted before any activity event arrives. A resume sets it and a
     * stop clears it, and other events leave it unchanged.
     */
    private boolean activityHolderIsAvailable = true;

    public AnimationViewGroup(Context context) {
        this(context, null);
    }

    public AnimationViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each manager gets this view as the parent it adds its views to.
        mAnimManager = new AnimationManager(context, this);
        mCardManager = new CardOverlayManager(context, this);
        mRequestFriendManager = new RequestFriendManager(context, this);
        initListener();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private void initListener() {
        RxHelper.create(this, AnimationEvents.AddAnimationEvent.class)
                .setCallback(addAnimationEvent -> {
                    addAnimation(addAnimationEvent.getTask());
                }).execute();

        RxHelper.create(this, ActivityEvent.GameActivityEvent.class)
                .setCallback(gameActivityEvent -> {
                    Log.i(TAG, "initListener: " + gameActivityEvent);
                    if (gameActivityEvent.isResume()) {
                        activityHolderIsAvailable = true;
                    }
                    if (gameActivityEvent.isStop()) {
                        activityHolderIsAvailable = false;
                    }
                    Log.i(TAG, "activityHolderIsAvailable =" + activityHolderIsAvailable);
                }).execute();
    }

    /**
     * Tasks that arrive while the activity is stopped are dropped, not queued.
     */
    public void addAnimation(AnimationManager.AnimationTask task) {
        if (activityHolderIsAvailable) {
            mAnimManager.addAnimation(task);
        } else {
            Log.i(TAG, "addAnimation: activity container is unavailable so ignore this task");
        }
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        // After onDestroy, the AnimationManager ignores any further addAnimation call.
        if (mAnimManager != null) {
            mAnimManager.onDestroy();
        }
        if (mCardManager != null) {
            mCardManager.release();
        }
        if (mRequestFriendManager != null) {
            mRequestFriendManager.release();
        }
    }

    public AnimationManager getAnimManager() {
        return mAnimManager;
    }

    public CardOverlayManager getCardManager() {
        return mCardManager;
    }

    public RequestFriendManager getRequestFriendManager() {
        return mRequestFriendManager;
    }

    @Override
    public boolean hasCard(String mHosMacRole) {
        return mCardManager.hasCard(mHosMacRole);
    }

    @Override
    public void userCard(String card, boolean showNow) {
        mCardManager.showCardByNameDeferred(card,showNow);
    }

    @Override
    public void refreshCard() {
        mCardManager.refreshCards();
    }
}
