package com.garteria;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images into ImageViews with Picasso. Resized loads are center-cropped to the given size in
 * pixels.
 */
public class ImageLoader {

  public static void load(Context context, String url, ImageView view) {
    request(context, url).into(view);
  }

  /**
   * The placeholder is shown while loading, when the url is empty, and when loading fails.
   */
  public static void load(Context context, String url, ImageView view, int placeholder) {
    request(context, url).placeholder(placeholder).error(placeholder).into(view);
  }

  public static void load(Context context, String url, ImageView view, Callback callback) {
    request(context, url).into(view, callback);
  }

  public static void load(Context context, String url, ImageView view, int width, int height) {
    request(context, url).resize(width, height).centerCrop().into(view);
  }

  public static void load(Context context, int resId, ImageView view, int width, int height) {
    Picasso.with(context).load(resId).resize(width, height).centerCrop().into(view);
  }

  public static void load(Context context, File file, ImageView view) {
    Picasso.with(context).load(file).into(view);
  }

  public static void loadImage(Context context, String url, ImageView view) {
    load(context, url, view);
  }

  public static void loadImage(Context context, String url, ImageView view, int placeholder) {
    load(context, url, view, placeholder);
  }

  public static void loadResized(Context context, String url, int width, int height, ImageView view) {
    load(context, url, view, width, height);
  }

  public static void loadWithSize(Context context, String url, ImageView view, int width, int height) {
    load(context, url, view, width, height);
  }

  /**
   * Picasso throws on an empty path but treats null as "no image", so an empty url becomes null.
   */
  static RequestCreator request(Context context, String url) {
    return Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url);
  }
}
