/*
 * Paints a filled rounded rectangle, with fill width, color and corner radius read from XML
 * attributes, behind the text, then lets the normal text view drawing run on top.
 */
package com.garteria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.widgets.R;

public class CornerTextView extends AppCompatTextView {

    private int borderWidth = 1;
    private int borderColor = Color.WHITE;
    private int cornerSize = 8;
    private Paint borderPaint;

    public CornerTextView(Context context) {
        this(context, null);
    }

    @Override
    public boolean removeCallbacks(Runnable action) {
        return super.removeCallbacks(action);
    }

    public CornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Dimensions are read as float pixels and truncated. Missing attributes keep the field
     * initializers as raw pixels: a 1 px border, white, and 8 px corners.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerTextView);
        borderWidth = (int) a.getDimension(R.styleable.CornerTextView_borderWidth, borderWidth);
        borderColor = a.getColor(R.styleable.CornerTextView_borderWidthColor, borderColor);
        cornerSize = (int) a.getDimension(R.styleable.CornerTextView_cornerSize, cornerSize);
        a.recycle();

        borderPaint = new Paint();

        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStrokeWidth(borderWidth);
        // FILL_AND_STROKE widens the filled shape by half the stroke width on every side.
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: borderWidth 4 on a 100x40 view gives the rect (2, 2, 96, 36). The shape is
        // drawn before super.onDraw, so the text sits on top of it.
        RectF rectF = new RectF(borderWidth / 2, borderWidth / 2, getMeasuredWidth() - borderWidth, getMeasuredHeight() - borderWidth);
        canvas.drawRoundRect(rectF, cornerSize, cornerSize, borderPaint);
        super.onDraw(canvas);
    }

    /**
     * No redraw is requested; the new radius appears at the next draw.
     */
    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    /**
     * Returns the view so setters can be chained.
     */
    public CornerTextView setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
        return this;
    }
}
