package com.garteria;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoadUtils {

  /**
   * Same as ImageLoader.load: the placeholder also stands in when the url is empty or fails.
   */
  public static void loadImage(Context context, String url, ImageView view, int placeholder) {
    ImageLoader.load(context, url, view, placeholder);
  }
}
