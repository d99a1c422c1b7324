/*
 * Zooms and pans a single child by giving it negative RelativeLayout margins, so the child extends
 * past this group's bounds on every side. The first layout records the group's size as the base
 * and smallest size, and maxScale times it as the largest. A pinch runs applyScale, then
 * computeMargins, and posts new margins only when hasSizeChanged reports a large enough step. A
 * drag runs applyScroll and posts only when hasMarginsChanged agrees. Touches are ignored until
 * enableTouch is called, and listeners hear only through dispatchStart and dispatchEnd, which the
 * gesture handlers here do not call.
 */
package com.garteria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DragScaleViewGroup extends RelativeLayout {
    public static final String TAG = "DragScaleViewGroup";
    /**
     * Set by the first layout pass and null until then; applyMargins dereferences it.
     */
    public  View child          =   null;
    private ScaleGestureDetector scaleDetector      =   null;
    private GestureDetector      gestureDetector    =   null;


    /**
     * Midpoint of the first two pointers, refreshed on every multi-pointer event even while touch
     * is disabled.
     */
    private float focusX = 0f;
    private float focusY = 0f;


    /**
     * Size bounds in pixels; the minimum equals the base size, so the child can zoom in but never
     * shrink below the group.
     */
    private int baseWidth   =   0;
    private int baseHeight  =   0;
    private int maxWidth    =   0;
    private int maxHeight   =   0;
    private int minWidth    =   0;
    private int minHeight   =   0;

    /**
     * Current target size of the child; lastWidth and lastHeight hold the size last posted.
     */
    private int curWidth    =   0;
    private int curHeight   =   0;

    private int lastWidth    =   0;
    private int lastHeight   =   0;

    /**
     * Makes onLayout capture the base size only once, so later layout passes do not reset the
     * zoom.
     */
    private boolean laidOut =   false;
    /**
     * Read only when bounds are computed, so a change takes effect at the next setBaseSize or
     * first layout.
     */
    private int maxScale    =   3;


    private int marginLeft      =   0;
    private int marginRight     =   0;
    private int marginTop       =   0;
    private int marginBottom    =   0;

    private float scrollX   =   0f;
    private float scrollY   =   0f;

    /**
     * Margins last posted by a drag, compared against new ones to drop small moves.
     */
    private int lastLeft      =   0;
    private int lastRight     =   0;
    private int lastBottom    =   0;
    private int lastTop       =   0;


    /**
     * Pixel distances a size or margin must move beyond before the new value is posted.
     */
    private int scaleThreshold    =   20;
    private int marginThreshold    =   5;

    /**
     * Serializes the margin updates run by posted runnables.
     */
    private Object lock                     =   new Object();


    public DragScaleViewGroup(Context context)
    {
        this(context, null);
    }

    public DragScaleViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScaleViewGroup(Context context, AttributeSet attrs, int defstyle)
    {
        super(context, attrs, defstyle);

        this.scaleDetector      =   new ScaleGestureDetector(context, new ScaleGestureListener());
        // The gesture detector reports drags as onScroll; both detectors receive every event from
        // onTouchEvent.
        this.gestureDetector    =   new GestureDetector(getContext(), new DragGestureListener(), null, true);
    }

    public int getMaxScale()
    {
        return maxScale;
    }

    public void setMaxScale(int s)
    {
        maxScale    =   s;
    }

    /**
     * Replaces the bounds and resets the current size to the base, undoing any zoom; if called
     * before the first layout, onLayout then overwrites these values with the group's own size.
     */
    public void setBaseSize(int w, int h)
    {
        baseWidth   =   w;
        baseHeight  =   h;

        maxHeight   =   maxScale * baseHeight;
        maxWidth    =   maxScale * baseWidth;
        minHeight   =   baseHeight;
        minWidth    =   baseWidth;

        curHeight   =   baseHeight;
        curWidth    =   baseWidth;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(getChildCount() > 1)
        {
            // More than one child is rejected with an exception here and in onMeasure, since the
            // zoom logic drives only getChildAt(0).
            throw new NullPointerException("not support child count > 1 for now");
        }

        if(!laidOut)
        {
            // Example: laid out at 0..300 by 0..200 with maxScale 3 gives sizes from 300x200 up to
            // 900x600.
            baseWidth   =   Math.abs(r - l);
            baseHeight  =   Math.abs(b - t);

            maxHeight   =   maxScale * baseHeight;
            maxWidth    =   maxScale * baseWidth;
            minHeight   =   baseHeight;
            minWidth    =   baseWidth;

            curHeight   =   baseHeight;
            curWidth    =   baseWidth;

            child   =    getChildAt(0);

            laidOut =   true;
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(getChildCount() > 1)
        {
            throw new NullPointerException("not support child count > 1 for now");
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getPointerCount() > 1)
        {
            focusX  = (event.getX(0) + event.getX(1))/2;
            focusY  = (event.getY(0) + event.getY(1))/2;
        }

        if(!enabled)
        {
            return false;
        }
        else
        {
            // The non-short-circuit | makes the gesture detector see the event even when the scale
            // detector returns true; the result is true if either consumed it.
            return scaleDetector.onTouchEvent(event) | gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * A step is accepted only when both new sizes fall inside the bounds, otherwise the current
     * size is kept; e.g. base 300, max 900, current 850 and factor 1.1 give 935, so the width
     * stays 850 rather than stopping at 900. The clamps below then pin values that reach a bound.
     */
    private void applyScale(float factor)
    {
        int newWidth   =   (int)(curWidth * factor);
        int newHeight  =   (int)(curHeight * factor);

        if(newWidth >= minWidth && newWidth <= maxWidth && newHeight >= minHeight && newHeight <= maxHeight)
        {
            curWidth   =   newWidth;
            curHeight  =   newHeight;
        }

        if(curHeight <= minHeight)
        {
            curHeight  =   minHeight;
        }

        if(curHeight >= maxHeight)
        {
            curHeight  =   maxHeight;
        }

        if(curWidth >= maxWidth)
        {
            curWidth   =   maxWidth;
        }

        if(curWidth <= minWidth)
        {
            curWidth   =   minWidth;
        }
    }

    /**
     * Centers the enlarged child: base 300 and current 450 give -75 on left and right, so 75
     * pixels overflow each side. The margins are rebuilt from size alone, so a pan offset from a
     * drag is dropped on each pinch.
     */
    private void computeMargins(float factor, float focusX, float focusY)
    {
        marginLeft      =   -(curWidth - baseWidth)/2;
        marginTop       =   -(curHeight - baseHeight)/2;
        marginRight     =   -(curWidth - baseWidth)/2;
        marginBottom    =   -(curHeight - baseHeight)/2;
    }

    /**
     * True when a and b differ by at most expect, e.g. isNear(300, 320, 20) is true but
     * isNear(300, 321, 20) is false.
     */
    private boolean isNear(int a, int b, int expect)
    {
        if(Math.abs(a - b) > expect)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    // Reports a change only when both dimensions moved past the threshold.
    private boolean hasSizeChanged()
    {
        boolean changed =   false;
        if(isNear(lastHeight, curHeight, scaleThreshold) || isNear(lastWidth, curWidth,scaleThreshold))
        {
            changed =   false;
        }
        else
        {
            // The last values advance only on a reported change, so small steps add up until their
            // sum passes the threshold.
            lastHeight  =   curHeight;
            lastWidth   =   curWidth;

            changed =   true;
        }

        return changed;
    }

    // Reports a change only when every margin moved past the threshold.
    private boolean hasMarginsChanged()
    {
        boolean changed =   false;

        if(isNear(lastTop, marginTop, marginThreshold) ||
           isNear(lastRight, marginRight, marginThreshold) ||
           isNear(lastBottom, marginBottom, marginThreshold) ||
           isNear(lastLeft, marginLeft, marginThreshold))

        {
            changed =   false;
        }
        else
        {
            lastTop     =   marginTop;
            lastBottom  =   marginBottom;
            lastRight   =   marginRight;
            lastLeft    =   marginLeft;

            changed     =   true;
        }

        return changed;
    }

    /**
     * Runs the margin update later on the UI thread through post, with the values captured at call
     * time; the child's layout params must be RelativeLayout.LayoutParams.
     */
    private synchronized void  applyMargins(final int left, final int top, final int right, final int bottom)
    {
        post(new Runnable() {
            @Override
            public void run() {

                synchronized (lock)
                {
                    RelativeLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
                    params.setMargins(left, top, right, bottom);
                    child.setLayoutParams(params);
                }
            }
        });
    }


    /**
     * Sums magnitudes and negates, so the signs of the inputs do not matter; e.g. (-30, 10) gives
     * -40.
     */
    private int negativeAbsSum(int ...params)
    {
        int sum = 0;
        for(int p : params)
        {
            sum += Math.abs(p);
        }

        return -sum;
    }

    /**
     * Pans by moving margin between opposite sides. A positive distance raises the right or bottom
     * margin toward 0 and deepens the left or top one by the same amount. E.g. both at -30 with
     * distance 10 give right -20 and left -40. Once the receding side would pass 0, the pan moves
     * only its remaining margin across and pins it at 0.
     */
    private void applyScroll()
    {
        //x
        if(scrollX >= 0)
        {
            // The right margin is smaller than the step, so all of it moves to the left side; e.g.
            // right -5, left -55 and step 10 give left -60, right 0.
            if(Math.abs(marginRight) <=Math.abs(scrollX) )
            {
                marginLeft  =   negativeAbsSum(marginRight, marginLeft);
                marginRight =   0;
            }
            else
            {
                marginRight +=  scrollX;
                marginLeft  =   negativeAbsSum(marginLeft, (int)scrollX);
            }
        }
        else
        {
            if(Math.abs(marginLeft) <=  Math.abs(scrollX))
            {
                marginRight =   negativeAbsSum(marginRight, marginLeft);
                marginLeft  =   0;
            }
            else
            {
                // A negative step is a drag the other way: the left margin rises toward 0 by the
                // step's magnitude and the right one deepens by the same amount.
                marginLeft +=   Math.abs(scrollX);
                marginRight =   negativeAbsSum(marginRight, (int)scrollX);
            }
        }

        //y
        if(scrollY >= 0)
        {
            // Mirrors the horizontal pass, with bottom and top in place of right and left.
            if(Math.abs(marginBottom) <=Math.abs(scrollY) )
            {
                marginTop  =   negativeAbsSum(marginBottom, marginTop);
                marginBottom =   0;
            }
            else
            {
                marginBottom += Math.abs(scrollY);
                marginTop  =   negativeAbsSum(marginTop, (int)scrollY);
            }
        }
        else
        {
            if(Math.abs(marginTop) <=  Math.abs(scrollY))
            {
                marginBottom=   negativeAbsSum(marginBottom, marginTop);
                marginTop   =   0;
            }
            else
            {
                marginTop +=    Math.abs(scrollY);
                marginBottom =  negativeAbsSum(marginBottom, (int)scrollY);
            }
        }
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor      =   detector.getScaleFactor();

            // applyScale updates curWidth and curHeight before the margins are derived from them.
            applyScale(factor);;
            computeMargins(detector.getScaleFactor(), focusX, focusY);

            boolean rapply  =   false;
            if(hasSizeChanged())
            {
                applyMargins(marginLeft, marginTop, marginRight, marginBottom);
                rapply  =   true;
            }

            // True only when new margins were posted.
            return rapply;
        }
    }

    private class DragGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps and flings fall through to the default listener behaviour and trigger
            // nothing here.
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives the distance as previous minus current position, so moving the
            // finger left makes it positive and applyScroll raises the right margin toward 0,
            // shifting the child left.
            scrollX =   distanceX;
            scrollY =   distanceY;

            applyScroll();

            boolean rapply  =   false;
            if(hasMarginsChanged())
            {
                applyMargins(marginLeft, marginTop, marginRight, marginBottom);
                rapply  =   true;
            }

            return rapply;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }


    public static interface DragScaleListener
    {
        public void onStart();
        public void onEnd();
    }

    /**
     * Public and mutable; addListener skips a listener already present, and removeListener does
     * nothing for one that is absent.
     */
    public List<DragScaleListener> listeners  =   new ArrayList<DragScaleListener>(1);

    public void addListener(DragScaleListener lis)
    {
        if(!listeners.contains(lis))
        {
            listeners.add(lis);
        }
    }

    public void removeListener(DragScaleListener lis)
    {
        if(listeners.contains(lis))
        {
            listeners.remove(lis);
        }
    }

    /**
     * Calls onStart on each registered listener in insertion order; an empty list does nothing.
     */
    public void dispatchStart()
    {
        if(listeners.size()> 0)
        {
            for(DragScaleListener lis :listeners)
            {
                lis.onStart();
            }
        }
    }

    public void dispatchEnd()
    {
        if(listeners.size()> 0)
        {
            for(DragScaleListener lis :listeners)
            {
                lis.onEnd();
            }
        }
    }

    /**
     * Starts false, so onTouchEvent returns false and ignores gestures until enableTouch is
     * called.
     */
    private boolean enabled =   false;
    public void disableTouch()
    {
        enabled =   false;
    }

    public void enableTouch()
    {
        enabled =   true;
    }
}
