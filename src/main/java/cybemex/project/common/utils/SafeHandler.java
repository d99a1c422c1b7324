/*
 * A Handler that can be shut off: release() drops every pending callback and message, and
 * afterwards postSafely and postDelaySafely ignore new work. Plain post calls still go through.
 */
package cybemex.project.common.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

    private boolean isDestroy = false;

    public SafeHandler() {
        super(Looper.getMainLooper());
    }

    public SafeHandler(Callback callback) {
        super(callback);
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void postSafely(Runnable r) {
        if (!isDestroy) {
            post(r);
        }
    }

    public void postDelaySafely(Runnable r, long delay) {
        if (!isDestroy) {
            postDelayed(r, delay);
        }
    }

    /**
     * Passing null removes every pending callback and message. The flag makes a second release a
     * no-op.
     */
    public void release() {
        if (!isDestroy) {
            removeCallbacksAndMessages(null);
            isDestroy = true;
        }
    }
}
