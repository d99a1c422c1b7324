package cybemex.project.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity opens or closes, by watching how much of the
 * window stays visible after each layout.
 */
public class KeyBoardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private View mContentView;
    private KeyBoardListener mKeyBoardListener;
    private boolean mShowing = false;

    public KeyBoardChangeListener(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        mContentView = activity.getWindow().getDecorView();
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (mContentView == null) {
            return;
        }
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mContentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // More than a quarter of the screen hidden means the keyboard is up.
        boolean show = keyboardHeight > screenHeight / 4;
        if (show != mShowing) {
            mShowing = show;
            if (mKeyBoardListener != null) {
                mKeyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }

    public void destroy() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mContentView = null;
        }
        mKeyBoardListener = null;
    }
}
