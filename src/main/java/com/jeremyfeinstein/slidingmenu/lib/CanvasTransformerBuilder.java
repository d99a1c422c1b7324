/*
 * Composes canvas transforms for a sliding menu into one chain whose steps scale, rotate,
 * translate or delegate to another transformer, each driven by one open fraction. Each builder
 * call wraps the current chain, so when the chain is drawn the earlier steps run first and the new
 * step then alters the same canvas. The canvas operations therefore apply in the order the builder
 * calls were made. Only the value from the last call holds every step, while earlier return values
 * stay as shorter chains.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

/**
 * Builds a chain of SlidingMenu.CanvasTransformer steps. Each builder call wraps the chain held in
 * transformer and returns it, so later calls keep growing the same chain.
 */
public class CanvasTransformerBuilder {

    /**
     * Identity curve that returns its input, so 0.3 yields 0.3 and the overloads without an
     * interpolator move linearly. It is static and keeps no state, so one instance serves every
     * builder.
     */
    private static Interpolator lin = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };

    /**
     * Head of the chain, null until the first step is added; every call replaces it, and each new
     * wrapper keeps the old head as its previous.
     */
    private SlidingMenu.CanvasTransformer transformer;

    /**
     * Seeds transformer with a no-op so the first wrapper always has a non-null previous.
     */
    private void initTransformer() {
        if (transformer == null) {
            transformer = new SlidingMenu.CanvasTransformer() {
                @Override
                public void transformCanvas(Canvas canvas, float targetPercentage) {

                }
            };
        }
    }

    public SlidingMenu.CanvasTransformer zoom(final int toX, final int fromX,
            final int toY, final int fromY,
            final int centerX, final int centerY) {
        return zoom(toX, fromX, toY, fromY, centerX, centerY, lin);
    }

    public SlidingMenu.CanvasTransformer zoom(final int toX, final int fromX,
            final int toY, final int fromY,
            final int centerX, final int centerY, final Interpolator interpolator) {
        initTransformer();
        // Captured before transformer is replaced, so the new wrapper calls the old chain rather
        // than itself.
        final SlidingMenu.CanvasTransformer previous = transformer;
        transformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float targetPercentage) {
                previous.transformCanvas(canvas, targetPercentage);
                float interpolatedRelativeTime = interpolator.getInterpolation(targetPercentage);
                // Linear mix from the from end to the to end: fromX 1 and toX 2 at an interpolated
                // 0.5 give 1 + (2 - 1) * 0.5 = 1.5, since the int difference is widened to float
                // by the multiply.
                float sx = fromX + (toX - fromX) * interpolatedRelativeTime;
                float sy = fromY + (toY - fromY) * interpolatedRelativeTime;
                canvas.scale(sx, sy, centerX, centerY);
            }
        };
        return transformer;
    }

    public SlidingMenu.CanvasTransformer rotate(final int toDegrees, final int fromDegrees,
            final int centerX, final int centerY) {
        return rotate(toDegrees, fromDegrees, centerX, centerY, lin);
    }

    public SlidingMenu.CanvasTransformer rotate(final int toDegrees, final int fromDegrees,
            final int centerX, final int centerY, final Interpolator interpolator) {
        initTransformer();
        final SlidingMenu.CanvasTransformer previous = transformer;
        transformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float targetPercentage) {
                previous.transformCanvas(canvas, targetPercentage);
                float interpolatedRelativeTime = interpolator.getInterpolation(targetPercentage);
                // fromDegrees 0 and toDegrees 90 at 0.25 give 22.5 degrees, turned about the fixed
                // pivot centerX, centerY.
                float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedRelativeTime;
                canvas.rotate(degrees, centerX, centerY);
            }
        };
        return transformer;
    }

    public SlidingMenu.CanvasTransformer translate(final int toX, final int fromX,
            final int toY, final int fromY) {
        return translate(toX, fromX, toY, fromY, lin);
    }

    public SlidingMenu.CanvasTransformer translate(final int toX, final int fromX,
            final int toY, final int fromY, final Interpolator interpolator) {
        initTransformer();
        final SlidingMenu.CanvasTransformer previous = transformer;
        transformer = new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float targetPercentage) {
                previous.transformCanvas(canvas, targetPercentage);
                float interpolatedRelativeTime = interpolator.getInterpolation(targetPercentage);
                // Offsets are worked out fresh on each draw: fromX -100 and toX 0 at 0.5 give tx
                // -50, applied on top of whatever the earlier steps did to the canvas.
                float tx = fromX + (toX - fromX) * interpolatedRelativeTime;
                float ty = fromY + (toY - fromY) * interpolatedRelativeTime;
                canvas.translate(tx, ty);
            }
        };
        return transformer;
    }

    public SlidingMenu.CanvasTransformer concatTransformer(SlidingMenu.CanvasTransformer nextTransformer) {
        initTransformer();
        final SlidingMenu.CanvasTransformer previous = transformer;
        transformer = new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                previous.transformCanvas(canvas, percentOpen);
                // Runs after the existing chain with the same fraction and is called directly, so
                // nextTransformer must be non-null whenever the chain is drawn.
                nextTransformer.transformCanvas(canvas, percentOpen);
            }
        };
        return transformer;
    }
}
