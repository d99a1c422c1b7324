package com.garteria;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.toolkit.callback.ValueCallback;

/**
 * Loads bitmaps with Picasso on the ThreadUtils worker thread. The callback runs on that thread,
 * with null when loading fails. Resized loads are center-cropped to the given size in pixels.
 */
public class BitmapLoader {

  public static void loadUrl(Context context, String url, ValueCallback<Bitmap> callback) {
    load(ImageLoader.request(context, url), callback);
  }

  public static void loadResizedUrl(Context context, String url, int width, int height, ValueCallback<Bitmap> callback) {
    load(ImageLoader.request(context, url).resize(width, height).centerCrop(), callback);
  }

  public static void loadResource(Context context, int resId, ValueCallback<Bitmap> callback) {
    load(Picasso.with(context).load(resId), callback);
  }

  public static void loadResizedResource(Context context, int resId, int width, int height, ValueCallback<Bitmap> callback) {
    load(Picasso.with(context).load(resId).resize(width, height).centerCrop(), callback);
  }

  private static void load(RequestCreator request, ValueCallback<Bitmap> callback) {
    ThreadUtils.execute(() -> {
      Bitmap bitmap = null;
      try {
        bitmap = request.get();
      } catch (Exception e) {
        e.printStackTrace();
      }
      callback.func(bitmap);
    });
  }
}
