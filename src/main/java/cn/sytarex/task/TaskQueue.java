/*
 * Keeps a lock-guarded FIFO list of tasks that subclasses fill with enqueue or pushFront and drain
 * with dequeue. Each insert builds a fresh Task from the runnable, listener and delay.
 */
package cn.sytarex.task;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskQueue {

	private static final String TAG = "BaseWorkThreadExecutor";

	private Object lock = new Object();
	private List<Task> tasks = new ArrayList<Task>();

	protected TaskQueue() {

	}

	protected boolean enqueue(Runnable runnable, TaskListener listener,
			long delay) {
		synchronized (lock) {
			Task task = new Task();
			task.setDelay(delay);
			task.setRunnable(runnable);
			task.addListener(listener);
			// Returns false without adding when an equal task is already queued; the executor then
			// skips its notify.
			if (tasks.contains(task)) {
				return false;
			} else {
				tasks.add(task);
				return true;
			}
		}
	}

	protected int size() {
		synchronized (lock) {
			return tasks.size();
		}
	}

	protected Task dequeue() {
		synchronized (lock) {
			// Throws on an empty list, so callers check size first, as the executor's loop does.
			return tasks.remove(0);
		}
	}

	protected boolean pushFront(Runnable runnable, TaskListener listener,
			long delay) {
		synchronized (lock) {
			Task task = new Task();
			task.setDelay(delay);
			task.setRunnable(runnable);
			task.addListener(listener);
			if (!tasks.contains(task)) {
				// Index 0 makes this the next task dequeue returns.
				tasks.add(0, task);
				return true;
			} else {
				return false;
			}
		}
	}

	protected void clear() {
		synchronized (lock) {
			tasks.clear();
		}
	}
}
