/*
 * Holds one unit of work (a runnable, a delay and its listeners) and runs it on the calling
 * thread: run sleeps for the delay, notifies start, runs the runnable, then reports success or the
 * thrown exception to every listener.
 */
package cn.sytarex.task;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class Task {
	private static final String TAG = "BaseTask";

	private Runnable runnable = null;
	private long delay = 0;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();

	public Task() {

	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public void addListener(TaskListener listener) {
		// Null and already-registered listeners are skipped, so each listener hears each event
		// once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * With no runnable set, nothing happens at all: no sleep and no callbacks.
	 */
	public void run() {
		if (runnable != null) {
			SystemClock.sleep(delay);
			notifyStart();
			try {
				runnable.run();
				notifySuccess();
			} catch (Exception e) {
				notifyFailed(e);
			}
		}
	}

	public void notifyStart() {
		if (listeners.size() != 0) {
			for (TaskListener listener : listeners) {
				listener.onStart();
			}
		}
	}

	public void notifyFailed(Exception e) {
		if (listeners.size() != 0) {
			for (TaskListener listener : listeners) {
				listener.onFailed(e);
			}
		}
	}

	public void notifySuccess() {
		if (listeners.size() != 0) {
			for (TaskListener listener : listeners) {
				listener.onSuccess();
			}
		}
	}
}
