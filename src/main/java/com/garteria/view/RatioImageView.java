/*
 * Image view that keeps a width-to-height ratio taken from its background, setting the
 * unconstrained dimension from the exact one at measure time. Most constructors read the ratio
 * from the background drawable's intrinsic size; setBackgroundResource, also used by the resource
 * constructor, re-derives it from the decoded bitmap, and setRatio overrides it.
 */
package com.garteria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

    /**
     * Width over height; zero leaves ImageView's measuring unchanged. setRatio does not request a
     * layout, so a change shows at the next measure.
     */
    private float ratio;
    private Context context;

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        updateRatio();
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        updateRatio();
    }

    public RatioImageView(Context context) {
        super(context);
        this.context = context;
        updateRatio();
    }

    public RatioImageView(Context context, int resId) {
        super(context);
        this.context = context;
        setBackgroundResource(resId);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Decoded only to read pixel dimensions; density scaling leaves the ratio unchanged.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
        // Non-bitmap or cleared backgrounds cannot be decoded
        if (bitmap == null) {
            return;
        }
        ratio = ((float) bitmap.getWidth()) / bitmap.getHeight();
    }

    private void updateRatio() {
        // Without a background the ratio stays unset
        if (getBackground() == null) {
            return;
        }
        ratio = ((float) getBackground().getIntrinsicWidth()) / getBackground().getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Content sizes exclude padding, which is added back after scaling.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        // Exact width, free height: content width 300 with ratio 1.5 gives height 200 plus
        // vertical padding.
        if (widthSpecMode == MeasureSpec.EXACTLY
                && heightSpecMode != MeasureSpec.EXACTLY && ratio != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (widthSpecSize / ratio + 0.5F) + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        } else if (widthSpecMode != MeasureSpec.EXACTLY
                && heightSpecMode == MeasureSpec.EXACTLY && ratio != 0) {
            // Exact height, free width: content height 200 with ratio 1.5 gives width 300 plus
            // horizontal padding; when both or neither are exact, the given specs are kept.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (heightSpecSize * ratio + 0.5F) + getPaddingLeft() + getPaddingRight(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
