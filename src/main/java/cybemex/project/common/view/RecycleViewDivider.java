/*
 * Adds a gap after each RecyclerView item and paints a divider into it, either with a drawable or
 * as a filled rectangle. The constructors pick the thickness and what paints it. getItemOffsets
 * reserves the space, and onDraw paints into that same space beside each attached child, using the
 * same orientation test.
 */
package cybemex.project.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines between the items of a RecyclerView. With LinearLayoutManager.HORIZONTAL (0) the
 * lines run horizontally, under each item of a vertical list; with VERTICAL they stand to the
 * right of each item. The line is a 1px light grey line, a drawable, or a colour of a given
 * thickness.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private Drawable mDivider;
    /**
     * Thickness in pixels of both the reserved gap and the painted divider.
     */
    private int mDividerHeight = 1;
    /**
     * Stays null in the drawable constructor, so onDraw then draws only through mDivider.
     */
    private Paint mPaint;

    public RecycleViewDivider(Context context, int orientation) {
        mOrientation = orientation;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFE5E5E5);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableId);
        if (mDivider != null) {
            // The thickness is taken along the axis the line crosses: height for lines under
            // items, width for lines beside them. A drawable reporting 0 or -1 for that size, as
            // one without an intrinsic size does, falls back to 1px.
            int size = orientation == LinearLayoutManager.HORIZONTAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
            mDividerHeight = size > 0 ? size : 1;
        }
    }

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Every item, the last one included, gets the gap, so a divider also follows the final
            // item.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the currently attached children are walked, so dividers are painted just for the
        // items on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left;
            int top;
            int right;
            int bottom;
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                // Starting at the child's bottom plus its bottom margin places the line in the
                // offset reserved by getItemOffsets rather than over the margin.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + mDividerHeight;
            } else {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                left = child.getRight() + params.rightMargin;
                right = left + mDividerHeight;
            }
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            } else if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
