/*
 * Draws a pressed-state ripple for a host view that forwards its touches to handleTouch, its size
 * to setViewSize and its canvas to draw. A press starts an ObjectAnimator on the "radius"
 * property, which calls setRadius to grow the circle from the touch slop to half the view's
 * diagonal while sliding its center toward the view's center. Releasing switches to a shorter exit
 * animation and fades the alpha from ALPHA_MAX to 0, after which a press or release callback
 * requested earlier fires once. The pressed, entering and exiting flags decide whether draw paints
 * anything.
 */
package com.garteria.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class RippleEffect {
    public interface RippleCallback
    {
        public void onPress();
        public void onRelease();
    }

    private static final String TAG = "MaterialBackgroundDetector";
    private static final boolean DEBUG = false;

    private static final int ENTER_DURATION_MS = 1000 + 200;
    private static final int FADE_DURATION_MS  = 300;
    private static final int ALPHA_DURATION_MS  = 300;
    /**
     * Alpha handed to updateColors at rest and as the start of the fade.
     */
    private static final int ALPHA_MAX = 0x21;


    public static final int DEFAULT_COLOR = 0xff000000;

    private boolean pressed = false;
    /**
     * Set by requestPressCallback and requestReleaseCallback; each is cleared when a fade ends
     * after firing its callback.
     */
    private boolean pressPending  =   false;
    private boolean releasePending  =   false;

    RippleCallback callback = null;
    View view;

    /**
     * Half the host's diagonal, the radius at which a circle at the view's center covers the whole
     * view.
     */
    private float maxRadius;
    private int viewWidth;
    private int viewHeight;
    private float downX;
    private float downY;
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * Starting radius of each ripple, and an extra margin in the center clamp of setRadius.
     */
    private int touchSlop;

    private ObjectAnimator animator;

    private int overlayColor;
    private int paintColor;
    private Paint paint;
    private int rippleColor;


    private View.OnClickListener clickListener = null;

    public RippleEffect(Context context, View view, RippleCallback callback, int color) {
        this.view = view;
        this.callback = callback;

        // Must run after view is assigned, because updateColors invalidates it; paint is still
        // null here, so the colors are always computed.
        setRippleColor(color);
        ViewConfiguration vc    =   ViewConfiguration.get(context);
        touchSlop               =   vc.getScaledTouchSlop();
    }

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
    /**
     * Set ripple color
     */
    public void setRippleColor(int color) {
        // Colors are recomputed only when the value differs or no paint exists yet.
        if(rippleColor != color || paint == null) {
            rippleColor = color;
            updateColors(ALPHA_MAX);
        }
    }

    /**
     * Update paint.
     */
    private void updatePaint() {
        if (null == paint) {
            paint = new Paint();
        }
        paint.setColor(paintColor);
    }

    /**
     * Compute paint color
     */
    private int computePaintColor(int color, int alpha) {
        return ColorBlender.blend(color, alpha);
    }

    /**
     * Compute overlay color
     */
    private int computeOverlayColor(int color, int alpha) {
        return ColorBlender.blend(color, alpha);
    }

    /**
     * Set host view size
     */
    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;

        // Each square is divided by 4 in integer arithmetic before the root; e.g. 200x100 gives
        // sqrt(10000 + 2500), about 111.8.
        maxRadius = (float) Math
                .sqrt(((viewWidth * viewWidth) / 4) + ((viewHeight * viewHeight) / 4));
    }

    /**
     * Handle touch event
     */
    public boolean handleTouch(MotionEvent event, boolean handled) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;

                // entering stays true through the enter animation and any fade, so a press during
                // either keeps the current ripple instead of starting another.
                if(!entering)
                {
                    startRipple(event);
                }

                // A down is always reported as handled.
                if(!handled)
                {
                    handled =   true;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();

                boolean pointInView = x >= 0
                        && x <= viewWidth
                        && y >= 0
                        && y <= viewHeight;

                // Inside the view the touch point moves the ripple; leaving the bounds releases it
                // as if lifted.
                if (pointInView) {
                    setTouchPoint(x, y);
                } else {
                    release();
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Release runs before the click, on both up and cancel.
                release();

                // Fires only for a release inside the view.
                if(this.clickListener != null
                        && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() <= viewWidth
                        && event.getY() >= 0 && event.getY() <= viewHeight)
                {
                    this.clickListener.onClick(view);
                }
            }
            break;
        }

        return handled;
    }

    /**
     * Start ripple animation.
     */
    private void startRipple(MotionEvent event) {
        // The touch point the center starts from; setRadius moves the center from here toward the
        // view's center.
        downX = event.getX();
        downY = event.getY();

        // The property name requires the public setRadius; the new animator replaces the one held
        // in the field.
        animator = ObjectAnimator.ofFloat(this, "radius", touchSlop, maxRadius);
        animator.setDuration(ENTER_DURATION_MS);
        animator.setInterpolator(interpolator);
        animator.addListener(enterListener);
        animator.start();
    }

    /**
     * Release ripple animation
     */
    private void release() {
        if(!exiting) {
            boolean wasPressed = pressed;
            pressed = false;

            cancelAnimation();

            // Later frames interpolate from the current center rather than the original touch
            // point.
            downX = centerX;
            downY = centerY;

            // The radius is at least 10% of maxRadius, and the exit time is proportional to the
            // growth left. E.g. max 100 and radius 40 give 300*60/100 = 180 ms. If the radius has
            // already reached maxRadius, no exit runs, only the fade of a press.
            radius = Math.max(radius, maxRadius * 0.1f);
            int time = (int) (FADE_DURATION_MS * (maxRadius - radius) / maxRadius);

            if (time > 0) {
                animator = ObjectAnimator.ofFloat(this, "radius", radius, maxRadius);
                animator.setDuration(time);
                animator.setInterpolator(interpolator);
                animator.addListener(exitListener);
                animator.start();
            }

            // The fade runs when an exit animation started or the ripple was pressed; otherwise
            // only a redraw happens.
            if (time > 0 || wasPressed) {
                fadeOut();
            }

            view.invalidate();
        }
    }

    /**
     * Fade out ripple animation
     */
    private void fadeOut() {
        // This animator is local and not stored in the field, so cancelAnimation does not stop a
        // running fade.
        ValueAnimator animator = ValueAnimator.ofInt(ALPHA_MAX, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateColors((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(ALPHA_DURATION_MS);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reusing entering keeps draw active and blocks new ripples until the fade ends.
                entering = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dirty = false;
                entering = false;
                // Restores full alpha once faded, so the next ripple starts at the resting color.
                updateColors(ALPHA_MAX);
                if(pressPending)
                {
                    if(callback != null)
                    {
                        callback.onPress();
                    }
                    pressPending    =   false;
                }

                if(releasePending)
                {
                    if(callback != null)
                    {
                        callback.onRelease();
                    }
                    releasePending  =   false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Set touch point
     */
    private void setTouchPoint(float touchX, float touchY) {
        // Clearing dirty makes the next setRadius invalidate the whole view.
        dirty = false;
        downX = touchX;
        downY = touchY;
    }

    /**
     * Cancel current animation.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Draw effect
     */
    public void draw(Canvas canvas) {
        if(pressed || entering || exiting) {
            // Once set, setRadius invalidates only the circle's bounding box instead of the whole
            // view.
            dirty = true;
            canvas.drawColor(overlayColor);

            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Update ripple radius; driven by the "radius" property animations.
     */
    public void setRadius(float value) {
        // Uses the running animator's fraction, so the center reaches the view's center only as
        // the animation ends; e.g. width 200, downX 20 and fraction 0.5 give centerX 60.
        float fraction = 0;
        if (null != animator) {
            fraction = animator.getAnimatedFraction();
        }

        radius = value;

        centerX = downX + (viewWidth / 2 - downX) * fraction;
        centerY = downY + (viewHeight / 2 - downY) * fraction;

        // Keep the ripple center within the current radius of the touch point
        float distance = (float) Math.sqrt((centerX - downX) * (centerX - downX) + (centerY - downY) * (centerY - downY)) + touchSlop;
        // Example: an offset of 40 with a touch slop of 16 gives distance 56; at radius 30 the
        // offset is scaled by 30/56 to about 21.4, so centerX becomes 41.4.
        if (distance > value) {
            centerX = downX + (centerX - downX) * value / distance;
            centerY = downY + (centerY - downY) * value / distance;
        }

        // A ViewGroup skips its own drawing by default, so the flag is cleared for the ripple to
        // appear.
        if (view instanceof ViewGroup) {
            view.setWillNotDraw(false);
        }

        if (dirty) {
            view.invalidate((int) (centerX - radius), (int) (centerY - radius), (int) (centerX + radius), (int) (centerY + radius));
        } else {
            view.invalidate();
        }
    }

    /**
     * Update colors
     *
     * @param alpha ripple alpha
     */
    public void updateColors(int alpha) {
        overlayColor = computeOverlayColor(rippleColor, alpha);
        paintColor = computePaintColor(rippleColor, alpha);

        updatePaint();
        if (view instanceof ViewGroup) {
            view.setWillNotDraw(false);
        }
        view.invalidate();
    }

    /**
     * Returns whether a press callback was already pending; either way one is queued for the end
     * of the next fade.
     */
    public boolean requestPressCallback()
    {
        boolean rv  =   pressPending;

        pressPending    =   true;
        return rv;
    }

    public boolean requestReleaseCallback()
    {
        boolean rv  =   releasePending;

        releasePending  =   true;
        return rv;
    }


    /**
     * Ending the enter animation clears entering and redraws, so the ripple stays only while
     * pressed or exiting.
     */
    private Animator.AnimatorListener enterListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            entering = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dirty = false;
            entering = false;

            view.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private Animator.AnimatorListener exitListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            exiting = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dirty = false;
            exiting = false;

            view.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    // Animator mode
    boolean entering;
    /**
     * True from the start to the end of the exit animation; keeps draw active after pressed is
     * cleared.
     */
    boolean exiting;
    /**
     * True once draw has painted.
     */
    boolean dirty;

    // Animation interpolator
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
}
