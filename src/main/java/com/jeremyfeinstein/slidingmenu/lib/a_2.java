package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

/**
 * Builds a chain of SlidingMenu.CanvasTransformer steps. Each builder call wraps the chain held in
 * a and returns it, so later calls keep growing the same chain.
 */
public class a_2 {

    /**
     * Identity interpolator, used by overloads that take none, so progress maps linearly.
     */
    private static Interpolator b = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };

    private SlidingMenu.CanvasTransformer a;

    /**
     * Seeds a with a no-op so the first wrapper always has a non-null previous.
     */
    private void a() {
        if (a == null) {
            a = new SlidingMenu.CanvasTransformer() {
                @Override
                public void transformCanvas(Canvas canvas, float targetPercentage) {

                }
            };
        }
    }

    public SlidingMenu.CanvasTransformer a(final int toX, final int fromX,
            final int toY, final int fromY,
            final int centerX, final int centerY) {
        return a(toX, fromX, toY, fromY, centerX, centerY, b);
    }

    /**
     * Arguments put to before from. previous runs first, so steps apply in call order. Int
     * arguments allow only whole scale factors; e.g. from 1 to 2 at 0.5 gives 1.5. A null
     * interpolator throws only when the chain runs.
     */
    public SlidingMenu.CanvasTransformer a(final int toX, final int fromX,
            final int toY, final int fromY,
            final int centerX, final int centerY, final Interpolator interpolator) {
        a();
        final SlidingMenu.CanvasTransformer previous = a;
        a = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float targetPercentage) {
                previous.transformCanvas(canvas, targetPercentage);
                float interpolatedRelativeTime = interpolator.getInterpolation(targetPercentage);
                float sx = fromX + (toX - fromX) * interpolatedRelativeTime;
                float sy = fromY + (toY - fromY) * interpolatedRelativeTime;
                canvas.scale(sx, sy, centerX, centerY);
            }
        };
        return a;
    }

    public SlidingMenu.CanvasTransformer a(final int toDegrees, final int fromDegrees,
            final int centerX, final int centerY) {
        return a(toDegrees, fromDegrees, centerX, centerY, b);
    }

    /**
     * Rotates from fromDegrees to toDegrees around the centre; e.g. 0 to 90 at 0.5 gives 45.
     */
    public SlidingMenu.CanvasTransformer a(final int toDegrees, final int fromDegrees,
            final int centerX, final int centerY, final Interpolator interpolator) {
        a();
        final SlidingMenu.CanvasTransformer previous = a;
        a = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float targetPercentage) {
                previous.transformCanvas(canvas, targetPercentage);
                float interpolatedRelativeTime = interpolator.getInterpolation(targetPercentage);
                float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedRelativeTime;
                canvas.rotate(degrees, centerX, centerY);
            }
        };
        return a;
    }

    public SlidingMenu.CanvasTransformer b(final int toX, final int fromX,
            final int toY, final int fromY) {
        return b(toX, fromX, toY, fromY, b);
    }

    /**
     * Moves between the two offsets; e.g. fromX -100 and toX 0 at 0.25 gives -75.
     */
    public SlidingMenu.CanvasTransformer b(final int toX, final int fromX,
            final int toY, final int fromY, final Interpolator interpolator) {
        a();
        final SlidingMenu.CanvasTransformer previous = a;
        a = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float targetPercentage) {
                previous.transformCanvas(canvas, targetPercentage);
                float interpolatedRelativeTime = interpolator.getInterpolation(targetPercentage);
                float tx = fromX + (toX - fromX) * interpolatedRelativeTime;
                float ty = fromY + (toY - fromY) * interpolatedRelativeTime;
                canvas.translate(tx, ty);
            }
        };
        return a;
    }

    /**
     * Appends nextTransformer after the chain; a null one throws only when the chain runs.
     */
    public SlidingMenu.CanvasTransformer a(SlidingMenu.CanvasTransformer nextTransformer) {
        a();
        final SlidingMenu.CanvasTransformer previous = a;
        final SlidingMenu.CanvasTransformer t = nextTransformer;
        a = new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                previous.transformCanvas(canvas, percentOpen);
                t.transformCanvas(canvas, percentOpen);
            }
        };
        return a;
    }
}
