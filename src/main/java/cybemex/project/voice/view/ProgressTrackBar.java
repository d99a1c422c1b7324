/*
 * Draws a circular countdown ring: a full circle in one color, with an arc in a second color whose
 * sweep grows with the progress. startTask resets the state and builds a Handler that raises
 * currentProgress by one every speed milliseconds and redraws. That handler hides the view once
 * the value passes maxProgress. stopTask notifies the optional listener and drops pending
 * messages. It runs from reset, at the end of the count and on detach, so the listener can be
 * called more than once per run.
 */
package cybemex.project.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.garteria.view.ScreenUtils;

public class ProgressTrackBar extends View {

    private static final String TAG = "ProgressTrackBar";
    private Paint mPaint;
    private Handler taskHandler;
    private OnProgressFinished onProgressFinished;

    private float startAngle = 0;
    private int firstLayerColor = Color.WHITE;
    private int secondLayerColor = Color.parseColor("#fd14a8");

    private float maxProgress = 20;
    private float currentProgress = 0;
    private int speed = 1000;
    /**
     * The stroke width and the inset used in onDraw both come from this value. setProgressWidth
     * updates both.
     */
    private int progressWidth = ScreenUtils.dpToPx(2);

    public ProgressTrackBar(Context context) {
        super(context);
        init();
    }

    public ProgressTrackBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressTrackBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(progressWidth);
    }

    public void setFirstLayerColor(int firstLayerColor) {
        this.firstLayerColor = firstLayerColor;
    }


    public void setSecondLayerColor(int secondLayerColor) {
        this.secondLayerColor = secondLayerColor;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setProgressWidth(int progressWidth) {
        this.progressWidth = progressWidth;
        mPaint.setStrokeWidth(progressWidth);
    }

    @SuppressLint("HandlerLeak")
    private void initTask() {
        // The no-argument Handler binds to the calling thread's Looper, so startTask must run on a
        // thread that has one, normally the UI thread.
        taskHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With maxProgress 20, speed 1000 and a start of 0, ticks raise the value to 21
                // about once a second. The next tick finds 21 > 20, so it stops and hides the
                // view.
                if (currentProgress <= maxProgress) {
                    currentProgress++;
                    ProgressTrackBar.this.postInvalidate();
                    taskHandler.sendEmptyMessageDelayed(0, speed);
                } else {
                    stopTask();
                    ProgressTrackBar.this.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // center is half the smaller side, and the circle is centered at (center, center). A
        // 100×80 view gives center 40, so the ring sits in the left 80×80 square. The radius is
        // reduced by progressWidth to keep the stroke inside that square.
        int center = Math.min(getWidth() >> 1, getHeight() >> 1);
        int radius = center - progressWidth;
        RectF rectF = new RectF(center - radius, center - radius, center + radius, center + radius);
        mPaint.setColor(firstLayerColor);
        canvas.drawCircle(center, center, radius, mPaint);
        mPaint.setColor(secondLayerColor);
        // The sweep is the fraction done times 360, measured from startAngle: 5 of 20 gives 90
        // degrees.
        float drawSweep = (currentProgress / maxProgress) * 360;
        canvas.drawArc(rectF, startAngle, drawSweep, false, mPaint);
    }


    public void startTask(int currentProgress) {
        reset();
        this.currentProgress = currentProgress;
        initTask();
        taskHandler.sendEmptyMessage(0);
    }

    public void startTask(int currentProgress, OnProgressFinished onProgressFinished) {
        // The listener is stored after reset, so reset notifies only the previously stored
        // listener.
        reset();
        this.onProgressFinished = onProgressFinished;
        this.currentProgress = currentProgress;
        initTask();
        taskHandler.sendEmptyMessage(0);
    }

    public void stopTask() {
        if (onProgressFinished != null) {
            onProgressFinished.onFinished();
        }

        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
        }
    }

    private void reset() {
        stopTask();
        startAngle = 0;
        currentProgress = 0;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTask();
    }

    public interface OnProgressFinished {
        void onFinished();
    }
}
