/*
 * Passes to ImageLoader.load, whose callback hears onSuccess or onError when loading ends.
 */
package com.garteria;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class PicassoUtils {

  public static void loadImage(Context context, String url, ImageView view, Callback callback) {
    ImageLoader.load(context, url, view, callback);
  }
}
