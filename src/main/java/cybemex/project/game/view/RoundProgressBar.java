package cybemex.project.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garteria.view.ScreenUtils;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, drawn over a faint
 * full ring. Used around a seat while its owner speaks and around the like button.
 */
public class RoundProgressBar extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mMax = 100;
    private int mProgress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float width = ScreenUtils.dpToPx(2.0F);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(width);
        mBackPaint.setColor(Color.parseColor("#33ffffff"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(width);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#ffd800"));
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * A max below 1 is taken as 1. Progress above the new max is cut to it.
     */
    public synchronized void setMax(int max) {
        mMax = max < 1 ? 1 : max;
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Kept within 0..max.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        mProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mProgressPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(mOval, 0, 360, false, mBackPaint);
        canvas.drawArc(mOval, -90, 360.0F * mProgress / mMax, false, mProgressPaint);
    }
}
