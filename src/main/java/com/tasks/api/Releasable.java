package com.tasks.api;

/** An object that can release (cancel) what it holds. */
public interface Releasable {
    void release();
}
