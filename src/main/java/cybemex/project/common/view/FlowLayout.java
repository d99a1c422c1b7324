/*
 * Arranges child views in left-to-right rows that wrap when the next child would pass the usable
 * width, and can fill itself with coloured text chips. onMeasure and onLayout walk the visible
 * children in the same order, with the same break test and the same mSpacing gap between chips and
 * between rows. Because of that, the rows laid out match the rows measured. GONE children take no
 * space in either pass.
 */
package cybemex.project.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garteria.view.ScreenUtils;

import java.util.List;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit. addTextViews fills it with label chips.
 */
public class FlowLayout extends ViewGroup {

    /** Gives the background of the label at index, drawn in backColor. */
    public interface ItemBackground {
        Drawable getItemBackground(int backColor, int index);
    }

    /**
     * Used both as the horizontal gap after each chip and as the vertical gap between rows. It
     * never comes before the first chip or after the last row.
     */
    private final int mSpacing = ScreenUtils.dpToPx(6);
    /**
     * When set, it supplies every chip background, and the rounded flag of addTextViews then has
     * no effect.
     */
    private ItemBackground mItemBackground;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemBackGround(ItemBackground itemBackground) {
        mItemBackground = itemBackground;
    }

    /**
     * Replaces the children with one label per text, in white on backColor, textSize in sp.
     * With rounded, the default background has round corners.
     */
    public void addTextViews(List<String> texts, int backColor, int textSize, boolean rounded) {
        // Clearing first makes each call replace the chips rather than add to them.
        removeAllViews();
        int padH = ScreenUtils.dpToPx(8);
        int padV = ScreenUtils.dpToPx(2);
        for (int i = 0; i < texts.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setText(texts.get(i));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padH, padV, padH, padV);
            Drawable background;
            if (mItemBackground != null) {
                // The index passed is the chip's position in texts, so the callback can give each
                // chip its own background.
                background = mItemBackground.getItemBackground(backColor, i);
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(backColor);
                drawable.setCornerRadius(rounded ? ScreenUtils.dpToPx(10) : 0);
                background = drawable;
            }
            textView.setBackground(background);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every chip stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The lineWidth > 0 test keeps a chip wider than maxWidth on a row of its own instead
            // of leaving an empty row before it. Example with maxWidth 100, spacing 6 and chips
            // 40, 40, 30: lineWidth goes to 46, then to 92 because 46 + 40 = 86 fits, then 92 + 30
            // = 122 exceeds 100, so the third chip starts row two.
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // lineWidth carries a trailing gap after each chip; subtracting it on the next line
            // gives the true row width, 86 in the example above.
            lineWidth += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth - mSpacing);
        }
        // Only the last row's height is still missing, because row heights and gaps were added
        // only at row breaks.
        height += lineHeight;
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x equals paddingLeft plus onMeasure's lineWidth, and maxRight is the width minus
            // horizontal padding. This makes it the same break test as in onMeasure, so at the
            // measured width the rows break at the same chips.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
