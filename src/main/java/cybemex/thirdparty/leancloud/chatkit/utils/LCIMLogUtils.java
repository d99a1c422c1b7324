/*
 * Logs a throwable under the LCIM tag with an empty message, and ignores null.
 */
package cybemex.thirdparty.leancloud.chatkit.utils;

import android.util.Log;

public class LCIMLogUtils {

    public static void logException(Throwable e) {
        if (e != null) {
            Log.e(LCIMConstants.LCIM_LOG_TAG, "", e);
        }
    }
}
