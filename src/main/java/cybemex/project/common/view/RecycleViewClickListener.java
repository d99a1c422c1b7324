package cybemex.project.common.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that turns a tap anywhere on a list view (items or the space between them)
 * into one click for the whole list. Scrolling is left to the list, since touches are never
 * consumed.
 */
public class RecycleViewClickListener implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;
    private View.OnClickListener mOnClickListener;
    private View mTouchedView;

    public RecycleViewClickListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mTouchedView);
                }
                return true;
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mTouchedView = v;
        mGestureDetector.onTouchEvent(event);
        return false;
    }
}
