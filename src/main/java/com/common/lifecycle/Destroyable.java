package com.common.lifecycle;

/** An object that holds resources and releases them when its owner calls destroy(). */
public interface Destroyable {
    void destroy();
}
