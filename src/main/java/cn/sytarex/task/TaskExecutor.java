/*
 * Runs queued tasks one at a time, in order, on a single background thread. start submits the
 * worker loop once, and executeDelayed enqueues a task and notifies the worker. When the queue is
 * empty, the worker waits on its own runnable's monitor. stop clears pending tasks, drops the
 * running flag and wakes the worker so the loop can exit.
 */
package cn.sytarex.task;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class TaskExecutor extends TaskQueue {

	private static final String TAG = "SimpleTaskListener";

	private final ScheduledExecutorService executor;
	private final String name;
	/**
	 * Set by start and cleared by stop under runLock; the worker loop exits once it sees false.
	 */
	private boolean running = false;
	private Object runLock = new Object();
	// Drains the queue, then waits until a new task is enqueued or stop is called.
	private Runnable workRunnable = new Runnable() {
		@Override
		public void run() {
			while (running) {
				while (size() > 0) {
					log("workThread working ");
					Task task = dequeue();
					if (task != null) {
						// Task.run sleeps for its delay on this thread, so a delayed task also
						// holds back every task queued after it.
						task.run();
					}
				}
				synchronized (workRunnable) {
					try {
						// Re-checking inside the monitor matters because executeDelayed and stop
						// notify under this same monitor. A task added or a stop made after the
						// drain loop ended is therefore never missed by the wait.
						if (size() == 0 && running) {
							log("workThread runnable wait()");
							workRunnable.wait();
						}
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
	};

	public TaskExecutor(String name) {
		this.name = name;
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	public TaskExecutor() {
		this(TAG);
	}

	public void start() {
		synchronized (runLock) {
			if (running == false) {
				running = true;
				executor.execute(workRunnable);
			}
		}
	}

	public void stop() {
		synchronized (runLock) {
			if (running) {
				clear();
				running = false;
				synchronized (workRunnable) {
					workRunnable.notify();
				}
			}
		}
	}

	public void execute(Runnable runnable) {
		execute(runnable, new SimpleTaskListener());
	}

	public void execute(Runnable runnable, TaskListener listener) {
		executeDelayed(runnable, listener, 0);
	}

	public void executeDelayed(Runnable runnable, TaskListener listener,
			long delay) {
		synchronized (runLock) {
			if (enqueue(runnable, listener, delay)) {
				log("workThread add Task Success !! runnable notify");
				synchronized (workRunnable) {
					workRunnable.notify();
				}
			}
		}
	}

	private void log(String msg) {
		Log.i(TAG, name + "->" + msg);
	}
}
