/*
 * Turns raw MotionEvents into drag, fling and scale calls on an OnGestureListener. Each event goes
 * first to a ScaleGestureDetector, which passes on finite pinch factors, and then to a tracker
 * that follows one active pointer. A move counts as a drag once it passes the touch slop. From
 * then on each move reports its delta and feeds a VelocityTracker, and a fast enough lift reports
 * a fling. The tracker is obtained on down and recycled on up or cancel, and pointerIndex is
 * refreshed from the active pointer id after every event.
 */
package com.syviza;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureHandler {
    private OnGestureListener listener;

    /**
     * Index of the active pointer, recomputed at the end of each handled event and used by
     * getActiveX and getActiveY during the next one.
     */
    private int pointerIndex = 0;

    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Both thresholds come from ViewConfiguration and are already scaled for the screen density.
     */
    private final float mTouchSlop;
    private final float mMinimumVelocity;

    private boolean mIsDragging;
    private static final int INVALID_POINTER_ID = -1;
    private VelocityTracker mVelocityTracker;
    private final ScaleGestureDetector mScaleDetector;

    TouchGestureHandler(Context context, OnGestureListener aListener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();

        listener = aListener;

        ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float scaleFactor = detector.getScaleFactor();

                // A NaN or infinite factor is dropped and reported as not handled, so the listener
                // only ever receives finite values.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;

                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on sending onScale for this gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    /**
     * Falls back to the first pointer's X when pointerIndex does not fit this event, for example
     * when the event now holds fewer pointers than before.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(pointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(pointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Starts true, so the event is still claimed when the scale detector throws
        // IllegalArgumentException, which is swallowed below.
        boolean handled = true;

        try {
            mScaleDetector.onTouchEvent(event);

            handled = handleTouchAction(event);
        } catch (IllegalArgumentException e) {
        }

        return handled;
    }

    private boolean handleTouchAction(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each new gesture tracks the first pointer and starts with a fresh
                // VelocityTracker.
                mActivePointerId = event.getPointerId(0);

                mVelocityTracker = VelocityTracker.obtain();

                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(event);
                }

                mLastTouchX = getActiveX(event);
                mLastTouchY = getActiveY(event);
                mIsDragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                // Deltas are measured from the last reported position, which changes only while
                // dragging, so before the slop is crossed they keep growing from the down point.
                final float dx = x - mLastTouchX, dy = y - mLastTouchY;

                // Example: with a slop of 8 px, a move of dx 6 and dy 6 has a length of about
                // 8.49, so dragging starts, and once set it stays true until the next down.
                if (!mIsDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                }

                if (mIsDragging) {
                    listener.onDrag(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;

                    // Only moves past the slop feed the tracker, so the fling speed reflects the
                    // drag alone.
                    if (null != mVelocityTracker) {
                        mVelocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel clears tracking without reporting a fling, even in the middle of a drag.
                mActivePointerId = INVALID_POINTER_ID;

                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId = INVALID_POINTER_ID;
                if (mIsDragging) {
                    if (null != mVelocityTracker) {
                        mLastTouchX = getActiveX(event);
                        mLastTouchY = getActiveY(event);

                        // Compute velocity in pixels per second
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);

                        final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();

                        // If the velocity reaches minVelocity,
                        // perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                            // The fling starts at the lift position with both velocities negated.
                            // Example: with a minimum of 50 px/s, vX -300 and vY 20 give a maximum
                            // of 300, so onFling receives 300 and -20.
                            listener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the pointer that went up, read from the action bits by TouchUtils; the
                // pointerIndex field is recomputed after the switch.
                final int pointerIndex = TouchUtils.getPointerIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // With the active pointer gone, index 1 takes over if index 0 went up,
                    // otherwise index 0, and its position resets the last-touch point so the next
                    // move does not jump.
                    mActivePointerId = event.getPointerId(newPointerIndex);
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                }
                break;
            }
        }

        // After up or cancel the id is invalid, so the index of pointer id 0 is looked up instead.
        // findPointerIndex gives -1 for an absent id, and getActiveX and getActiveY then fall back
        // through their catch.
        pointerIndex = event.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0);

        return true;
    }
}
