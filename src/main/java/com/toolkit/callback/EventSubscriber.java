package com.toolkit.callback;

/** Listens to the life of an event subscription: started, finished, or failed. */
public interface EventSubscriber {
    void onComplete();

    void onCancel();

    void onError(Throwable e);
}
