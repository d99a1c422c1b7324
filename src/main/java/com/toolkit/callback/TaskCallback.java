package com.toolkit.callback;

/** Listens to the life of a background task or subscription: started, finished, or failed. */
public interface TaskCallback {
    void onComplete();

    void onCancel();

    void onError(Throwable e);
}
