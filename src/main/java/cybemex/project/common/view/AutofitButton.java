/*
 * Shrinks a button's text size step by step until the text fits the width inside its padding,
 * restarting from the size it had at construction on each draw.
 */
package cybemex.project.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutofitButton extends Button {
    private float autoTextSize;
    /**
     * Field initializers run after the Button constructor, so this captures the size set from XML
     * or style.
     */
    private final float baseTextSize = getTextSize();

    public AutofitButton(Context context) {
        super(context);
    }

    public AutofitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutofitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutofitButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts from the configured size, so the size grows back for shorter text.
        autoTextSize = baseTextSize;
        fixTextSize();
        // A changed size triggers another layout and draw, which shows the text at the fitted
        // size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, autoTextSize);
    }

    private void fixTextSize() {
        Paint paint = new Paint(getPaint());
        paint.setTypeface(getTypeface());
        paint.setTextSize(autoTextSize);
        float paddings = getPaddingLeft() + getPaddingRight();
        // The paddings < width check stops recursion while the width is still 0 or smaller than
        // the padding. Each step keeps two thirds: text 250 px wide at 30 px, with 20 px padding
        // in a 200 px button, gives 270 > 200, so the size becomes 20.
        if (paddings < getWidth() && paint.measureText(getText().toString()) + paddings > getWidth()) {
            autoTextSize = autoTextSize / 3 * 2f;
            fixTextSize();
        }
    }
}
