package com.garteria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb, 48x28dp unless the layout sets a
 * size. A tap toggles it, and the checked state and listener are those of CompoundButton.
 */
public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON_COLOR = 0xff4cd964;
    private static final int TRACK_OFF_COLOR = 0xffcccccc;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(isChecked() ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb sits at the right end when checked and at the left end otherwise.
        float centerX = isChecked() ? getWidth() - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, radius, radius - 2 * density, paint);
    }
}
