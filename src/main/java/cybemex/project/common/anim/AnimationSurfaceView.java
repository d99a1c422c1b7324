/*
 * Draws many small bitmap animations on a transparent SurfaceView layered above the window, off
 * the main thread. Two AnimationThread loopers split the work. The action thread creates
 * AnimationView instances, whose ValueAnimators run there, and the draw thread redraws the whole
 * surface each time one of them calls requestDraw. The shared queue of live views is a
 * ConcurrentLinkedQueue, so the draw thread can iterate it while the action thread adds and
 * removes. Both threads run only between surfaceCreated and surfaceDestroyed, and work posted
 * outside that window is dropped.
 */
package cybemex.project.common.anim;

import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "AnimationSurfaceView";

    private Context context;

    private Paint paint;
    private SurfaceHolder holder;
    private Canvas canvas;

    private Interpolator[] interpolators;
    private ConcurrentLinkedQueue<AnimationView> animations;

    private AnimationThread drawThread; //绘制线程
    private AnimationThread actionThread; //动作线程

    private Random random = new Random();

    public AnimationSurfaceView(Context context) {
        this(context, null);
    }

    public AnimationSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps the surface above the window and translucent, so only the drawn bitmaps are
        // visible.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.context = context;
        this.holder = getHolder();
        this.holder.addCallback(this);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.interpolators = new Interpolator[4];
        interpolators[0] = new LinearInterpolator();
        interpolators[1] = new AccelerateInterpolator();
        interpolators[2] = new DecelerateInterpolator();
        interpolators[3] = new AccelerateDecelerateInterpolator();

        animations = new ConcurrentLinkedQueue<>();

        drawThread = new AnimationThread("DrawThread");
        actionThread = new AnimationThread("ActionThread");
        initialize();
    }

    /**
     * Returning false leaves every touch unconsumed by this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void initialize() {

    }

    /**
     * Posted to the action thread after 5 ms, so the AnimationView and its ValueAnimators are
     * created on a thread with a Looper. The view's stop call begins its fade-in stage. With the
     * fixed 3000 ms move plus two 200 ms fades, each animation lasts about 3.4 s. Nothing happens
     * before the surface is created, because the handler is null until then.
     */
    public void addAnimation(Context context, int resId, int width, int height, PointF s, PointF e) {

        actionThread.postDelayed(() -> {

            AnimationView view = new AnimationView(this,
                    context, resId, width, height,
                    s, e, getRandomInterpolator(),
                    3000);
            view.stop();
            animations.add(view);
        }, 5);

    }

    /**
     * Runs on the draw thread. The surface is cleared to transparent each frame, and every view
     * whose isRunning() returns false, meaning not yet finished, is drawn. Any single view's
     * update therefore redraws all views.
     */
    public void drawInternal() {

        long handlerStart = System.currentTimeMillis();

        try {
            // If lockCanvas returns null, the next line throws. The catch logs it, and finally
            // skips the unlock because canvas is null.
            canvas = holder.lockCanvas();
            int sc = canvas.getSaveCount();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            boolean flag = false;
            for (AnimationView animationView : animations) {
                if (!animationView.isRunning()) {
                    animationView.draw(canvas, paint);
                    flag = true;
                }
            }
            if (flag) {
                Log.i(TAG, "drawInternal: " + (System.currentTimeMillis() - handlerStart));
            }
            canvas.restoreToCount(sc);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Removal goes through the action thread, the same thread that adds views, so adds and removes
     * happen in the order they were posted.
     */
    public void removeAnimation(AnimationView animationView) {
        actionThread.post(() -> animations.remove(animationView));
    }

    /**
     * Each call queues one full redraw. Views that update at the same time each queue their own.
     */
    public void requestDraw() {
        drawThread.post(this::drawInternal);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starting is a no-op for a thread that is already running. After stopThreads, a new
        // surface creates fresh threads.
        drawThread.startThread();
        actionThread.startThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void stopThreads() {
        drawThread.stopThread();
        actionThread.stopThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping discards queued draws and additions, so they do not run after the surface is
        // gone.
        stopThreads();
    }

    private Interpolator getRandomInterpolator() {
        return interpolators[random.nextInt(interpolators.length)];
    }

    /**
     * The reference points come from the view's current size. Before layout, width and height are
     * 0, so the points are (0, 0).
     */
    public PointF getUpReferencePoint() {
        return randomUpPoint(new PointF(getWidth(), getHeight()));
    }

    public PointF getDownReferencePoint() {
        return randomDownPoint(new PointF(getWidth(), getHeight()));
    }

    /**
     * x is uniform over [0, width) and y covers the top half. With a height of 1000, y falls in
     * [0, 500).
     */
    public PointF randomUpPoint(PointF end) {
        PointF p = new PointF();
        p.x = random.nextFloat() * end.x;
        p.y = (end.y / 2) * random.nextFloat();
        return p;
    }

    /**
     * Same as the up point but in the bottom half. With a height of 1000, y falls in [500, 1000).
     */
    public PointF randomDownPoint(PointF end) {
        PointF p = new PointF();
        p.x = random.nextFloat() * end.x;
        p.y = (end.y / 2) + (end.y / 2) * random.nextFloat();
        return p;
    }

    /**
     * Cubic Bezier from the animator's start value to its end value, bent by two control points
     * fixed at construction.
     */
    public static class BezierEvaluator implements TypeEvaluator {

        private PointF mStartControlPoint;
        private PointF mEndControlPoint;

        public BezierEvaluator(PointF mStartControlPoint, PointF mEndControlPoint) {
            this.mStartControlPoint = mStartControlPoint;
            this.mEndControlPoint = mEndControlPoint;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        /**
         * The nested form expands to (1-t)^3 p1 + 3t(1-t)^2 c1 + 3t^2(1-t) c2 + t^3 p2. At t = 0.5
         * the weights are 0.125, 0.375, 0.375 and 0.125. t = 0 gives p1 and t = 1 gives p2.
         */
        public PointF interpolate(float t, PointF p1, PointF p2) {
            float oneMinusT = 1 - t;
            PointF point = new PointF();
            point.x = oneMinusT * (oneMinusT * (oneMinusT * p1.x + 3 * t * mStartControlPoint.x) +
                    3 * t * t * mEndControlPoint.x) + t * t * t * p2.x;
            point.y = oneMinusT * (oneMinusT * (oneMinusT * p1.y + 3 * t * mStartControlPoint.y) +
                    3 * t * mEndControlPoint.y * t) + t * t * t * p2.y;
            return point;
        }
    }

}
