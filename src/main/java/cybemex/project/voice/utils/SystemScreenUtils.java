/*
 * Looks up the platform status bar height in pixels from the system "status_bar_height" dimension,
 * falling back to 30dp converted to pixels when the lookup throws.
 */
package cybemex.project.voice.utils;

import android.content.res.Resources;

import com.garteria.Logger;
import com.garteria.view.ScreenUtils;

import cybemex.project.MainApplication;

public class SystemScreenUtils {
    private static final String TAG = "SystemScreenUtils";
    /**
     * Get Status Bar Height
     */
    public static int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = MainApplication.getInstance().getResources();
            // getIdentifier returns 0 when the dimension is absent, and getDimensionPixelSize then
            // throws, which lands in the fallback.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
            Logger.debug(TAG, "Status height:" + result);
        } catch (Exception e) {
            Logger.debug(TAG, "ERROR: " + e.getMessage());
            result = ScreenUtils.dpToPx(30.0F);
        }
        return result;
    }
}
