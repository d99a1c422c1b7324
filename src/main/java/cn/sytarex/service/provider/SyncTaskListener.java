/*
 * Callback that receives a finished sync task and whether it succeeded.
 */
package cn.sytarex.service.provider;

public interface SyncTaskListener<T extends AbsSyncTask> {
    void onTaskFinished(T task, boolean success);
}
