/*
 * Rebuilds a rounded-rectangle path at the view's current size on every draw and clips the
 * children to it. The layout's own background is drawn before dispatchDraw, so it is not clipped.
 */
package cybemex.project.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to a rectangle with its own radius at each corner.
 * Set the radii, then invalidate to redraw.
 */
public class CornerShapeLayout extends FrameLayout {

    private float mTopLeftRadius;
    private float mTopRightRadius;
    private float mBottomRightRadius;
    private float mBottomLeftRadius;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public CornerShapeLayout(Context context) {
        this(context, null);
    }

    public CornerShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * The setters only store the radius; nothing redraws until invalidate is called.
     */
    public void setTopLeftRadius(float radius) {
        mTopLeftRadius = radius;
    }

    public void setTopRightRadius(float radius) {
        mTopRightRadius = radius;
    }

    public void setBottomRightRadius(float radius) {
        mBottomRightRadius = radius;
    }

    public void setBottomLeftRadius(float radius) {
        mBottomLeftRadius = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        // Radii go as x,y pairs, clockwise from top-left, and equal pairs make circular corners.
        // For example, 16 at top-left and 0 elsewhere rounds only that corner.
        mPath.addRoundRect(mRect, new float[]{
                mTopLeftRadius, mTopLeftRadius,
                mTopRightRadius, mTopRightRadius,
                mBottomRightRadius, mBottomRightRadius,
                mBottomLeftRadius, mBottomLeftRadius}, Path.Direction.CW);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
