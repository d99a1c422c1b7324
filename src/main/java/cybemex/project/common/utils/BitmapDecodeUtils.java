package cybemex.project.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes animation frames into bitmaps. Frames keep ARGB_8888 so their transparency survives,
 * and are decoded at the screen's density.
 */
public class BitmapDecodeUtils {

    private static BitmapFactory.Options options(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        return options;
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId, options(context));
    }

    public static Bitmap decodeBitmap(Context context, InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream, null, options(context));
    }
}
