// Stand-in for the Umeng share SDK (com.umeng.socialize.media): an image to share, from a bitmap
// or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {

    /** How the image is shrunk before it is handed over: by its size or by its quality. */
    public enum CompressStyle { SCALE, QUALITY }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final Context context;
    private final Bitmap bitmap;
    private final int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.bitmap = null;
        this.resId = resId;
    }

    public Bitmap asBitmap() {
        if (bitmap != null || resId == 0) {
            return bitmap;
        }
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
