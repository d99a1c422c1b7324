/*
 * Base for popups that post delayed work on the main thread and need it torn down when they close.
 * Every constructor finishes by creating a SafeHandler on the main looper, and both postDelayed
 * overloads forward to it. dismiss closes the window through the platform first, then calls
 * release, which frees the handler, drops its reference and calls the subclass's onCleanup. The
 * dismissed flag keeps that cleanup to a single run per instance.
 */
package cybemex.project.common.popup;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import cybemex.project.common.utils.SafeHandler;

public abstract class BasePopupWindow extends PopupWindow {

    private SafeHandler handler;
    /**
     * Never reset once set, so onCleanup runs at most once even if the popup is shown and
     * dismissed again.
     */
    private boolean dismissed = false;

    public BasePopupWindow() {
        super();
        initHandler();
    }

    public BasePopupWindow(int width, int height) {
        super(width, height);
        initHandler();
    }

    public BasePopupWindow(Context context) {
        super(context);
        initHandler();
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHandler();
    }

    public BasePopupWindow(View contentView) {
        super(contentView);
        initHandler();
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        initHandler();
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        initHandler();
    }

    private void initHandler() {
        handler = new SafeHandler(Looper.getMainLooper());
    }

    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Only valid before release, because release sets the handler to null.
     */
    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelaySafely(runnable, delay);
    }

    @Override
    public void dismiss() {
        // The window is closed before release, so onCleanup runs after the popup has already left
        // the screen.
        super.dismiss();
        release();
    }

    // Releases the handler and runs the cleanup only once.
    protected void release() {
        if (dismissed == false) {
            if (handler != null) {
                handler.release();
                handler = null;
            }
            onCleanup();
            dismissed = true;
        }
    }

    /**
     * Called once, after the handler has been released.
     */
    abstract protected void onCleanup();
}
