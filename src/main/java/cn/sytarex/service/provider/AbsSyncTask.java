/*
 * Base for Runnable sync tasks that carry a name and a label. Subclasses supply run(), report
 * failure through notifyFailure to the optional ResultCallback, and signal the end through
 * complete() to the optional listener.
 */
package cn.sytarex.service.provider;

import android.util.Log;

import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;

public abstract class AbsSyncTask implements Runnable {
    private static final String TAG = "AbsSyncTask";

    private final ResultCallback callback;
    private final SyncTaskListener listener;
    private String label;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public AbsSyncTask(final ResultCallback callback, final String name,
            final String label, final SyncTaskListener listener) {
        this.label = label;
        this.name = name;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Builds a Result that carries both the error and a result string. An exception thrown by the
     * callback is logged and swallowed, so it never reaches the task's thread.
     */
    void notifyFailure(String result, Throwable error) {
        if (callback != null) {
            Result r = new Result(null);
            r.setError(error);
            r.setStringResult(result);
            try {
                callback.onResult(r);
            } catch (Exception ex) {
                Log.w(TAG, "Exception on ThumbTask#callback(String)", ex);
            }
        }
    }

    /**
     * Always reports success to the listener.
     */
    public void complete() {
        if (listener != null) {
            listener.onTaskFinished(this, true);
        }
    }
}
