/*
 * Lets the user drag another view, the parent, around the screen by touching this view, and
 * reports a short press as a click. Each move adds the finger's movement since the previous event
 * to the parent's current position, clamps it to the screen, and writes it as the parent's
 * top-left FrameLayout margins. Moves do nothing until setParent supplies a view, and that view's
 * layout params must be FrameLayout.LayoutParams.
 */
package com.garteria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FloatView extends View {
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    private int mHeight = 0 ;
    private int mWidth = 0;
    private View parent = null;
    private WindowManager mWindowManager;

    private View.OnClickListener clickListener = null;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = ((WindowManager) (context.getSystemService( Context.WINDOW_SERVICE )));
    }

    public void setParent(View v)
    {
        parent = v;
    }

    /**
     * Called on each move, so a change in display size is picked up before clamping.
     */
    public void updateScreenSize()
    {
        DisplayMetrics dm = new DisplayMetrics();
        this.mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This view's size, kept from the last layout pass that changed bounds, is the extent the
        // clamp keeps on screen.
        if(changed)
        {
            mHeight = Math.abs(bottom - top) ;
            mWidth = Math.abs(right - left) ;
        }
        Log.e("FloatView","mHeight=" + mHeight + ",mWidth=" + mWidth);
    }

    private int downRawX = 0;
    private int downRawY = 0;
    private long pressTime = 0;
    private final static long CLICK_DELAY_MS = 200;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                pressTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                updateScreenSize();
                if(parent != null)
                {
                    int mX = (int) event.getRawX();
                    int mY = (int) event.getRawY();
                    int RawX = mX - downRawX;
                    int RawY = mY - downRawY;
                    // Adds the finger's delta since the last event to the parent's laid-out
                    // position.
                    int Top = parent.getTop() + RawY;
                    int Left = parent.getLeft() + RawX;
                    Log.e("FloatView","Top=" + Top + ",Left=" + Left);
                    Log.e("FloatView","mScreenHeight=" + mScreenHeight + ",mScreenWidth=" + mScreenWidth);

                    // Clamps to 0 first, then to the far edge; e.g. screen width 1080, width 200
                    // and Left 950 give 880.
                    Top = Top > 0 ? Top : 0;
                    Left = Left > 0 ? Left : 0;
                    Top = Top + mHeight < mScreenHeight ? Top : mScreenHeight - mHeight;
                    Left = Left + mWidth < mScreenWidth ? Left : mScreenWidth - mWidth;

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
                    params.setMargins(Left, Top, 0, 0);
                    parent.setLayoutParams(params);

                    // Resets the reference point so the next move adds only its own delta.
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 200 ms of the press counts as a click however far the finger
                // moved.
                if(this.clickListener != null && System.currentTimeMillis() - pressTime < CLICK_DELAY_MS)
                {
                    this.clickListener.onClick(this);
                }
                break;
        }

        // Always consumes the event so the whole gesture keeps arriving here.
        return true;
    }

    /**
     * Keeps the listener here instead of passing it to View; onTouchEvent never calls the
     * superclass and invokes it itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }
}
