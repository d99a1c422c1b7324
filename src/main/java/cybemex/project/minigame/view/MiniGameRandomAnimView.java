/*
 * Spawns user avatar icons at random spots inside a FrameLayout, each fading and scaling in and
 * then out, in a loop that keeps rescheduling itself. init must run once the root and the ignore
 * view are laid out, because it reads their window positions and the root size to build the spawn
 * area and a blocked rectangle. startRandomAnim posts createRandomUIItem through the SafeHandler,
 * and each attempt either loads an icon and then adds and animates a view, or schedules a retry.
 * Live views and animators are kept in lists so destroy can cancel and detach them; destroy also
 * nulls the handler, and that ends the loop.
 */
package cybemex.project.minigame.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;
import com.squareup.picasso.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cybemex.project.common.utils.SafeHandler;

public class MiniGameRandomAnimView implements Destroyable {

    private static final String TAG = "MiniGameRandomAnimView";
    private List<String> mRandomUsers;
    private FrameLayout mRoot;
    private Random mRandom;
    private List<View> mRandomImageView;
    private List<Animator> mAnimators;

    /**
     * Spawn bounds in root-local coordinates, from (0,0) to the root's width and height as read in
     * init.
     */
    private RectF mRandomArea;
    /**
     * Root's position in the window, subtracted from window coordinates to make them root-local.
     */
    private PointF mRandomAreaPoint;

    /**
     * Root-local rectangle next to the ignore view; spawn points inside it are rejected.
     */
    private RectF mRandomBlockArea;
    /**
     * Side length in px of each square icon; stays 0 until init runs.
     */
    private int mRandomUserHeadWidth = 0;

    /**
     * alphaOut is passed to the fade-in helper, and alphaIn to the fade-out helper and as its
     * start delay; randomTaskDelay is the pause in ms between spawns.
     */
    private long alphaOut = 500;
    private long alphaIn = 500;
    private long randomTaskDelay = 1000;

    /**
     * destroy sets this to null, and every post checks for null, so no spawn is scheduled after
     * destroy.
     */
    private SafeHandler mActionHandler = new SafeHandler();

    public MiniGameRandomAnimView(FrameLayout root, List<String> randomUsers) {
        mRoot = root;
        mRandomUsers = randomUsers;
        mRandom = new Random();
        mRandomImageView = new ArrayList<>();
        mAnimators = new ArrayList<>();
    }

    /**
     * Precondition: both views are laid out. A root of zero width or height makes getRandomPoint
     * throw, since Random.nextInt needs a positive bound.
     */
    public void init(View ignoreView) {
        ScreenUtils.dpToPx(25.0F);
        mRandomUserHeadWidth = mRoot.getResources().getDimensionPixelSize(R.dimen.x130);
        int[] location = new int[2];
        mRoot.getLocationInWindow(location);
        mRandomAreaPoint = new PointF(location[0], location[1]);
        int[] locationIgnore = new int[2];
        ignoreView.getLocationInWindow(locationIgnore);
        int tipWidth = mRoot.getResources().getDimensionPixelSize(R.dimen.x180);
        // Example: ignore view at window (500,800), root at (0,100), x180 resolving to 180px gives
        // left 320 and top 700; x660 and x300 then set the width and height.
        int left = (int) (locationIgnore[0] - tipWidth - mRandomAreaPoint.x);
        int top = (int) (locationIgnore[1] - mRandomAreaPoint.y);
        int right = left + mRoot.getResources().getDimensionPixelSize(R.dimen.x660);
        int bottom = top + mRoot.getResources().getDimensionPixelSize(R.dimen.x300);
        mRandomBlockArea = new RectF(left, top, right, bottom);
        int height = mRoot.getWidth();
        int width = mRoot.getHeight();
        mRandomArea = new RectF(0, 0, height + 0, width + 0);
    }

    public void startRandomAnim() {
        startRandomAnim(false);
    }

    /**
     * true posts at once, for retries after a rejected point or a failed load; false waits
     * randomTaskDelay.
     */
    private void startRandomAnim(boolean ignoreDelay) {
        if (mActionHandler != null) {
            if (ignoreDelay) {
                mActionHandler.postSafely(() -> {
                    createRandomUIItem();
                });
            } else {
                mActionHandler.postDelaySafely(() -> {
                    createRandomUIItem();
                }, randomTaskDelay);
            }
        }
    }

    /**
     * One spawn attempt. An empty icon retries after the delay, so an empty user list polls every
     * second. A rejected point retries at once. The next spawn after a success is scheduled only
     * once the image has loaded.
     */
    private void createRandomUIItem() {
        String randomUserIcon = getRandomUserIcon();
        if (TextUtils.isEmpty(randomUserIcon)) {
            startRandomAnim(false);
            return;
        }
        PointF randomPoint = getRandomPoint();
        PointF randomPointWithHead = new PointF(randomPoint.x + mRandomUserHeadWidth, randomPoint.y + mRandomUserHeadWidth);
        // Both the top-left corner and the bottom-right corner must lie in the area and outside
        // the block; e.g. point (100,100) with width 130 also checks (230,230).
        if (pointIsAvailable(randomPointWithHead) && pointIsAvailable(randomPoint)) {
            ImageView imageView = createRandomView(randomPoint);
            Animator randomAnimator = createRandomAnimator(imageView);
            // The view is removed on both end and cancel, but only end drops the animator from
            // mAnimators; destroy clears that list itself.
            randomAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.i(TAG, "onAnimationCancel: ");
                    super.onAnimationCancel(animation);
                    removeViewFromRandomArea(imageView);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.i(TAG, "onAnimationEnd: ");
                    super.onAnimationEnd(animation);
                    removeViewFromRandomArea(imageView);
                    mAnimators.remove(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Log.i(TAG, "onAnimationStart: ");
                    super.onAnimationStart(animation);
                }
            });
            // The view stays detached until the load succeeds. On error nothing is added, and the
            // next attempt runs at once.
            ImageLoader.load(mRoot.getContext(), randomUserIcon, imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // After destroy the handler is null, so a late load callback neither adds a
                    // view nor schedules another spawn.
                    if (mActionHandler != null) {
                        mActionHandler.postSafely(() -> {
                            addViewFromRandomArea(imageView, randomAnimator);
                            startRandomAnim(false);
                        });
                    }
                }

                @Override
                public void onError() {
                    startRandomAnim(true);
                }
            });
        } else {
            startRandomAnim(true);
        }
    }

    /**
     * Empty list gives "", one entry gives that entry, otherwise a uniform index in [0, size).
     */
    private String getRandomUserIcon() {
        String ret = "";
        if (mRandomUsers.size() == 0) {
            ret = "";
        } else if (mRandomUsers.size() == 1) {
            ret = mRandomUsers.get(0);
        } else {
            int position = mRandom.nextInt(mRandomUsers.size());
            if (position > mRandomUsers.size()) {
                position = mRandomUsers.size() - 1;
            }
            ret = mRandomUsers.get(position);
        }
        return ret;
    }


    /**
     * Records the view and animator so destroy can find them, then attaches the view and starts
     * the animator.
     */
    private void addViewFromRandomArea(View view, Animator animator) {
        mRandomImageView.add(view);
        mAnimators.add(animator);
        mRoot.addView(view);
        animator.start();
    }

    private void removeViewFromRandomArea(View view) {
        mRandomImageView.remove(view);
        try {
            mRoot.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both rectangles use inclusive bounds; a point on the block's edge counts as blocked.
     */
    private boolean pointIsAvailable(PointF point) {
        return point.x >= mRandomArea.left && point.x <= mRandomArea.right && point.y >= mRandomArea.top
                && point.y <= mRandomArea.bottom && !(point.x >= mRandomBlockArea.left && point.x <= mRandomBlockArea.right
                && point.y >= mRandomBlockArea.top && point.y <= mRandomBlockArea.bottom);
    }


    /**
     * Circular square icon of mRandomUserHeadWidth, placed absolutely with setX/setY at the
     * root-local point.
     */
    private ImageView createRandomView(PointF point) {
        CircleImageView imageView = new CircleImageView(mRoot.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mRandomUserHeadWidth, mRandomUserHeadWidth);
        imageView.setLayoutParams(params);
        imageView.setX(point.x);
        imageView.setY(point.y);
        return imageView;
    }

    /**
     * animatorB starts only after animatorA ends, plus its own alphaIn start delay.
     */
    private Animator createRandomAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        Animator animatorA = MiniGamePrepareView.MiniGameAnimHelper.fadeScaleIn(view, 1f, alphaOut);
        Animator animatorB = MiniGamePrepareView.MiniGameAnimHelper.fadeScaleOut(view, 1f, alphaIn);
        animatorB.setStartDelay(alphaIn);
        set.play(animatorA).before(animatorB);
        return set;
    }

    /**
     * Integer coordinates in [0, right) and [0, bottom); the float bounds are truncated first.
     */
    private PointF getRandomPoint() {
        int maxWidth = (int) mRandomArea.right;
        int maxHeight = (int) mRandomArea.bottom;
        int randomX = mRandom.nextInt(maxWidth);
        int randomY = mRandom.nextInt(maxHeight);
        return new PointF(randomX, randomY);
    }

    @Override
    public void destroy() {
        // Releasing the handler first stops any pending spawn from adding views during teardown.
        if (mActionHandler != null) {
            mActionHandler.release();
            mActionHandler = null;
        }
        // Iterates a copy because cancel also fires onAnimationEnd, which removes the animator
        // from mAnimators.
        for (Animator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
        mAnimators.clear();
        mRandomImageView.clear();
        // Removes every child of the root, not only the icons this class added.
        mRoot.removeAllViews();
        Log.i(TAG, "destroy: random Anim release");
    }
}
