/*
 * Draws a button as a shadowed rounded rectangle, with a ripple that spreads from the touch point
 * and a centred icon or text on top. Defaults come from resources and are overridden by styled
 * attributes. Touch events set a state code and a timestamp, and onDraw turns the state and the
 * elapsed time into the ripple's radius and alpha, posting redraws until each 200 ms animation
 * finishes. The padding fields are separate from View padding and position the surface, the shadow
 * offset and the text.
 */
package com.garteria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.sytarex.widget.R;

public class MaterialButton extends View {

    private static final String TAG = MaterialButton.class.getSimpleName();
    /**
     * IDLE shows no ripple; PRESSED grows it, RELEASED fades it, and CANCELLED clears it on the
     * next draw.
     */
    private static final int STATE_PRESSED = 2;
    private static final int STATE_IDLE = 1;
    private static final int STATE_RELEASED = 3;
    private static final int STATE_CANCELLED = 4;
    private static final long ANIMATION_DURATION = 200;
    private int state = STATE_IDLE;
    /**
     * Toggled by setmIsClickable; when false the circle is not drawn, but the state animation
     * still runs.
     */
    private boolean rippleVisible = true;

    private Point touchPoint;

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * Time of the last down, up or cancel; onDraw measures elapsed time from it.
     */
    private long pressTime;
    private Path clipPath;
    private RectF buttonRect;
    private  String text;
    private int textColor;
    private int textSize;
    private int cornerRadius;
    private int paddingRight;
    private int paddingLeft;
    private int paddingTop;
    private int paddingBottom;
    private int colorNormal;
    private int colorShadow;
    private int colorRipple;
    private Bitmap icon;
    /**
     * Radius reached while pressed, kept so the release animation grows from it.
     */
    private int rippleRadius;

    public MaterialButton(Context context) {
        this(context, null);
    }

    /**
     * Calls the two-argument super rather than the three-argument constructor; both constructors
     * run initAttributes.
     */
    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Resource defaults are loaded first and attributes override them; the paints are configured
     * last so they take the final values. Left and top padding always come from resources, because
     * readAttributes reads only right and bottom padding.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        touchPoint = new Point();

        //Default values
        text = getStringRes(R.string.button_text);
        textColor = getColorRes(R.color.text_color);
        textSize = getDimensionRes(R.dimen.text_size);
        cornerRadius = getDimensionRes(R.dimen.corner_radius);
        colorNormal = getColorRes(R.color.color_normal);
        colorShadow = getColorRes(R.color.color_shadow);
        colorRipple = getColorRes(R.color.color_ripple);
        paddingLeft = getDimensionRes(R.dimen.padding_left);
        paddingRight = getDimensionRes(R.dimen.padding_right);
        paddingTop = getDimensionRes(R.dimen.padding_top);
        paddingBottom = getDimensionRes(R.dimen.padding_bottom);


        if (attrs != null) {
            readAttributes(context, attrs);
        }

        backgroundPaint.setColor(colorNormal);
        // The shadow falls downward by 0.8 of the bottom padding, for example 8 px for padding 10,
        // so it lands inside the bottom padding area.
        backgroundPaint.setShadowLayer(5.0f, 0.0f, Math.round(paddingBottom * 0.8),
                colorShadow);
        // A software layer is needed for the shadow layer to render on the drawn shape.
        setLayerType(LAYER_TYPE_SOFTWARE, backgroundPaint);


        ripplePaint.setColor(colorRipple);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * Does not call super, so View's own padding is unchanged; the values only affect this class's
     * drawing. postInvalidate can be called from any thread.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
        paddingLeft = left;
        paddingRight = right;
        postInvalidate();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        backgroundPaint.setColor(colorNormal);
        postInvalidate();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        ripplePaint.setColor(colorRipple);
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    /**
     * Changes the paint directly; the textSize field keeps its original value.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        postInvalidate();
    }

    /**
     * No redraw is requested; the color appears at the next draw.
     */
    public void setTextColor(int color) {
        textPaint.setColor(color);
    }




    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray a = obtainAttributes(context, attrs, R.styleable.MaterialButton);

        if (a != null) {
            try {

                // A missing text attribute falls back to the resource string, so text is non-null
                // after this.
                text = a.getString(R.styleable.MaterialButton_text);
                if (text == null) {
                    text = getStringRes(R.string.button_text);
                }

                textSize = a.getDimensionPixelSize(R.styleable.MaterialButton_text_size, getDimensionRes(R.dimen.text_size));
                textColor = a.getColor(R.styleable.MaterialButton_text_color, getColorRes(R.color.text_color));
                Drawable bmp = a.getDrawable(R.styleable.MaterialButton_bt_icon);
                if (bmp != null) {
                    // The icon drawable must be a BitmapDrawable; any other drawable type makes
                    // this cast throw.
                    icon = ((BitmapDrawable) bmp).getBitmap() ;
                }
                colorNormal = a.getColor(R.styleable.MaterialButton_color_normal, getColorRes(R.color.color_normal));
                colorShadow = a.getColor(R.styleable.MaterialButton_color_shadow, getColorRes(R.color.color_shadow));
                colorRipple = a.getColor(R.styleable.MaterialButton_color_ripple, getColorRes(R.color.color_ripple));
                cornerRadius = a.getDimensionPixelSize(R.styleable.MaterialButton_corner_radius,
                        getDimensionRes(R.dimen.corner_radius));
                paddingBottom = a.getDimensionPixelSize(R.styleable.MaterialButton_padding_bottom,
                        getDimensionRes(R.dimen.padding_bottom));
                paddingRight = a.getDimensionPixelSize(R.styleable.MaterialButton_padding_right,
                        getDimensionRes(R.dimen.padding_right));

            } finally {
                // Recycled in finally, so the TypedArray is released even when a read throws.
                a.recycle();
            }
        }
    }

    private String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    private int getColorRes(int resId) {
        // Resources.getColor(int) resolves the color without applying the theme.
        return getResources().getColor(resId);
    }

    private int getDimensionRes(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    private Drawable getDrawableRes(int resId) {
        return getResources().getDrawable(resId);
    }

    /**
     * No default style attribute or style resource is used.
     */
    private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] attributes) {
        return context.obtainStyledAttributes(attrs, attributes,
                0, 0);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // super runs View's click handling. Returning true below keeps the whole gesture coming
        // here.
        super.onTouchEvent(event);

        // Stored on every event, moves included, so the ripple is centred on the latest touch
        // position.
        touchPoint.set(Math.round(event.getX()), Math.round(event.getY()));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                state = STATE_PRESSED;
                pressTime = System.currentTimeMillis();
                // A pressed button gets a wider blur and a shadow offset of paddingTop + 4; UP and
                // CANCEL restore the resting shadow set in initAttributes.
                backgroundPaint.setShadowLayer(10.0f, 0.0f, paddingTop+4,
                        colorShadow);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                state = STATE_RELEASED;
                pressTime = System.currentTimeMillis();

                backgroundPaint.setShadowLayer(5.0f, 0.0f, Math.round(paddingBottom * 0.8),
                        colorShadow);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                state = STATE_CANCELLED;
                pressTime = System.currentTimeMillis();

                backgroundPaint.setShadowLayer(5.0f, 0.0f, Math.round(paddingBottom * 0.8),
                        colorShadow);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built once on the first draw, as is clipPath. Later size or padding changes do not
        // update them. Example: width 200 with both paddings 10 gives left 10 and right 190.
        if (buttonRect == null) {
            buttonRect = new RectF();
            buttonRect.left = paddingLeft;
            buttonRect.top = paddingTop;
            buttonRect.right = getWidth() - paddingRight;
            buttonRect.bottom = getHeight() - paddingBottom;
        }

        // Draw round button background
        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, backgroundPaint);

        // The save is restored before the icon or text is drawn, so the clip only limits the
        // ripple.
        canvas.save();

        // Clip if needed
        if (state == STATE_PRESSED || state == STATE_RELEASED) {
            if (clipPath == null) {
                clipPath = new Path();
                clipPath.addRoundRect(buttonRect, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            canvas.clipPath(clipPath);
        }

        // Draw ripple
        int rippleRadius = 0;
        // Elapsed milliseconds since the last touch transition; this local hides the field of the
        // same name.
        long pressTime = System.currentTimeMillis() - this.pressTime;
        switch (state) {
            case STATE_PRESSED:
                int alpha = 255;
                ripplePaint.setAlpha(alpha);

                if (pressTime < ANIMATION_DURATION) {

                    // Example: width 200 and 100 ms elapsed give 200 * 100 / 2 / 200 = 50, growing
                    // to half the width, 100, at 200 ms.
                    rippleRadius = Math.round(getWidth() * pressTime / 2 / ANIMATION_DURATION);

                    // Force redraw
                    postInvalidate();
                } else {

                    rippleRadius = getWidth()/2;
                }

                // Remembered so the release animation continues from the radius last drawn.
                this.rippleRadius = rippleRadius;

                break;

            case STATE_RELEASED:
                if (pressTime < ANIMATION_DURATION) {

                    // Example: 50 ms after release, alpha is 255 * 150 / 200 = 191, and for width
                    // 200 the radius grows by 50 * 200 / 2 / 200 = 25 beyond the stored value.
                    alpha = Math.round(255 * (ANIMATION_DURATION - pressTime) / ANIMATION_DURATION);
                    ripplePaint.setAlpha(alpha);

                    final int rippleRadiusDelta = Math.round(pressTime * getWidth() / 2 / ANIMATION_DURATION);
                    rippleRadius = this.rippleRadius + rippleRadiusDelta;

                    // Force redraw
                    postInvalidate();
                } else {

                    // Once the fade ends the state returns to IDLE, and one more frame is posted
                    // to draw without the ripple.
                    ripplePaint.setAlpha(0);
                    state = STATE_IDLE;

                    postInvalidate();
                }
                break;
            case STATE_CANCELLED:
                ripplePaint.setAlpha(0);
                state = STATE_IDLE;
                postInvalidate();
                break;
            default:
                break;
        }

        // The local radius stays 0 except in the PRESSED and RELEASED branches.
        if (rippleVisible) {
            canvas.drawCircle(touchPoint.x, touchPoint.y, rippleRadius, ripplePaint);
        }
        canvas.restore();

        //Draw Button text or Icon
        if (icon != null){
            // Centred, then shifted up by paddingBottom minus paddingTop to match the raised
            // surface. The halves use integer division before the float conversion.
            float left = (getWidth() - icon.getWidth())/2;
            float top = (getHeight() - icon.getHeight())/2 - paddingBottom + paddingTop;
            canvas.drawBitmap(icon, left, top, iconPaint);
        }else {
            drawText(canvas);
        }
    }

    /**
     * Draw text over the button surface
     * @param canvas The canvas
     */
    public void drawText(Canvas canvas) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // ascent() is negative, so the baseline falls below centre by half the ascent, which
        // roughly centres the glyphs; it is then lifted by paddingBottom. Example: height 100,
        // ascent -30 and paddingBottom 10 give y = 55. The x value is the canvas centre, which
        // works because the text paint is centre-aligned.
        float y = (canvas.getHeight() - textPaint.ascent()) / 2 - paddingBottom;
        canvas.drawText(text, canvas.getWidth() / 2, y, textPaint);
    }
    public void setBitmap(Bitmap bitmap) {
        icon = bitmap;
        postInvalidate();
    }
    /**
     * Only hides the ripple; touches are still handled and the shadow still changes.
     */
    public void setmIsClickable(boolean clickable){
        rippleVisible = clickable;
    }
}
