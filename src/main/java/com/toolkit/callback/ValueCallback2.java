package com.toolkit.callback;

/** Receives a single value. */
public interface ValueCallback2<T> {
    void func(T value);
}
