/*
 * Describes one image load: the source uri, target width and height, scale type, optional extras,
 * and a weakly held callback that receives the bitmap. hashCode uses the uri, size and scale type.
 * equals compares those same fields and also requires the same listener, so equal requests always
 * hash equally, but two requests that differ only by listener share a hash and are still unequal.
 */
package cn.sytarex.service.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import cn.sytarex.support.HashUtils;

import java.lang.ref.WeakReference;

public class ImageRequest {
    public final Uri uri;
    private Bundle extras;
    public final int width;
    public final int height;
    public final ImageView.ScaleType scaleType;
    public final WeakReference<ValueCallback<Uri, Bitmap>> listenerRef;
    public long index = -1;

    public ImageRequest(Uri uri, int width, int height, ImageView.ScaleType type, ValueCallback<Uri, Bitmap> listener) {
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.scaleType = type;
        // Held weakly so that a pending request does not keep its listener, or what the listener
        // references, from being collected. After collection, getListener returns null.
        this.listenerRef = listener == null ? null : new WeakReference<ValueCallback<Uri, Bitmap>>(listener);
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public void setExtras(Bundle extras) {
        // The first bundle is kept as it is. Later bundles are merged into it, and their keys
        // overwrite equal keys.
        if (this.extras == null)
            this.extras = extras;
        else if (extras != null)
            this.extras.putAll(extras);
    }

    public ValueCallback<Uri, Bitmap> getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = HashUtils.combineObject(result, uri);
        result = HashUtils.combine(result, width);
        result = HashUtils.combine(result, height);
        result = HashUtils.combineObject(result, scaleType);
        return result;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object != null && object instanceof ImageRequest) {
            ImageRequest req = (ImageRequest) object;
            equals = HashUtils.equalsSafe(uri, req.uri) && width == req.width && height == req.height && HashUtils.equalsSafe(scaleType, req.scaleType);
            if (equals) {
                // The listener is checked only after the cheaper field comparisons pass.
                equals &= HashUtils.equalsSafe(getListener(), req.getListener());
            }
        }
        return equals;
    }

    @Override
    public String toString() {
        return String.format("LoadReq: (%s, w=%d, h=%d, type=%s)", uri, width, height, scaleType);
    }
}
