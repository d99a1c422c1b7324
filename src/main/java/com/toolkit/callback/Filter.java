package com.toolkit.callback;

/** Decides whether a value is let through. */
public interface Filter<T> {
    boolean filter(T value);
}
