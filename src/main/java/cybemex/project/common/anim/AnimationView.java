/*
 * One bitmap that fades in, follows a curved path across an AnimationSurfaceView, fades out and
 * then removes itself from the surface. Listeners chain three ValueAnimators: fade-in (0 to 255
 * over 200 ms), then the Bezier move over the given duration, then fade-out (255 to 0 over 200
 * ms). The end of fade-out marks the view finished. Each animator update stores the new alpha or
 * position and asks the surface for a redraw, and draw paints the current state onto the canvas
 * the surface supplies. stop() begins the chain and start() cancels it.
 */
package cybemex.project.common.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 使用 AnimationSurface 之后，绘制的 Animation View
 */
public class AnimationView implements CanvasAnim {

    private static final String TAG = "AnimationView";
    private float scale = 2;
    private Matrix matrix = new Matrix();
    /**
     * Set when fade-out ends. isRunning returns it, and draw skips once it is true.
     */
    private boolean finished;

    private int width;
    private int height;
    /**
     * Starts at 0, so nothing is drawn until the first fade-in update.
     */
    private int alpha;
    private Bitmap bitmap;

    /**
     * Static, so the last decoded bitmap is shared by instances with the same bitmapResId. A
     * different bitmapResId is decoded again.
     */
    private static Bitmap cachedBitmap;
    private static int cachedResId;

    private PointF startPoint;
    private PointF endPoint;
    private PointF currentPosition;

    private ValueAnimator moveAnimator;
    private ValueAnimator alphaInAnimator;
    private ValueAnimator alphaOutAnimator;

    private ValueAnimator pendingAnimator;

    public AnimationView(final AnimationSurfaceView surface,
                         Context context,
                         int bitmapResId,
                         int width,
                         int height,
                         PointF startPoint,
                         PointF endPoint,
                         Interpolator interpolator,
                         long duration) {

        if (cachedBitmap == null || cachedResId != bitmapResId) {
            cachedBitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
            cachedResId = bitmapResId;
        }

        this.bitmap = cachedBitmap;
        this.width = width;
        this.height = height;
        // The start point is used as the position until the first move update replaces it.
        this.currentPosition = startPoint;

        // The control points are picked once here, one from the surface's top half and one from
        // its bottom half, so each view follows its own curve.
        moveAnimator = ValueAnimator.ofObject(new AnimationSurfaceView.BezierEvaluator(surface.getUpReferencePoint(), surface.getDownReferencePoint()), startPoint, endPoint);
        moveAnimator.setDuration(duration);
        moveAnimator.setInterpolator(interpolator);

        moveAnimator.addUpdateListener(animation -> {
            currentPosition = (PointF) animation.getAnimatedValue();
            if (currentPosition != null) {
                surface.requestDraw();
            }
        });

        moveAnimator.addListener(new NextStageListener() {
            @Override
            void startNextStage() {
                // Fade-out starts only after a move that was not cancelled.
                alphaOutAnimator.start();
                surface.requestDraw();
                Log.i(TAG, "onAnimationEnd: moveAnim end");
            }
        });


        alphaInAnimator = ValueAnimator.ofInt(0, 255);
        alphaInAnimator.setInterpolator(new LinearInterpolator());
        alphaInAnimator.setDuration(200);
        alphaInAnimator.addUpdateListener(animation -> {
            alpha = (int) animation.getAnimatedValue();
            surface.requestDraw();
        });

        alphaInAnimator.addListener(new NextStageListener() {
            @Override
            void startNextStage() {
                moveAnimator.start();
                Log.i(TAG, "onAnimationEnd: alphaAnimOut end");
            }
        });


        alphaOutAnimator = ValueAnimator.ofInt(255, 0);
        alphaOutAnimator.setInterpolator(new LinearInterpolator());
        alphaOutAnimator.setDuration(200);
        alphaOutAnimator.addUpdateListener(animation -> {
            alpha = (int) animation.getAnimatedValue();
            surface.requestDraw();
        });

        // Unlike the other two stages, this listener is a plain adapter. Cancelling fade-out
        // therefore also marks the view finished and removes it from the surface.
        alphaOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finished = true;
                surface.removeAnimation(AnimationView.this);
                Log.i(TAG, "onAnimationEnd: alphaAnimIn end");
            }
        });

    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (finished) {
            return;
        }
        if (alpha <= 0) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        // Nothing is drawn without a position.
        if (currentPosition == null) {
            return;
        }
        paint.setAlpha(alpha);
        // The save count is restored afterwards, so the surface's own save/restore stays balanced.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        // Scales by 2 about (width/2, height/2), then shifts by the position plus half the size.
        // Example: with width 40 at x = 100, bitmap x 0 maps to 20 + 2 * (0 - 20) = -20, then +120
        // gives 100. The bitmap's left edge therefore lands on the position. Odd sizes are halved
        // with integer division, so 41 gives 20.
        matrix.setScale(scale, scale, width / 2, height / 2);
        matrix.postTranslate(currentPosition.x + width / 2, currentPosition.y + height / 2);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void start() {

        // Cancelling a ValueAnimator also fires its end listeners. The move and fade-in
        // listeners skip the next stage's start after a cancel.
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        if (alphaInAnimator != null && alphaInAnimator.isRunning()) {
            alphaInAnimator.cancel();
        }
        if (alphaOutAnimator != null && alphaOutAnimator.isRunning()) {
            alphaOutAnimator.cancel();
        }

        if (pendingAnimator != null && pendingAnimator.isRunning()) {
            pendingAnimator.cancel();
        }


    }

    @Override
    public void stop() {
        // Starting fade-in begins the whole chain. The surface calls this right after
        // construction.
        alphaInAnimator.start();
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isRunning() {
        return finished;
    }

    /**
     * Starts the next stage when an animator ends, but not when it ends because it was cancelled.
     */
    private abstract static class NextStageListener extends AnimatorListenerAdapter {
        private boolean cancelled;

        @Override
        public void onAnimationStart(Animator animation) {
            // Reset on each start, so an animator that was cancelled and later restarted chains to
            // the next stage again.
            cancelled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                startNextStage();
            }
        }

        abstract void startNextStage();
    }
}
