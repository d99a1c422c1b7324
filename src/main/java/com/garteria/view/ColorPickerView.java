/*
 * Draws a horizontal or vertical color bar with a round indicator the user drags along it, and
 * reports the color under the indicator to a listener. Layout works out the padded content box,
 * sizes the bar and the indicator from it, rebuilds the gradient shader and allocates fresh
 * bitmaps. onDraw paints each bitmap only when its dirty flag is set, then copies it into place.
 * Touches move the indicator along the bar's axis, and pickColor reads the matching pixel of the
 * painted gradient bitmap, so colors are only meaningful after the first draw. Saved state carries
 * the indicator position, the colors and the bitmaps across recreation.
 */
package com.garteria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.widgets.R;

public class ColorPickerView extends View {

    private final Paint bitmapPaint;
    private final Paint indicatorPaint;
    /**
     * The bar's area in view coordinates, set by updateRects; the gradient bitmap is created at
     * this size and copied into it unscaled.
     */
    private final Rect gradientRect = new Rect();
    /**
     * Reused on every draw to place the indicator bitmap centred on indicatorX/indicatorY.
     */
    private final Rect indicatorRect = new Rect();
    private int contentLeft;
    private int contentRight;
    private int contentTop;
    private int contentBottom;
    /**
     * Both flags are raised whenever a bitmap's content must be repainted, and cleared only by
     * drawGradient or drawIndicator.
     */
    private boolean gradientDirty = true;
    private boolean indicatorDirty = true;
    /**
     * Indicator centre in view coordinates; Integer.MAX_VALUE in either one means not yet placed,
     * and onLayout then centres it.
     */
    private int indicatorX;
    private int indicatorY;
    private Bitmap gradientBitmap;
    private Bitmap indicatorBitmap;
    /**
     * Last array given to setColors; while null, onLayout falls back to getDefaultColors.
     */
    private int[] colors = null;
    private int indicatorColor;
    private int indicatorRadius;
    private boolean indicatorEnabled;
    private boolean enabled = true;
    private LinearGradient gradientShader;
    private ColorPickerListener changeListener;
    private int pickedColor;
    private Orientation orientation;
    /**
     * Lower bounds in pixels that onMeasure applies to the thin side (70) and the long side (420)
     * of the bar.
     */
    private static final int minSize = 70;
    private static final int maxSize = 420;

    public enum Orientation {
        HORIZONTAL, VERTICAL;
    }

    public interface ColorPickerListener {
        void onStartTracking(ColorPickerView colorPickerView);

        void onColorChanged(ColorPickerView colorPickerView, int color);

        void onStopTracking(ColorPickerView colorPickerView);
    }
    /**
     * Skips attribute parsing and uses fixed defaults: white indicator, horizontal bar, indicator
     * shown.
     */
    public ColorPickerView(Context context) {
        super(context);
        // 1x1 placeholders give onDraw and pickColor a bitmap before the first layout replaces
        // them.
        gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        indicatorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Software rendering lets the shadow layer that drawIndicator sets on its paint appear
        // around the drawn circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        // Both coordinates start at the sentinel, so the first onLayout centres the indicator.
        indicatorY = Integer.MAX_VALUE;
        indicatorX = Integer.MAX_VALUE;
        indicatorColor = Color.WHITE;
        orientation = Orientation.HORIZONTAL;
        indicatorEnabled = true;
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        indicatorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);

        indicatorY = Integer.MAX_VALUE;
        indicatorX = Integer.MAX_VALUE;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPickerView, defStyleAttr, 0);
        indicatorColor = a.getColor(R.styleable.ColorPickerView_indicatorColor, Color.WHITE);
        // An orientation value of 0 gives HORIZONTAL; any other value gives VERTICAL.
        int mode = a.getInteger(R.styleable.ColorPickerView_orientation, 0);

        orientation = (mode == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL);
        indicatorEnabled = a.getBoolean(R.styleable.ColorPickerView_indicatorEnable, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY sizes are taken as given; any other mode, AT_MOST included, uses the suggested
        // minimum plus padding. Both sides are then raised to at least 420 along the bar and 70
        // across it, so a horizontal wrap_content view with no background or padding measures
        // 420x70, even beyond an AT_MOST limit.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        }
        width = Math.max(width, (orientation == Orientation.HORIZONTAL ? maxSize : minSize));
        height = Math.max(height, (orientation == Orientation.HORIZONTAL ? minSize : maxSize));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The content box is the measured size minus padding; updateRects and isInsideGradient
        // both work inside it.
        contentTop = getPaddingTop();
        contentLeft = getPaddingLeft();
        contentBottom = getMeasuredHeight() - getPaddingBottom();
        contentRight = getMeasuredWidth() - getPaddingRight();

        // Only the first layout centres the indicator; later layouts and restored state keep the
        // stored position.
        if (indicatorX == Integer.MAX_VALUE || indicatorY == Integer.MAX_VALUE) {
            indicatorX = getWidth() / 2;
            indicatorY = getHeight() / 2;
        }

        // Must run before setColors, because the shader's length is taken from gradientRect.
        updateRects();

        // setColors is called again even with stored colors, so the shader is rebuilt for the new
        // bar length.
        if (colors == null) {
            setColors(getDefaultColors());
        } else {
            setColors(colors);
        }

        // Runs after updateRects, since both bitmap sizes come from gradientRect and
        // indicatorRadius.
        createBitmaps();
        if (indicatorEnabled) {
            indicatorDirty = true;
        }
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Recycles both old bitmaps, then creates empty ones: the gradient one at gradientRect's size
     * and the indicator one as a square of the indicator diameter. Bitmap.createBitmap rejects
     * zero or negative sizes, so both values must be positive here.
     */
    private void createBitmaps() {
        int gradientBitmapHeight = gradientRect.height();
        int gradientBitmapWidth = gradientRect.width();
        int indicatorBitmapWidth = indicatorRadius*2;
        int indicatorBitmapHeight = indicatorRadius*2;

        if (gradientBitmap!= null && !gradientBitmap.isRecycled()) {
            gradientBitmap.recycle();
            gradientBitmap = null;
        }
        if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
            indicatorBitmap.recycle();
            indicatorBitmap = null;
        }

        gradientBitmap = Bitmap.createBitmap(gradientBitmapWidth, gradientBitmapHeight, Bitmap.Config.ARGB_8888);
        indicatorBitmap = Bitmap.createBitmap(indicatorBitmapWidth, indicatorBitmapHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Chooses a base length from the content box, then derives the indicator radius as 3.5/9 of it
     * and the bar's half-thickness as 1.5/9. Example, horizontal content of 420x70: side 70, s 7,
     * indicatorRadius 49/2 = 24, padding 21/2 = 10, so the bar is 20 px thick and the indicator 48
     * px across.
     */
    private void updateRects() {

        int height = contentBottom - contentTop;
        int width = contentRight - contentLeft;
        int side = Math.min(width, height);

        // When the box is not longer along the bar's axis, a sixth of the short side is used
        // instead, keeping the indicator small in a view that has the wrong shape.
        if (orientation == Orientation.HORIZONTAL) {
            if (width > height) {
                side = height;
            } else {
                side = width / 6;
            }
        } else {
            if (width < height) {
                side = width;
            } else {
                side = height / 6;
            }
        }

        int s = side / 9;
        indicatorRadius = s*7/2;
        int padding = s*3/2;

        int top, bottom, left, right;
        if (orientation == Orientation.HORIZONTAL) {
            // The ends are inset by the indicator radius, so the indicator stays inside the
            // content box at either extreme. The cross-axis centre uses the full view size, not
            // the padded box.
            left = contentLeft + indicatorRadius;
            right = contentRight - indicatorRadius;
            top = (getHeight() / 2) - padding;
            bottom = (getHeight() / 2) + padding;
        } else {
            top = contentTop + indicatorRadius;
            bottom = contentBottom - indicatorRadius;
            left = (getWidth() / 2) - padding;
            right = (getWidth() / 2) + padding;
        }

        gradientRect.set(left , top, right, bottom);
    }

    /**
     * The gradient runs from 0 to the bar's length in bitmap coordinates, because drawGradient
     * paints it into the bitmap rather than into the view. Null positions spread the colors
     * evenly, and LinearGradient needs at least two of them. Before the first layout gradientRect
     * is empty, but onLayout calls this again with the stored array.
     */
    public void setColors(int... colors) {
        gradientShader = null;
        this.colors = colors;
        if (orientation == Orientation.HORIZONTAL) {
            gradientShader = new LinearGradient(0, 0, gradientRect.width(), 0, colors, null, Shader.TileMode.CLAMP);
        } else {
            gradientShader = new LinearGradient(0, 0, 0, gradientRect.height(), colors, null, Shader.TileMode.CLAMP);
        }
        gradientDirty = true;
        invalidate();
    }

    /**
     * Red, yellow, green, cyan, blue, magenta and red again, so both ends of the bar show the same
     * hue.
     */
    public int[] getDefaultColors() {
        return new int[] { Color.rgb(255, 0, 0), Color.rgb(255, 255, 0), Color.rgb(0, 255, 0), Color.rgb(0, 255, 255), Color.rgb(0, 0, 255), Color.rgb(255, 0, 255), Color.rgb(255, 0, 0) };
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The gradient is repainted only when marked dirty, then copied into gradientRect; after
        // layout the bitmap and the rect are the same size.
        if (gradientDirty) {
            drawGradient();
        }

        canvas.drawBitmap(gradientBitmap, null, gradientRect, bitmapPaint);

        if (indicatorEnabled) {
            if (indicatorDirty) {
                drawIndicator();
            }

            indicatorRect.set(indicatorX-indicatorRadius, indicatorY-indicatorRadius, indicatorX+indicatorRadius, indicatorY+indicatorRadius);
            canvas.drawBitmap(indicatorBitmap, null, indicatorRect, bitmapPaint);
        }

    }

    /**
     * The circle's radius is 3 px smaller than the bitmap's half-size, which leaves room for the 3
     * px gray shadow inside the bitmap.
     */
    private void drawIndicator() {
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setShadowLayer(3, 0f, 0f, Color.GRAY);

        Canvas newCanvas = new Canvas(indicatorBitmap);
        newCanvas.drawCircle(indicatorRadius, indicatorRadius, indicatorRadius-3, indicatorPaint);

        indicatorDirty = false;
    }

    /**
     * The corner radius is half the bar's thickness, so both ends of the bar are semicircles.
     */
    private void drawGradient() {
        Canvas newCanvas = new Canvas(gradientBitmap);
        RectF rect = new RectF(0, 0, gradientBitmap.getWidth(), gradientBitmap.getHeight());
        int corners;
        if (orientation == Orientation.HORIZONTAL) {
            corners = gradientBitmap.getHeight() / 2;
        } else {
            corners = gradientBitmap.getWidth() / 2;
        }

        // A black shape is drawn first and the gradient over it, so any translucent colors are
        // composited onto black, and pickColor reads them that way.
        bitmapPaint.setColor(Color.BLACK);
        newCanvas.drawRoundRect(rect, corners, corners, bitmapPaint);
        bitmapPaint.setShader(gradientShader);
        newCanvas.drawRoundRect(rect, corners, corners, bitmapPaint);
        // Clears the shader, because onDraw reuses bitmapPaint to copy both bitmaps onto the view.
        bitmapPaint.setShader(null);

        gradientDirty = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true, so the view keeps the gesture even while disabled. Events off the
        // active range are dropped, including ACTION_DOWN, but ACTION_UP and ACTION_CANCEL still
        // end tracking.
        if (enabled) {
            // Coordinates are truncated to whole pixels.
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Only the coordinate along the bar is tested; the other one is snapped to the view's
            // centre line.
            if (isInsideGradient(x, y)) {
                if (orientation == Orientation.HORIZONTAL) {
                    indicatorX = x;
                    indicatorY = getHeight() / 2;
                } else {
                    indicatorX = getWidth() / 2;
                    indicatorY = y;
                }

                // On DOWN the parent is asked not to intercept, so a scrolling container does not
                // take over the drag. The listener then gets onStartTracking followed by the first
                // color.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (changeListener != null) {
                        changeListener.onStartTracking(this);
                        pickColor();
                        changeListener.onColorChanged(this, pickedColor);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (changeListener != null) {
                        changeListener.onStopTracking(this);
                        pickColor();
                        changeListener.onColorChanged(this, pickedColor);
                    }
                } else if (changeListener != null) {
                    pickColor();
                    changeListener.onColorChanged(this, pickedColor);
                }

                invalidate();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
                if (changeListener != null) {
                    changeListener.onStopTracking(this);
                }
            }
        }

        return true;
    }

    /**
     * Samples the bitmap again rather than returning the cached value, and updates pickedColor on
     * the way.
     */
    public int getColor() {
        return pickColor();
    }

    /**
     * Both bounds are strict: with contentLeft 0 and indicatorRadius 24, x = 24 is rejected and x
     * = 25 accepted. Only the coordinate along the bar is checked.
     */
    private boolean isInsideGradient(int x, int y)
    {
        if (this.orientation == Orientation.HORIZONTAL) {
            return x > contentLeft + indicatorRadius && x < contentRight - indicatorRadius;
        } else return y > contentTop + indicatorRadius && y < contentBottom - indicatorRadius;

    }


    /**
     * Maps the indicator's centre to a gradient-bitmap pixel halfway through the bar's thickness.
     * Example: gradientRect.left 24, a 20 px thick bar and indicatorX 100 give tx 76 and ty 10. A
     * position before the bar clamps to pixel 1, and one past it clamps to the last pixel.
     */
    private int pickColor()
    {
        int color;
        int tx;
        int ty;
        if (orientation == Orientation.HORIZONTAL) {
            tx = indicatorX < gradientRect.left ? 1 : (indicatorX > gradientRect.right) ? gradientBitmap.getWidth() - 1 : indicatorX - gradientRect.left;
            ty = (gradientRect.bottom - gradientRect.top) / 2;
        } else {
            tx = (gradientRect.right - gradientRect.left) / 2;
            ty = indicatorY < gradientRect.top ? 1 : (indicatorY > gradientRect.bottom) ? gradientBitmap.getHeight() - 1 : indicatorY - gradientRect.top;
        }

        color = gradientBitmap.getPixel(tx,ty);

        color = normalizeColor(color);

        pickedColor = color;

        return color;
    }
    /**
     * Splits the color into its four channels and repacks them with Color.argb, giving the same
     * packed value.
     */
    private int normalizeColor(int color)
    {
        return Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setOnColorPickerChangeListener(ColorPickerListener listener)
    {
        changeListener = listener;
    }

    /**
     * The bitmaps are stored by reference. The indicator bitmap is saved only while the indicator
     * is enabled, so otherwise it is written as null.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        ss.indicatorX = indicatorX;
        ss.indicatorY = indicatorY;
        ss.colors = colors;
        ss.gradientBitmap = gradientBitmap;
        if (indicatorEnabled)
        ss.indicatorBitmap = indicatorBitmap;
        return ss;
    }

    /**
     * Any other Parcelable goes straight to super. The restored position survives the next layout
     * because it is no longer the sentinel, and the restored colors are reused by onLayout's
     * setColors. That same layout's createBitmaps recycles and replaces the restored bitmaps, and
     * the dirty flags make the next draw repaint them.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState)state;
            super.onRestoreInstanceState(ss.getSuperState());
            indicatorX = ss.indicatorX;
            indicatorY = ss.indicatorY;
            colors = ss.colors;
            gradientBitmap = ss.gradientBitmap;
            if (indicatorEnabled) {
                indicatorBitmap = ss.indicatorBitmap;
                indicatorDirty = true;
            }
            gradientDirty = true;
        }
    }


    /**
     * Positions outside the range are ignored silently. Both coordinates are stored as given,
     * without the cross-axis snapping that touch handling applies, and the listener is not
     * notified.
     */
    public void setIndicatorPosition(int x, int y) {
        if (isInsideGradient(x, y)) {
            this.indicatorX = x;
            this.indicatorY = y;
            if (indicatorEnabled) {
                indicatorDirty = true;
            }
            invalidate();
        }
    }

    public void resetColors()
    {
        int[] colors = getDefaultColors();
        setColors(colors);
    }

    public int getIndicatorColor()
    {
        return indicatorColor;
    }

    public void setIndicatorColor(int color)
    {
        // The new circle is drawn over the previous bitmap content on the next draw.
        indicatorColor = color;
        indicatorDirty = true;
        invalidate();
    }

    /**
     * requestLayout reruns measure and layout, which recompute the rects, the shader and the
     * bitmaps for the new axis. The indicator position is kept.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        indicatorDirty = true;
        gradientDirty = true;
        requestLayout();
    }

    /**
     * Parcel order is x, y, gradient bitmap, colors, indicator bitmap. The Parcel constructor must
     * read fields in exactly the order writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {
        int indicatorX;
        int indicatorY;
        int[] colors;
        Bitmap gradientBitmap;
        Bitmap indicatorBitmap = null;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            indicatorX = in.readInt();
            indicatorY = in.readInt();
            gradientBitmap = in.readParcelable(Bitmap.class.getClassLoader());
            colors = in.createIntArray();
            indicatorBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        }

        /**
         * The framework uses this to rebuild the state from a Parcel when the view is restored.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(indicatorX);
            out.writeInt(indicatorY);
            out.writeParcelable(gradientBitmap, flags);
            out.writeIntArray(colors);
            // The indicator bitmap is written last, as null when absent.
            out.writeParcelable(indicatorBitmap, flags);
        }
    }

}
