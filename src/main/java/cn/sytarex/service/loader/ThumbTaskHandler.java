/*
 * Schedules thumbnail downloads on a handler thread, with at most three running at once. enqueue
 * merges requests for the same source into one ThumbTask, whose later duplicates become sub-tasks,
 * and keeps the pending source keys in an ordered list capped at twenty. Each MSG_START message
 * pops the next key and submits its task to a thread pool. A task first checks the ThumbService
 * cache; otherwise it downloads into a temporary directory and stores a thumbnail sized for all
 * merged requests. Afterwards the task leaves the map and calls onTaskFinished, which frees its
 * slot and posts another MSG_START.
 */
package cn.sytarex.service.loader;

import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.sdk.SytarexApi;
import cn.sytarex.service.SytarexService;
import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.support.OrbitEngineImpl;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbTaskHandler extends SytarexService.NamedHandler implements ThumbConstants {
    private static final String 		TAG = "ThumbTaskHandler";
    private static final int 			MAX_CONCURRENT 	= 3;
    private static final long 			TEMP_SIZE_LIMIT			= 1024 * 128;
    private static final int			MAX_PENDING						= 20;
    private static final String 		TEMP_DIR 					= "thumb_temp";
    private static final int 			MSG_START 				= 1;

    private final AtomicInteger 		runningCount;
    private final ExecutorService 		executor;
    private final LinkedList<String>		pendingKeys;
    private final HashMap<String, ThumbTask>	tasksByKey;
    private final ThumbService			config;

    public ThumbTaskHandler(ThumbService config){
        super("ThumbTask Handler");
        this.config = config;
        this.runningCount = new AtomicInteger(0);
        this.executor = Executors.newCachedThreadPool();
        this.pendingKeys		= new LinkedList<String>();
        this.tasksByKey		= new HashMap<String, ThumbTask>();
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case MSG_START:
                // One message starts at most one task. Because every enqueue and every finished
                // task posts MSG_START, up to MAX_CONCURRENT tasks get started. When all slots are
                // busy the message does nothing, and the next finishing task posts a new one.
                if(this.runningCount.get() < MAX_CONCURRENT) {
                    ThumbTask next = this.nextTask();
                    if(next != null){
                        this.executor.submit(next);
                        this.runningCount.incrementAndGet();
                    }
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

    private void onTaskFinished(){
        // The slot is freed before posting, so the MSG_START sent here can start the next pending
        // task.
        this.runningCount.decrementAndGet();
        this.sendEmptyMessage(MSG_START);
    }

    void enqueue(final ThumbTask task, boolean inPriority){
        final String key = task.source;
        // This lock also guards pendingKeys; both collections are changed only inside it.
        synchronized(this.tasksByKey){
            ThumbTask current = this.tasksByKey.get(key);
            // A key stays in the map until its task finishes. A request for a source that is still
            // pending or running therefore joins that task as a sub-task instead of starting a
            // second download.
            if(current == null)
                this.tasksByKey.put(key, task);
            else {
                if(current.subTasks == null)
                    current.subTasks = new LinkedList<ThumbTask>();
                current.subTasks.add(task);
            }
            // A new key goes to the front when prioritized and to the back otherwise. A
            // prioritized duplicate moves a still-pending key to the front, but leaves alone a key
            // that nextTask has already taken.
            if(current == null){
                if(inPriority)
                    this.pendingKeys.add(0, key);
                else
                    this.pendingKeys.add(key);
            } else if(inPriority && this.pendingKeys.remove(key)) {
                this.pendingKeys.add(0, key);
            }
            // Remove oldest elements
            while(this.pendingKeys.size() > MAX_PENDING) {
                // Keys beyond MAX_PENDING are taken from the tail of the list, and their tasks
                // leave the map with them.
                String k = this.pendingKeys.removeLast();
                this.tasksByKey.remove(k);
            }
        }
        this.sendEmptyMessage(MSG_START);
    }

    private ThumbTask nextTask(){
        ThumbTask ret = null;
        synchronized(this.tasksByKey){
            if(!this.pendingKeys.isEmpty()) {
                // Taking the key off the list does not remove the task from the map; run or
                // download does that once a result is known.
                String k = this.pendingKeys.remove(0);
                ret = TextUtils.isEmpty(k) ? null : this.tasksByKey.get(k);
            }
        }
        return ret;
    }

    private void removeTask(ThumbTask task) {
        if(task == null)
            return;
        final String key = task.source;
        synchronized(this.tasksByKey){
            this.tasksByKey.remove(key);
        }
    }

    /**
     * One download request. The first request for a source owns the work, and later duplicates
     * ride along in subTasks, sharing its result and widening its size.
     */
    public final class ThumbTask implements Runnable {
        private final SytarexService service;
        private final String						source;
        private final ResultCallback    callback;
        private final int 							limit;
        private final int 							width;
        private final int 							height;
        private String 								cacheName;
        private LinkedList<ThumbTask>	subTasks;
        boolean								started = false;
        private SytarexApi api;

        public ThumbTask(SytarexService service, int width, int height, String source,
                         ResultCallback callback, int limit, String cacheName){
            this.service = service;
            this.source = source;
            this.callback = callback;
            this.limit = limit;
            this.width = width;
            this.height = height;
            this.cacheName = cacheName;
            this.api = service.getSytarexApi();
        }

        /**
         * A throwing callback is logged rather than propagated, so sub-tasks still receive the
         * same path and error.
         */
        void deliver(String result, Throwable exception){
            if(this.callback != null){
                Result ret = new Result(null);
                ret.setError(exception);
                ret.setStringResult(result);
                try {
                    this.callback.onResult(ret);
                } catch(Exception x){
                    Log.w(TAG, "Exception on ThumbTask#callback(String)", x);
                }
                if(this.subTasks != null) {
                    for(ThumbTask subTask : this.subTasks) {
                        subTask.deliver(result, exception);
                    }
                }
            }
        }

        public int getWidth(){
            // With sub-tasks, the widest merged request wins: widths 100 and 200 give 200. If
            // every width is zero or below, the ThumbService default width is used. A lone task
            // returns its own width unchanged, even when it is not positive.
            if(this.subTasks == null){
                return this.width;
            } else {
                int ret = this.width;
                for(ThumbTask subTask : this.subTasks) {
                    ret = Math.max(subTask.width, ret);
                }
                return ret <= 0 ? config.getThumbWidth() : ret;
            }
        }

        public int getHeight(){
            // Same rule as getWidth, applied to heights with the ThumbService default height.
            if(this.subTasks == null){
                return this.height;
            } else {
                int ret = this.height;
                for(ThumbTask subTask : this.subTasks) {
                    ret = Math.max(subTask.height, ret);
                }
                return ret <= 0 ? config.getThumbHeight() : ret;
            }
        }

        public int getLimit() {
            // The limit is the smallest of all merged limits, clamped at zero. Limits 50 and 30
            // give 30, and once any limit is zero or below the result is 0.
            if(this.subTasks == null || this.limit <= 0){
                return Math.max(0, this.limit);
            } else {
                int ret = this.limit;
                for(ThumbTask subTask : this.subTasks) {
                    ret = Math.min(ret, subTask.limit);
                    if(ret <= 0)
                        break;
                }
                return Math.max(0, ret);
            }
        }

        @Override
        public void run() {
            // Check if thumb is on cache
            String result = config.getThumbPath(this.source);
            Exception exception = null;
            // A non-empty cached path is delivered at once without downloading. The task leaves
            // the map before delivery, so a request arriving afterwards starts a fresh task.
            if(!TextUtils.isEmpty(result)) {
                removeTask(this);
                this.deliver(result, exception);
                onTaskFinished();
            } else {
                // The temporary directory and the stored thumbnail go to external storage only
                // when it is mounted.
                boolean isExtStorage = TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
                int width = this.getWidth();
                int height = this.getHeight();
                download(isExtStorage, this.source, width, height);
            }
        }

        private void download(boolean inExt, String url, int width, int height){
            String ret = null;
            Exception exception = null;
            // The temporary directory comes from OrbitEngineImpl and is released in the finally
            // block, whether the download succeeds or throws.
            OrbitEngineImpl orbit = OrbitEngineImpl.create(this.service, inExt, TEMP_DIR);
            File tempDir = orbit.getFile();
            try {
                this.api.downloadFile(tempDir.getAbsolutePath(),url, null);
                File f = config.storeThumb(this.cacheName, width, height, tempDir, inExt);
                // A null from storeThumb gives a null path with no exception.
                ret = (f == null ? null : f.getAbsolutePath());
            } catch(Exception x){
                Log.e(TAG, "Exception on getThumb()" + url, x);
                exception = x;
            } finally {
                orbit.release(tempDir);
            }
            // Removal, delivery and slot release happen in this order on both success and failure.
            removeTask(this);
            this.deliver(ret, exception);
            onTaskFinished();
        }
    }
}
