/*
 * Sizes dialog windows to a capped width based on the screen's short side.
 */
package cybemex.project.game.util;

import android.view.Window;
import android.view.WindowManager;

import com.garteria.view.ScreenUtils;

public class WereWolfWindowUtils {
    //窗口宽度最大为340dp，屏幕较窄时取屏幕宽度的98%
    public static void setDialogWidth(Window window) {
        try {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Example: at 3x density maxWidth is 1020px, so a 1080px short side gives 1020 and a
            // 900px one gives 882.
            if (ScreenUtils.getShortSide() > maxWidth) {
                attributes.width = maxWidth;
            } else {
                attributes.width = (int) (ScreenUtils.getShortSide() * 0.98f);
            }
            window.setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static fields are initialized when the class loads, before setDialogWidth can run, so this
     * later declaration already holds its value.
     */
    private static final int maxWidth = ScreenUtils.dpToPx(340.0f);
}
