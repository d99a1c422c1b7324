package com.syviza;

import android.view.MotionEvent;

/**
 * Reads pointer data packed into a MotionEvent action.
 */
public final class TouchUtils {

    private TouchUtils() {
    }

    /**
     * The index of the pointer that an ACTION_POINTER_DOWN or ACTION_POINTER_UP action refers to.
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
