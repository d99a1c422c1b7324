package cybemex.project.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Count-down tasks driven by the main looper. A task counts either whole seconds (onTick gets the
 * seconds left, once a second) or milliseconds at a given interval (onTick gets the milliseconds
 * left). onStart gets the task's length in seconds. All callbacks run on the main thread.
 */
public class CountDownTaskManager {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface CountDownTaskListener {
        void onStart(int time);

        void onTick(int remain);

        void onFinish();
    }

    public static class CountDownTask implements Runnable {

        private final long mTotal;
        private final long mInterval;
        private final int mSeconds;
        private CountDownTaskListener mListener;
        private long mEndTime;
        private boolean mRunning = false;
        private boolean mInSeconds = false;

        /** Counts seconds down: onTick(seconds left) once a second. */
        public CountDownTask(int seconds, CountDownTaskListener listener) {
            this(seconds * 1000L, 1000L, seconds, listener);
            mInSeconds = true;
        }

        /** Counts totalMillis down in steps of interval: onTick(milliseconds left). */
        public CountDownTask(long totalMillis, long interval, int seconds, CountDownTaskListener listener) {
            mTotal = totalMillis;
            mInterval = interval;
            mSeconds = seconds;
            mListener = listener;
        }

        public void startTask() {
            HANDLER.removeCallbacks(this);
            mRunning = true;
            mEndTime = System.currentTimeMillis() + mTotal;
            if (mListener != null) {
                mListener.onStart(mSeconds);
                mListener.onTick(remain(mTotal));
            }
            HANDLER.postDelayed(this, mInterval);
        }

        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long left = mEndTime - System.currentTimeMillis();
            if (left <= 0) {
                mRunning = false;
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }
            if (mListener != null) {
                mListener.onTick(remain(left));
            }
            HANDLER.postDelayed(this, Math.min(mInterval, left));
        }

        /** Seconds tasks report whole seconds left, rounded up; others milliseconds. */
        private int remain(long leftMillis) {
            if (mInSeconds) {
                return (int) ((leftMillis + 999) / 1000);
            }
            return (int) leftMillis;
        }

        /** Stops the count; no more callbacks run until startTask. */
        public void cancelTask() {
            mRunning = false;
            HANDLER.removeCallbacks(this);
        }

        /** Stops the count for good and drops the listener. */
        public void destroyTask() {
            cancelTask();
            mListener = null;
        }
    }
}
