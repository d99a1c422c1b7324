package cn.sytarex.support;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A HandlerThread that runs posted tasks one at a time, in order. It starts on startThread() or
 * on the first task posted.
 */
public class WorkerThread extends HandlerThread {
    private Handler handler;

    public WorkerThread() {
        super("WorkerThread");
    }

    public synchronized void startThread() {
        if (handler == null) {
            if (getState() == State.NEW) {
                start();
            }
            handler = new Handler(getLooper());
        }
    }

    public void execute(Runnable task) {
        postDelayed(task, 0);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        startThread();
        handler.postDelayed(task, delayMillis);
    }
}
