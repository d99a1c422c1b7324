/*
 * Wraps a HandlerThread and its Handler so callers can start a background looper, post work to it
 * and shut it down, and later start it again.
 */
package cybemex.project.common.anim;

import android.os.Handler;
import android.os.HandlerThread;

public class AnimationThread {

    private HandlerThread handlerThread;
    private Handler handler;
    private final String name;

    public AnimationThread(String name) {
        this.name = name;
    }

    /**
     * Creates a thread only when none exists, so repeated calls leave a single thread running.
     */
    public void startThread() {
        if (handler == null && handlerThread == null) {
            handlerThread = new HandlerThread("AnimationDrawThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * Work posted before startThread or after stopThread is silently dropped, because the handler
     * is null then.
     */
    public void postDelayed(Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Queued runnables are removed before the looper quits. Both fields are then cleared so that
     * startThread can build a new thread later.
     */
    public void stopThread() {
        if (handler != null && handlerThread != null) {
            handler.removeCallbacksAndMessages(null);
            // end the looper so the thread does not outlive this instance
            handlerThread.quit();
            handler = null;
            handlerThread = null;
        }
    }
}
