/*
 * Declares a fling callback taking two MotionEvents and the x and y velocities.
 */
package com.syviza;

import android.view.MotionEvent;

public interface OnFlingListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
