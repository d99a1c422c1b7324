package cn.sytarex.service.provider;

import android.os.Message;
import android.text.TextUtils;

import cn.sytarex.service.SytarexService;
import cn.sytarex.service.loader.ThumbConstants;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thumb Task queue and control handler.
 */
public class ThumbTaskHandler<T extends AbsSyncTask> extends SytarexService.NamedHandler
    implements ThumbConstants, SyncTaskListener {

  private static final String TAG = "ThumbTaskHandler";

  // count of tasks allowed to run at the same time
  private static final int MAX_RUNNING = 3;
  // count of maximum pending tasks
  private static final int MAX_PENDING = 20;

  // count of running tasks
  private final AtomicInteger runningCount = new AtomicInteger(0);

  // executor used to run tasks
  private final ExecutorService executor = Executors.newCachedThreadPool();

  // queue to handle task dispatch
  private final LinkedList<String> pendingKeys = new LinkedList<String>();
  private final HashMap<String, T> tasksByKey = new HashMap<String, T>();

  // message to start the next pending task
  private static final int MSG_START_TASK = 1;

  public ThumbTaskHandler() {
    super("ThumbTask Handler");
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case MSG_START_TASK:
      if (runningCount.get() < MAX_RUNNING) {
        T newTask = nextTask();
        if (newTask != null) {
          executor.submit(newTask);
          runningCount.incrementAndGet();
        }
      }
      break;

    default:
      super.handleMessage(msg);
      break;
    }
  }

  /**
   * Post a new task to pending queue.
   * 
   * @param task
   *            task to schedule.
   * @param addToHead
   *            true to add task to queue head, false to tail.
   */
  public void enqueue(T task, boolean addToHead) {
    String key = task.getName();
    synchronized (tasksByKey) {
      AbsSyncTask exist = tasksByKey.get(key);
      if (exist == null) {
        tasksByKey.put(key, task);
      }

      if (exist == null) {
        // add key to the pending queue
        if (addToHead) {
          pendingKeys.add(0, key);
        } else {
          pendingKeys.add(key);
        }
      } else if (addToHead && pendingKeys.remove(key)) {
        // move existing task to pending head.
        pendingKeys.add(0, key);
      }

      // limit pending count
      while (pendingKeys.size() > MAX_PENDING) {
        key = pendingKeys.removeLast();
        tasksByKey.remove(key);
      }
    }

    sendEmptyMessage(MSG_START_TASK);
  }

  private T nextTask() {
    synchronized (tasksByKey) {
      T task = null;

      if (!pendingKeys.isEmpty()) {
        String key = pendingKeys.remove(0);
        if (!TextUtils.isEmpty(key)) {
          task = tasksByKey.get(key);
        }
      }

      return task;
    }
  }

  /** Use to clear running task */
  private void removeTask(AbsSyncTask task) {
    if (task != null) {
      String key = task.getName();
      synchronized (tasksByKey) {
        tasksByKey.remove(key);
      }
    }
  }

  /**
   * Removes the finished or failed task and starts the next pending one.
   * 
   * @see SyncTaskListener#onTaskFinished(AbsSyncTask, boolean)
   */
  @Override
  public void onTaskFinished(AbsSyncTask task, boolean isFailed) {
    removeTask(task);

    // complete current task and start next if any
    runningCount.decrementAndGet();
    sendEmptyMessage(MSG_START_TASK);
  }
}
