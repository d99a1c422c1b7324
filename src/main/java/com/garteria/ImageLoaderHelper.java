/*
 * Passes straight to ImageLoader.load, with no placeholder, size or callback.
 */
package com.garteria;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoaderHelper {

  public static void loadImage(Context context, String url, ImageView view) {
    ImageLoader.load(context, url, view);
  }
}
