package com.toolkit.callback;

/** Receives the outcome of an asynchronous call: a result, or null and the error that occurred. */
public interface ResultCallback<T> {
    void onResult(T result, Exception e);
}
