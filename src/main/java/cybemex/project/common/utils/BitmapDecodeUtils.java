package cybemex.project.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes animation frames into bitmaps, from an image packed in the app or from a stream, at
 * ARGB_8888 and without density scaling, so every frame keeps its own pixel size.
 */
public class BitmapDecodeUtils {

    private static BitmapFactory.Options options() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        return options;
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId, options());
    }

    public static Bitmap decodeBitmap(Context context, InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream, null, options());
    }
}
