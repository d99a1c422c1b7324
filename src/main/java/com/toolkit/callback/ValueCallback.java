package com.toolkit.callback;

/** Receives a single value. */
public interface ValueCallback<T> {
    void func(T value);
}
