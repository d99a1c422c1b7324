/*
 * Every touch passes through dispatchTouchEvent before any view sees it, and its raw screen point
 * is checked against the on-screen rectangles of registered views. The state is two view lists and
 * one flag; the all-lock flag takes precedence, so while it is set the locked list is not
 * consulted. The loader view is created once, reused, and attached to or removed from
 * android.R.id.content through runOnUiThreadSafely, so show and dismiss may be called from any
 * thread.
 */
package cybemex.project.common.activity;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen whose touches can be locked while work is under way: a locked view (addLockViewRect)
 * takes no touches until removeLockViewRect; requestAllLock locks the whole screen except the
 * views given to addUnLockViewRect, until requestAllUnLock. showBlockLoading shows a loader over
 * the content (placed by initLoading's margins) and locks the screen until dismissBlockLoading.
 */
public class LockAbleActivity extends SafeActivity {

    /**
     * Null and duplicate views are ignored by the add methods, so one remove always clears a view.
     */
    private final List<View> mLockedViews = new ArrayList<>();
    private final List<View> mUnLockedViews = new ArrayList<>();
    private boolean mAllLocked = false;
    private View mLoadingView;
    private int[] mLoadingMargins = new int[]{0, 0, 0, 0};

    public void addLockViewRect(View view) {
        if (view != null && !mLockedViews.contains(view)) {
            mLockedViews.add(view);
        }
    }

    public void removeLockViewRect(View view) {
        mLockedViews.remove(view);
    }

    public void addUnLockViewRect(View view) {
        if (view != null && !mUnLockedViews.contains(view)) {
            mUnLockedViews.add(view);
        }
    }

    public void removeUnLockViewRect(View view) {
        mUnLockedViews.remove(view);
    }

    public void requestAllLock() {
        mAllLocked = true;
    }

    public void requestAllUnLock() {
        mAllLocked = false;
    }

    /** Margins (left, top, right, bottom, in px) of the blocking loader within the content. */
    public void initLoading(int left, int top, int right, int bottom) {
        mLoadingMargins = new int[]{left, top, right, bottom};
    }

    public void showBlockLoading() {
        runOnUiThreadSafely(() -> {
            ViewGroup content = findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Clickable, the frame takes the taps that land on it instead of passing them to views
            // beneath it.
            if (mLoadingView == null) {
                FrameLayout frame = new FrameLayout(this);
                frame.setClickable(true);
                ProgressBar bar = new ProgressBar(this);
                frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                mLoadingView = frame;
            }
            // The parent check keeps a second show from adding the view again, which addView would
            // reject for a view that already has a parent.
            if (mLoadingView.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Margins are read when the loader is attached, so initLoading called while it is
                // showing applies from the next show after a dismiss.
                params.setMargins(mLoadingMargins[0], mLoadingMargins[1], mLoadingMargins[2], mLoadingMargins[3]);
                content.addView(mLoadingView, params);
            }
            requestAllLock();
        });
    }

    public void dismissBlockLoading() {
        runOnUiThreadSafely(() -> {
            if (mLoadingView != null && mLoadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            }
            // This also clears an all-lock requested separately through requestAllLock.
            requestAllUnLock();
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen coordinates, the same frame getLocationOnScreen gives in
        // contains.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (mAllLocked) {
            for (View view : mUnLockedViews) {
                if (contains(view, x, y)) {
                    return super.dispatchTouchEvent(ev);
                }
            }
            // Returning true marks the touch handled, so no view gets it.
            return true;
        }
        for (View view : mLockedViews) {
            if (contains(view, x, y)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean contains(View view, int x, int y) {
        // Hidden or detached views never match, so a locked view that is not shown blocks nothing.
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: a 50×40 view at screen (100, 200) gives 100..150 by 200..240; Rect.contains
        // includes the left and top edges but not the right and bottom, so x = 150 misses.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(x, y);
    }
}
