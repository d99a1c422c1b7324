package cybemex.project.common.tool;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.garteria.view.ScreenUtils;

/**
 * Backgrounds of the role labels in a FlowLayout: round chips in the given colour, every other
 * one a little lighter so that neighbouring labels stand apart.
 */
public class FlowItemBackground {

    public static Drawable getItemBackground(int backColor, int index) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backColor);
        if (index % 2 == 1) {
            drawable.setAlpha(0xCC);
        }
        drawable.setCornerRadius(ScreenUtils.dpToPx(10));
        return drawable;
    }
}
