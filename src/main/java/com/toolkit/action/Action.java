package com.toolkit.action;

/** An action run with one argument. */
public interface Action<T> {
    void func(T value);
}
