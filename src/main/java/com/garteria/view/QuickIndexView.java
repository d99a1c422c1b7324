/*
 * Draws a vertical column of index strings centred in the view and turns touches into index
 * selections. onDraw lays out rows of itemHeight from a top offset, and onTouchEvent reuses that
 * offset to map a finger position to a row, so touch mapping depends on a prior draw. The listener
 * hears each newly entered row, clamped to the list, and a release on up or cancel.
 */
package com.garteria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import cn.sytarex.resources.R;

public class QuickIndexView extends View {

    public interface OnIndexChangedListener {
        public void onIndexChanged(String index);

        public void onTouchReleased();

    }

    private OnIndexChangedListener listener;

    /**
     * Replaced wholesale by setIndexArr, so draw and touch each read one local snapshot.
     */
    private volatile ArrayList<String> indexes = new ArrayList<>();

    private float viewWidth;
    private float itemHeight;
    private Paint paint;
    private int topOffset;

    // Colors and text sizes
    private int textColor = getResources().getColor(R.color.quick_index);
    private int textSize = ScreenUtils.dpToPx(14.0F);
    private int textColorTouch = 0xFFCCCCCC;
    private int textSizeTouch = ScreenUtils.dpToPx(14.0F);


    /**
     * Row under the finger, unclamped; -1 when nothing is touched.
     */
    private int touchIndex = -1;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColorTouch(int textColorTouch) {
        this.textColorTouch = textColorTouch;
    }

    public void setTextSizeTouch(int textSizeTouch) {
        this.textSizeTouch = textSizeTouch;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public QuickIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Zero means unset, so the dimension resource is used unless setItemHeight gave a value.
        itemHeight = itemHeight!=0?itemHeight:getResources().getDimension(R.dimen.quick_index_view_item_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<String> indexes = this.indexes;

        // The cast binds to itemHeight only, so 20.5 with ten items gives 200.
        int displayHeight = (int) itemHeight * indexes.size();
        int maxHeight = getMeasuredHeight();
        // Centres the column: a view 600 tall with 400 of rows gives 100; a taller list is pinned
        // to 0.
        topOffset = (maxHeight - displayHeight) / 2;

        if (topOffset > 0) {
            topOffset = topOffset;
        } else {
            topOffset = 0;
        }

        for (int x = 0; x < indexes.size(); x++) {

            String index = indexes.get(x);

            if (x == touchIndex) {
                paint.setColor(textColorTouch);
                paint.setTextSize(textSizeTouch);
            } else {
                paint.setColor(textColor);
                paint.setTextSize(textSize);
            }
            Rect bounds = new Rect();
            paint.getTextBounds(index, 0, index.length(), bounds);
            int textBoundsWidth = bounds.width();
            int textBoundsHeight = bounds.height();
            float startX = viewWidth / 2 - textBoundsWidth / 2;
            float startY = topOffset + itemHeight / 2;
            // The baseline sits at row x's middle plus half the text height, roughly centring the
            // glyphs vertically.
            canvas.drawText(index, startX, startY + textBoundsHeight / 2 + x * itemHeight, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        ArrayList<String> indexes = this.indexes;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With topOffset 100 and itemHeight 20, a touch at y 150 maps to row 2.
                int newIndex = (int) ((y - topOffset) / itemHeight);
                if (touchIndex != newIndex) {
                    touchIndex = newIndex;
                    invalidate();
                    if (listener != null && indexes.size() > 0) {
                        int fixedIndex = newIndex;
                        // Rows past either end report the last or first string, so dragging beyond
                        // the column can repeat one string.
                        if (newIndex >= indexes.size() - 1) {
                            fixedIndex = indexes.size() - 1;
                        } else if (newIndex <= 0) {
                            fixedIndex = 0;
                        }
                        listener.onIndexChanged(indexes.get(fixedIndex));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchReleased();
                }
        }
        // Consuming every event keeps move and up events coming to this view.
        return true;
    }

    public void setIndexArr(ArrayList<String> strings) {
        // Copies the list so later changes by the caller are not seen; postInvalidate allows calls
        // off the UI thread.
        indexes = new ArrayList<>(strings);
        postInvalidate();
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }


    public float getTotalHeight() {
        // Uses itemHeight as it stands, which is zero until measured or set.
        return this.indexes.size() * this.itemHeight;
    }
}
