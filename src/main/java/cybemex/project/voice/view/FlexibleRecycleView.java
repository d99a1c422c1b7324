/*
 * Wraps a RecyclerView so that touch, scroll and resize events become calls on one optional
 * observer. An inner scroll listener is added in the constructor and removed by release; it
 * reports scroll state changes and reaching the bottom. onTouchEvent reports a press and its
 * release, and onSizeChanged reports a height change larger than mChangeSize as the keyboard
 * showing or hiding. Each call is skipped while no observer is set.
 */
package cybemex.project.voice.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class FlexibleRecycleView extends RecyclerView {
    /**
     * Height change, in pixels, that must be exceeded before a resize counts as the keyboard
     * showing or hiding.
     */
    private int mChangeSize = 200;
    private FlexibleRecycleViewObserver mObserver;
    private OnScrollListener mInnerListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (mObserver != null) {
                        mObserver.onScrollStopped();
                    }
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (mObserver != null) {
                        mObserver.onScrolled();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (isSlideToBottom() && mObserver != null) {
                mObserver.onSlideToBottom();
            }
        }
    };

    public FlexibleRecycleView(Context context) {
        this(context, null);
    }

    public FlexibleRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(mInnerListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mObserver != null) {
                    mObserver.onTouched();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mObserver != null) {
                    mObserver.onEndTouch();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A large height change is taken as the soft keyboard showing or hiding
        if (oldw != 0 && oldh != 0) {
            Log.i("PrivateRoom", "onSizeChanged: w=" + w + ", h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
            if (oldw != 0 && h - oldh < -mChangeSize) {
                Log.i("PrivateRoom", "onSizeChanged: keyboard show");
                if (mObserver != null) {
                    mObserver.onKeyBoardShow();
                }
            }
            if (oldw != 0 && h - oldh > mChangeSize) {
                Log.i("PrivateRoom", "onSizeChanged: keyboard dismiss");
                if (mObserver != null) {
                    mObserver.onKeyBoardDismiss();
                }
            }
        }
    }

    public void setObserver(FlexibleRecycleViewObserver observer) {
        mObserver = observer;
    }

    public void moveTo(int position) {
        scrollToPosition(position);
    }

    /**
     * Detaches the listener added in the constructor. After this call, scroll and bottom events
     * stop, but touch and resize events still reach the observer.
     */
    public void release() {
        removeOnScrollListener(mInnerListener);
    }


    /**
     * True when the visible extent plus the scroll offset reaches the total range. For example,
     * 1000 + 2000 >= 3000 counts as the bottom.
     */
    public boolean isSlideToBottom() {
        if (computeVerticalScrollExtent() + computeVerticalScrollOffset() >= computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }


    public interface FlexibleRecycleViewObserver {
        void onKeyBoardShow();

        void onKeyBoardDismiss();

        void onTouched();

        void onScrolled();

        void onEndTouch();

        void onSlideToBottom();

        void onScrollStopped();
    }
}
