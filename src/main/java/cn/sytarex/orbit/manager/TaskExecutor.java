/*
 * Runs tasks on one background scheduler thread, so immediate tasks run one at a time in
 * submission order. While caching is on, a task whose tag contains a registered keyword is still
 * submitted right away. Every other task is held in a list until disableCache submits them in
 * their original order. Each task has a callback: onStart before it runs, then onFinish on success
 * or onError if it throws an Exception.
 */
package cn.sytarex.orbit.manager;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Orbit 的任务执行器，可通过 {@link cn.sytarex.orbit.OrbitTools#getSingleExecutor()} 获取
 */
public class TaskExecutor {
    private static final String TAG = "WebRtc";
    private static final String TAG_DEBUG = "WebRtc";
    /**
     * False at first, so posts are submitted directly until enableCache is called.
     */
    private boolean caching = false;
    /**
     * Guards caching, cache and keywords. Java monitors are reentrant, so dispatch can hold this
     * lock while calling isCaching, matchesKeyword and addToCache, which take it again.
     */
    private Object lock = new Object();
    private List<TaskEntry> cache = new ArrayList<TaskEntry>();
    private List<String> keywords = new ArrayList<String>();
    private ScheduledExecutorService scheduler = null;

    /**
     * A single-thread scheduled executor, so two tasks never run at the same time.
     */
    public TaskExecutor() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public void post(final String TAG, final Runnable task, final TaskCallback callback) {
        dispatch(TAG, task, callback, 0);
    }

    public void postDelayed(final String TAG, final Runnable task, final TaskCallback callback, long time) {
        dispatch(TAG, task, callback, time);
    }

    /**
     * Replays cached entries in order. Each entry's delay counts from the flush, not from its
     * original post, so a 500 ms task cached for 2 s starts about 2.5 s after it was posted.
     */
    private void flushCache() {
        synchronized (lock) {
            for (TaskEntry entry : cache) {
                runTask(entry);
            }
            cache.clear();
        }
    }

    private void addToCache(TaskEntry entry) {
        synchronized (lock) {
            cache.add(entry);
            // This uses the class's TAG constant; in dispatch the parameter named TAG hides it.
            Log.i(TAG, "addIntoCache: " + entry.tag);
        }
    }

    public void enableCache() {
        setCaching(true);
    }

    public void disableCache() {
        // Caching is off before the flush, so from here on new posts go straight to the scheduler.
        setCaching(false);
        flushCache();
    }

    private void setCaching(boolean caching) {
        synchronized (lock) {
            this.caching = caching;
        }
    }

    public boolean isCaching() {
        synchronized (lock) {
            return this.caching;
        }
    }

    /**
     * 是否匹配关键字
     */
    private boolean matchesKeyword(String tag) {
        // A null or empty tag never matches, and empty keywords are skipped. Matching is a
        // case-sensitive substring test: keyword "chat" matches tag "chat_send", but not
        // "Chat_send".
        boolean result = false;
        if (!TextUtils.isEmpty(tag)) {
            synchronized (lock) {
                for (String keyword : keywords) {
                    if (!TextUtils.isEmpty(keyword) && tag.contains(keyword)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public void addKeyword(String keyword) {
        synchronized (lock) {
            // Duplicates are ignored. A null or empty keyword can be stored but never matches.
            if (!keywords.contains(keyword)) {
                keywords.add(keyword);
            }
        }
    }

    public void removeKeyword(String keyword) {
        synchronized (lock) {
            if (keywords.contains(keyword)) {
                keywords.remove(keyword);
            }
        }
    }

    // 缓存状态下，只有匹配关键字的任务直接执行，其余进入缓存
    private void dispatch(final String TAG, final Runnable task,
                          final TaskCallback callback, long milis) {
        TaskEntry entry = new TaskEntry();
        entry.tag = TAG;
        entry.task = task;
        entry.callback = callback;
        entry.delayMillis = milis;

        // Holding the lock across the check and the enqueue keeps caching from changing between
        // the decision and the caching of the entry.
        synchronized (lock) {
            if (isCaching()) {
                if (matchesKeyword(TAG)) {
                    runTask(entry);
                } else {
                    addToCache(entry);
                }
            } else {
                runTask(entry);
            }
        }
    }

    private void runTask(final TaskEntry entry) {
        // An entry with no task is dropped without any callback. After shutdown, the executor
        // rejects new work with RejectedExecutionException, which reaches the caller of post.
        if(entry != null && entry.task != null && scheduler != null) {
            // A positive delay goes through schedule; zero or negative runs as soon as the thread
            // is free.
            if(entry.delayMillis > 0) {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // onStart is outside the try, so an exception from it is not passed to
                        // onError and the task does not run.
                        if (entry.callback != null)
                            entry.callback.onStart();

                        try {
                            entry.task.run();
                            if (entry.callback != null) {
                                entry.callback.onFinish();
                            }
                        } catch (Exception e) {
                            // Only Exception is caught; onFinish is skipped for a failed task, and
                            // Errors are not reported to the callback.
                            if (entry.callback != null)
                                entry.callback.onError(e);
                        }
                    }
                }, entry.delayMillis, TimeUnit.MILLISECONDS);
            } else {
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (entry.callback != null)
                            entry.callback.onStart();

                        try {
                            entry.task.run();
                            if (entry.callback != null) {
                                entry.callback.onFinish();
                            }
                        } catch (Exception e) {
                            if (entry.callback != null)
                                entry.callback.onError(e);
                        }
                    }
                });
            }
        }
    }

    private static class TaskEntry {
        public String tag; // task标签
        public Runnable task; // 执行者
        public TaskCallback callback; // 监听函数
        public long delayMillis = 0; // 延迟运行时间
    }

    /**
     * Posts with a callback that does nothing, so callers who need no notification can skip it.
     */
    public void post(final String TAG, final Runnable task) {
        post(TAG, task, new TaskCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void postDelayed(final String TAG, final Runnable task, long delay) {
        postDelayed(TAG, task, new TaskCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onFinish() {

            }
        }, delay);
    }

    public void shutdown() {
        // Tasks already submitted may still run, but later posts and cache flushes are rejected.
        if(scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /**
     * onStart, then either onFinish or onError, all called on the scheduler thread.
     */
    public interface TaskCallback {
        void onStart();

        void onError(Throwable throwable);

        void onFinish();
    }
}
