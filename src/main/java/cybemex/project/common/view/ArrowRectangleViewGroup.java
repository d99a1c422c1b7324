/*
 * Lays out its children in one column inside a rounded rectangle and paints a triangular arrow at
 * one of eight edge positions, with an optional outline. onMeasure adds room for the arrow and
 * corners to the stacked child size. onLayout shifts the children away from the arrow side.
 * dispatchDraw paints the rectangle, the arrow and any outline, then draws the children on top.
 * Direction, arrow size, offset, radius and colors come from XML attributes in the constructor or
 * from setters, and all three passes read these same fields.
 */
package cybemex.project.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.R;

/**
 * 带箭头的矩形控件
 */

public class ArrowRectangleViewGroup extends ViewGroup {
    /**
     * Length in pixels of the arrow's base along the rectangle edge. The 40, 20 and 18 defaults
     * are raw pixels unless XML attributes replace them.
     */
    private int mArrowWidth = 40;//箭头显示宽度
    /**
     * Distance in pixels from the base to the tip; the rectangle also leaves a strip of this size
     * free on the arrow side.
     */
    private int mArrowHeight = 20;//箭头显示高度
    /**
     * Corner radius. onMeasure adds the full radius to the size, and onLayout insets children by
     * half of it.
     */
    private int mRadius = 18;//矩形圆角半径
    /**
     * Fill for both the rectangle and the arrow, and the color used to paint over the outline
     * under the arrow's base.
     */
    private int mBackgroundColor = 0xFFFFFFFF;//背景色（默认白色）

    /**
     * 箭头偏移量，从箭头所在一侧的边缘算起
     */
    private int mArrowOffset = 0;

    /**
     * 箭头方向
     */
    private int mArrowDirection = 1;//默认从上往右

    /**
     * The stroke settings are read only in dispatchDraw. strokeWidth insets the rectangle by half
     * its value even when needStroke is false.
     */
    private boolean needStroke = false;//是否需要描边

    private int strokeWidth = 0;//描边粗细 线粗

    private int strokeColor = 0xFFFFFFFF;//描边颜色（默认白色）

    /**
     * Values for mArrowDirection: the first word is the edge carrying the arrow, the second is the
     * end its offset is counted from. Any other value gives no background, no arrow and no child
     * layout.
     */
    public static final int ARROW_TOP_RIGHT = 1;
    public static final int ARROW_TOP_LEFT = 2;
    public static final int ARROW_LEFT_TOP = 3;
    public static final int ARROW_LEFT_BOTTOM = 4;
    public static final int ARROW_RIGHT_TOP = 5;
    public static final int ARROW_RIGHT_BOTTOM = 6;
    public static final int ARROW_BOTTOM_RIGHT = 7;
    public static final int ARROW_BOTTOM_LEFT = 8;

    /**
     * 设置背景是否需要描边
     */
    public void setNeedStroke(boolean needStroke) {
        // None of the stroke setters invalidate, so their values show on the next redraw.
        this.needStroke = needStroke;
    }

    /**
     * 设置箭头高度
     */
    public void setArrowHeight(int mArrowHeight) {
        // Only redraws. onMeasure also uses this height, so the measured size follows on the next
        // layout pass.
        this.mArrowHeight = mArrowHeight;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public ArrowRectangleViewGroup(Context context) {
        this(context, null);
    }

    public ArrowRectangleViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowRectangleViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArrowRectangleViewGroup, defStyleAttr, 0);
        // Only attributes present in the XML are visited, so missing ones keep the field defaults.
        // Dimension values arrive already converted to pixels.
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ArrowRectangleViewGroup_arrow_width) {
                mArrowWidth = a.getDimensionPixelSize(attr, mArrowWidth);//dp转化为px
            } else if (attr == R.styleable.ArrowRectangleViewGroup_arrow_height) {
                mArrowHeight = a.getDimensionPixelSize(attr, mArrowHeight);//dp转化为px
            } else if (attr == R.styleable.ArrowRectangleViewGroup_rectangle_radius) {
                mRadius = a.getDimensionPixelSize(attr, mRadius);//dp转化为px
            } else if (attr == R.styleable.ArrowRectangleViewGroup_background_color) {
                mBackgroundColor = a.getColor(attr, mBackgroundColor);
            } else if (attr == R.styleable.ArrowRectangleViewGroup_arrow_offset) {
                mArrowOffset = a.getDimensionPixelSize(attr, mArrowOffset);//dp转化为px
            } else if (attr == R.styleable.ArrowRectangleViewGroup_arrow_direction) {
                mArrowDirection = a.getInt(attr, mArrowDirection);
            }
        }
        a.recycle();
    }

    /**
     * Replaces View's background handling: the color is only stored for dispatchDraw, and
     * postInvalidate allows calling from any thread.
     */
    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        postInvalidate();
    }

    /**
     * 设置箭头方向
     */
    public void setArrowDirection(int arrowDirection) {
        this.mArrowDirection = arrowDirection;
        // Requests layout because the direction changes both the measured size and where children
        // go.
        requestLayout();
    }

    /**
     * 设置偏移量
     */
    public void setArrowOffset(int offset) {
        mArrowOffset = offset;
        requestLayout();
        invalidate();
    }

    /**
     * Measures each non-gone child against the parent's specs. Width is the widest child plus side
     * margins, and height is the sum of child heights plus top and bottom margins. Arrow and
     * corner room is then added and padding wrapped around, without clamping to the specs.
     * Example: one 100x100 child, arrow height 20, radius 18. A top arrow gives 100 wide by 138
     * high; a left arrow gives 138 wide by 118 high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getChildCount();
        int mWidth = 0;
        int mHeight = 0;
        for (int i = 0; i < size; i++) {
            View child = getChildAt(i);
            // The cast relies on generateLayoutParams below returning MarginLayoutParams.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                mWidth = Math.max(mWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                mHeight += child.getMeasuredHeight() + lp.topMargin;
                mHeight += lp.bottomMargin;
            }
        }
        switch (mArrowDirection) {
            case ARROW_TOP_RIGHT:
            case ARROW_TOP_LEFT:
            case ARROW_BOTTOM_RIGHT:
            case ARROW_BOTTOM_LEFT:
                mHeight += mArrowHeight + mRadius;
                break;
            case ARROW_LEFT_TOP:
            case ARROW_LEFT_BOTTOM:
            case ARROW_RIGHT_TOP:
            case ARROW_RIGHT_BOTTOM:
                mWidth += mArrowHeight + mRadius;
                mHeight += mRadius;
                break;
            default:
                break;
        }
        setMeasuredDimension(getPaddingLeft() + mWidth + getPaddingRight(), getPaddingTop() + mHeight + getPaddingBottom());
    }

    /**
     * Stacks children from a starting offset. Each child is placed at its index times its own
     * measured height, so rows line up only when children share one height. Children span the full
     * width except on the side the arrow takes, and margins and padding are not applied here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getChildCount();
        switch (mArrowDirection) {
            case ARROW_TOP_RIGHT:
            case ARROW_TOP_LEFT: {
                // Skips the arrow strip plus half the radius: with arrow height 20 and radius 18,
                // the first child starts at y 29.
                int top = mArrowHeight + mRadius / 2;
                for (int i = 0; i < size; i++) {
                    View child = getChildAt(i);
                    child.layout(0, top + child.getMeasuredHeight() * i, r - l, top + child.getMeasuredHeight() * i + child.getMeasuredHeight());
                }
            }
            break;
            case ARROW_LEFT_TOP:
            case ARROW_LEFT_BOTTOM: {
                int top = mRadius / 2;
                // The same 29-pixel inset as the top case, moved to the left side.
                int left = mArrowHeight + mRadius / 2;
                for (int i = 0; i < size; i++) {
                    View child = getChildAt(i);
                    child.layout(left, top + child.getMeasuredHeight() * i, r - l, top + child.getMeasuredHeight() * i + child.getMeasuredHeight());
                }
            }
            break;
            case ARROW_RIGHT_BOTTOM:
            case ARROW_RIGHT_TOP: {
                int top = mRadius / 2;
                // The right edge is pulled in by the arrow height plus half the radius.
                int right = mArrowHeight + mRadius / 2;
                for (int i = 0; i < size; i++) {
                    View child = getChildAt(i);
                    child.layout(0, top + child.getMeasuredHeight() * i, r - l - right, top + child.getMeasuredHeight() * i + child.getMeasuredHeight());
                }
            }
            break;
            case ARROW_BOTTOM_RIGHT:
            case ARROW_BOTTOM_LEFT: {
                int top = mRadius / 2;
                // Child bottoms are clamped so none reaches into the arrow strip: with height 138,
                // arrow 20 and radius 18, the limit is 138 - 29 = 109.
                int bottom = b - t - (mArrowHeight + mRadius / 2);
                for (int i = 0; i < size; i++) {
                    View child = getChildAt(i);
                    int tempTop = top + child.getMeasuredHeight() * i;
                    int tempB = top + child.getMeasuredHeight() * i + child.getMeasuredHeight();
                    if (tempB >= bottom) {
                        tempB = bottom;
                    }
                    child.layout(0, tempTop, r - l, tempB);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A software layer lets the Porter-Duff modes below blend against this view's own pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBackgroundColor);
        // DST_OVER paints the rectangle beneath anything already on the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        Paint paintArrow = new Paint();
        paintArrow.setAntiAlias(true);
        paintArrow.setStyle(Paint.Style.FILL);
        paintArrow.setColor(mBackgroundColor);
        paintArrow.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        Paint paintStroke = null;
        if (needStroke) {
            paintStroke = new Paint();
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setColor(strokeColor);
            paintStroke.setAntiAlias(true);
            paintStroke.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paintStroke.setStrokeWidth(strokeWidth);
        }

        switch (mArrowDirection) {
            case ARROW_TOP_RIGHT:
            case ARROW_TOP_LEFT:
                // Each rectangle is inset by half the stroke width so a centered outline stays
                // inside the view. It also leaves an mArrowHeight strip free on the arrow side.
                // Example: width 300, height 138, stroke 4 and a top arrow give a rectangle from
                // (2, 22) to (298, 136).
                RectF rect = new RectF(0 + strokeWidth / 2, mArrowHeight + strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2, getMeasuredHeight() - strokeWidth / 2);
                canvas.drawRoundRect(rect, mRadius, mRadius, paint);
                if (needStroke) {
                    canvas.drawRoundRect(rect, mRadius, mRadius, paintStroke);
                }
                break;
            case ARROW_LEFT_TOP:
            case ARROW_LEFT_BOTTOM:
                rect = new RectF(mArrowHeight + strokeWidth / 2, 0 + strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2, getMeasuredHeight() - strokeWidth / 2);
                canvas.drawRoundRect(rect, mRadius, mRadius, paint);
                if (needStroke) {
                    canvas.drawRoundRect(rect, mRadius, mRadius, paintStroke);
                }
                break;
            case ARROW_RIGHT_BOTTOM:
            case ARROW_RIGHT_TOP:
                rect = new RectF(0 + strokeWidth / 2, 0 + strokeWidth / 2, getMeasuredWidth() - mArrowHeight - strokeWidth / 2, getMeasuredHeight() - strokeWidth / 2);
                canvas.drawRoundRect(rect, mRadius, mRadius, paint);
                if (needStroke) {
                    canvas.drawRoundRect(rect, mRadius, mRadius, paintStroke);
                }
                break;
            case ARROW_BOTTOM_RIGHT:
            case ARROW_BOTTOM_LEFT:
                rect = new RectF(0 + strokeWidth / 2, 0 + strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2, getMeasuredHeight() - mArrowHeight - strokeWidth / 2);
                canvas.drawRoundRect(rect, mRadius, mRadius, paint);
                if (needStroke) {
                    canvas.drawRoundRect(rect, mRadius, mRadius, paintStroke);
                }
                break;
            default:
                break;
        }
        // pathArrow is a closed triangle whose base lies on the rectangle edge and whose tip
        // points outward by mArrowHeight. pathEliminateStroke is a line along that base.
        Path pathArrow = new Path();
        Path pathEliminateStroke = new Path();
        int x, y;
        switch (mArrowDirection) {
            case ARROW_TOP_RIGHT:
                // x is the base's right end, mArrowOffset in from the right edge. Example: width
                // 300, offset 30, arrow width 40, height 20 and stroke 0 give a base from (270,
                // 20) to (230, 20) and a tip at (250, 0).
                x = getMeasuredWidth() - mArrowOffset;
                y = 0 + mArrowHeight + strokeWidth / 2;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x - mArrowWidth / 2, y - mArrowHeight);
                pathArrow.lineTo(x - mArrowWidth, y);
                pathArrow.close();
                // The cover line stops strokeWidth short of each base end, so the outline of the
                // arrow's slanted sides stays visible.
                pathEliminateStroke.moveTo(x - strokeWidth, y);
                pathEliminateStroke.lineTo(x - mArrowWidth + strokeWidth, y);
                pathEliminateStroke.close();
                break;
            case ARROW_TOP_LEFT:
                // For left-end variants, the base starts mArrowOffset from the near edge and runs
                // mArrowWidth inward.
                x = 0 + mArrowOffset;
                y = 0 + mArrowHeight + strokeWidth / 2;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x + mArrowWidth / 2, y - mArrowHeight);
                pathArrow.lineTo(x + mArrowWidth, y);
                pathArrow.close();
                pathEliminateStroke.moveTo(x + strokeWidth, y);
                pathEliminateStroke.lineTo(x + mArrowWidth - strokeWidth, y);
                pathEliminateStroke.close();
                break;
            case ARROW_LEFT_TOP:
                x = 0 + mArrowHeight + strokeWidth / 2;
                y = 0 + mArrowOffset;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x - mArrowHeight, y + mArrowWidth / 2);
                pathArrow.lineTo(x, y + mArrowWidth);
                pathArrow.close();
                pathEliminateStroke.moveTo(x, y + strokeWidth);
                pathEliminateStroke.lineTo(x, y + mArrowWidth - strokeWidth);
                pathEliminateStroke.close();
                break;
            case ARROW_LEFT_BOTTOM:
                x = 0 + mArrowHeight + strokeWidth / 2;
                y = getMeasuredHeight() - mArrowOffset;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x - mArrowHeight, y - mArrowWidth / 2);
                pathArrow.lineTo(x, y - mArrowWidth);
                pathArrow.close();
                pathEliminateStroke.moveTo(x, y - strokeWidth);
                pathEliminateStroke.lineTo(x, y - mArrowWidth + strokeWidth);
                pathEliminateStroke.close();
                break;
            case ARROW_RIGHT_TOP:
                // Right arrows put the base on the rectangle's right edge, offset from the top by
                // mArrowOffset plus half the stroke.
                x = getMeasuredWidth() - mArrowHeight - strokeWidth / 2;
                y = 0 + mArrowOffset + strokeWidth / 2;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x + mArrowHeight, y + mArrowWidth / 2);
                pathArrow.lineTo(x, y + mArrowWidth);
                pathArrow.close();
                pathEliminateStroke.moveTo(x, y + strokeWidth);
                pathEliminateStroke.lineTo(x, y + mArrowWidth - strokeWidth);
                pathEliminateStroke.close();
                break;
            case ARROW_RIGHT_BOTTOM:
                x = getMeasuredWidth() - mArrowHeight - strokeWidth / 2;
                y = getMeasuredHeight() - mArrowOffset;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x + mArrowHeight, y - mArrowWidth / 2);
                pathArrow.lineTo(x, y - mArrowWidth);
                pathArrow.close();
                pathEliminateStroke.moveTo(x, y - strokeWidth);
                pathEliminateStroke.lineTo(x, y - mArrowWidth + strokeWidth);
                pathEliminateStroke.close();
                break;
            case ARROW_BOTTOM_RIGHT:
                // The base starts mArrowWidth plus the offset in from the right, so it ends
                // mArrowOffset from the right edge.
                x = getMeasuredWidth() - mArrowWidth - mArrowOffset;
                y = getMeasuredHeight() - mArrowHeight - strokeWidth - strokeWidth / 2;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x + mArrowWidth / 2, y + mArrowHeight);
                pathArrow.lineTo(x + mArrowWidth, y);
                pathArrow.close();
                pathEliminateStroke.moveTo(x - strokeWidth, y);
                pathEliminateStroke.lineTo(x + mArrowWidth + strokeWidth, y);
                pathEliminateStroke.close();
                break;
            case ARROW_BOTTOM_LEFT:
                x = 0 + mArrowOffset;
                y = getMeasuredHeight() - mArrowHeight - strokeWidth / 2;
                pathArrow.moveTo(x, y);
                pathArrow.lineTo(x + mArrowWidth / 2, y + mArrowHeight);
                pathArrow.lineTo(x + mArrowWidth, y);
                pathArrow.close();
                pathEliminateStroke.moveTo(x + strokeWidth, y);
                pathEliminateStroke.lineTo(x + mArrowWidth - strokeWidth, y);
                pathEliminateStroke.close();
                break;
            default:
                break;
        }
        // The arrow is drawn after the rectangle and overlaps its edge, joining both into one
        // filled shape.
        canvas.drawPath(pathArrow, paintArrow);
        if (needStroke) {
            pathArrow.setFillType(Path.FillType.EVEN_ODD);
            // Stroking the closed triangle also draws its base across the shape. The
            // background-colored line that follows paints over that base and the rectangle's
            // outline beneath it, so the outline runs around the combined shape.
            canvas.drawPath(pathArrow, paintStroke);

            Paint paintEliminateStroke = new Paint();
            paintEliminateStroke.setStyle(Paint.Style.FILL_AND_STROKE);
            paintEliminateStroke.setStrokeWidth(strokeWidth);
            paintEliminateStroke.setColor(mBackgroundColor);
            paintEliminateStroke.setAntiAlias(true);
            paintEliminateStroke.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            canvas.drawPath(pathEliminateStroke, paintEliminateStroke);
        }
        // Children are drawn last, over the background.
        super.dispatchDraw(canvas);
    }

    /**
     * Margin params are required by the cast in onMeasure.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
