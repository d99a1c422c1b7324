/*
 * Gives an image view a press effect. On touch down it shrinks the image about its centre in small
 * matrix steps; on release it grows the image back step by step and only then calls the stored
 * click listener. The steps run as a chain of messages on scaleHandler, each step posting the
 * next. scaleCount is shared between touch handling and the handler and tracks how many steps
 * remain. Cancelling the touch restores the scale at once, and destroy or detaching from the
 * window drops pending steps.
 */
package cybemex.project.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.lifecycle.Destroyable;

public class MetroStyleImageView extends AppCompatImageView implements Destroyable{
    private final static int SCALE_REDUCE = 10001;
    private final static int SCALE_ADD = 10002;
    private int mWidth;
    private int mHeight;
    private int mCenterWidth;
    private int mCenterHeight;

    /**
     * Overall shrink across four steps. Each step scales by its fourth root, about 0.946, so five
     * steps give about 0.757 in total.
     */
    private float baseValue = 0.8f;
    /**
     * Number of steps in a full shrink or grow, and the value that scaleCount counts up to.
     */
    private int maxScaleCount = 5;
    private int scaleCount = 0;
    private float scale = baseValue;

    private View.OnClickListener onClickListener;
    // Shrinks or grows the image step by step; once grown back, the click is delivered
    @SuppressLint("HandlerLeak")
    private Handler scaleHandler = new Handler() {
        Matrix matrix = new Matrix();

        @Override
        public void handleMessage(Message msg) {
            // Starts from the current image matrix, so each step multiplies onto whatever the
            // earlier steps left.
            matrix.set(getImageMatrix());
            switch (msg.what) {
                case SCALE_REDUCE:
                    if (scaleCount < maxScaleCount) {
                        scale = (float) Math.sqrt(Math.sqrt(baseValue));
                        doScale(matrix, scale);
                        scaleCount++;
                        scaleHandler.sendEmptyMessage(SCALE_REDUCE);
                    }
                    break;
                case SCALE_ADD:
                    // After a release, scaleCount holds the maximum minus the shrink steps already
                    // done, so the remaining grow steps match those shrink steps. The click fires
                    // on the message that arrives once the count reaches the maximum.
                    if (scaleCount < maxScaleCount) {
                        scale = (float) Math.sqrt(Math.sqrt(1 / baseValue));
                        doScale(matrix, scale);
                        scaleCount++;
                        scaleHandler.sendEmptyMessage(SCALE_ADD);
                    } else {
                        if (onClickListener != null) {
                            onClickListener.onClick(MetroStyleImageView.this);
                        }
                    }
                    break;
            }
        }
    };

    public MetroStyleImageView(Context context) {
        this(context, null);
    }

    public MetroStyleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetroStyleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleCount = 0;
                scale = baseValue;
                scaleHandler.removeMessages(SCALE_ADD);
                scaleHandler.sendEmptyMessage(SCALE_REDUCE);
                break;
            case MotionEvent.ACTION_UP:
                // Released after 2 of 5 shrink steps, scaleCount becomes 3, so 2 grow steps run
                // and then the click follows. Released after all 5, it becomes 0 and 5 grow steps
                // run.
                scaleCount = (maxScaleCount - scaleCount);
                scale = baseValue;
                scaleHandler.removeMessages(SCALE_REDUCE);
                scaleHandler.sendEmptyMessage(SCALE_ADD);
                break;
            case MotionEvent.ACTION_CANCEL: {
                // Undo the shrink steps already done at once, without delivering a click.
                scaleHandler.removeMessages(SCALE_REDUCE);
                Matrix restore = new Matrix(getImageMatrix());
                // Scaling by (1/0.8) to the power count/4 cancels count shrink steps; for 2 steps
                // that is about 1.118. Setting the count to the maximum marks all steps as done.
                doScale(restore, (float) Math.pow(1 / baseValue, scaleCount / 4.0));
                scaleCount = maxScaleCount;
                break;
            }

        }

        // Every event is consumed and the superclass is not called, so the view keeps the whole
        // gesture and clicks come only from the scale handler.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The centre is half the size inside the padding and is the pivot for every scale
            // step. It is recomputed only when the layout bounds change.
            mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            mCenterWidth = (mWidth >> 1);
            mCenterHeight = (mHeight >> 1);
            ((BitmapDrawable) getDrawable()).setAntiAlias(true);
        }
    }

    /**
     * postScale applies the factor around the stored centre, after the matrix's existing
     * transform.
     */
    private synchronized void doScale(Matrix matrix, float scale) {
        matrix.postScale(scale, scale, mCenterWidth, mCenterHeight);
        setImageMatrix(matrix);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
        onClickListener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending scale steps so the chain stops posting to a view that is no longer in a
        // window.
        scaleHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        // Stops any pending shrink or grow steps, and any click they would deliver, for owners
        // that end the view through Destroyable.
        scaleHandler.removeCallbacksAndMessages(null);
    }
}
