package com.base.callback;

/** Receives a result code (0 for success, negative for failure) together with a value. */
public interface IndexedCallback<T> {
    void func(int code, T value);
}
