package com.garteria;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public class ImageUtils {

  /**
   * The placeholder is shown while loading, when the url is empty, and when loading fails; the
   * callback then hears onSuccess or onError.
   */
  public static void loadImage(Context context, String url, int placeholder, ImageView view, Callback callback) {
    ImageLoader.request(context, url).placeholder(placeholder).error(placeholder).into(view, callback);
  }
}
