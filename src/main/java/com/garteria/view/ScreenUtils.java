/*
 * Caches display geometry for static helpers. init reads the default display once and stores the
 * short and long sides in portrait order, the density, an estimated diagonal in inches and the
 * resource metrics. Width and height are re-read live when init has run, so they follow rotation;
 * otherwise they fall back to the cached sides. The dp converters depend on the stored density or
 * metrics, so init must run first. refreshVisibleFrameTop reads the window's visible-frame top and
 * keeps the first nonzero value.
 */
package com.garteria.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * 屏幕相关的工具类,获得屏幕宽度，dp和px转换:dpToPx;dpToPxSimple;dpToPxViaMetrics
 *
 * 系统装饰栏高度获取失败时默认为30dp
 */
public class ScreenUtils {

  /**
   * 短边
   */
  private static int shortSide;
  /**
   * 长边
   */
  private static int longSide;
  /**
   * Zero means not yet measured; a frame top of 0 leaves it at 0, so the next call measures again.
   */
  private static int visibleFrameTop = 0;
  private static WindowManager windowManager = null;
  private static DisplayMetrics displayMetrics = null;
  private static double diagonalInches;
  private static float density;

  private static int cachedWidth;
  private static int cachedHeight;

  public static float MAX_LOW_END_DIAGONAL_INCHES = 95.0F;

  public static void init(Context context) {
    windowManager = (WindowManager) context
        .getSystemService(Context.WINDOW_SERVICE);

    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    // Estimates the size as pixels over density times 160, e.g. 1080x1920 at density 3 gives
    // sqrt(4852800) ≈ 2202.9 px / 480 ≈ 4.59 inches.
    diagonalInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                               + metrics.heightPixels * metrics.heightPixels)
                     / (metrics.density * 160f);
    density = metrics.density;

    shortSide = metrics.widthPixels;
    longSide = metrics.heightPixels;
    // Swapping makes shortSide the smaller dimension whatever the orientation was at init.
    if (shortSide > longSide) {
      int temp = shortSide;
      shortSide = longSide;
      longSide = temp;
    }

    displayMetrics = context.getResources().getDisplayMetrics();

    Log.e("Screen", shortSide + "," + longSide);
  }

  /**
   * 返回屏幕的宽度，单位是像素,重新获取一遍屏幕参数，如果wm为空，返回默认的值
   *
   * @return 手机竖屏和横屏获得的值是不一样的
   */
  public static int getScreenWidth() {
    int width;
    if (windowManager != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      width = metrics.widthPixels;
    } else {
      // Without init the cached short side is used, which is 0 if init never ran.
      width = shortSide;
    }
    return width;
  }

  /**
   * 返回屏幕的高度，单位是像素
   *
   * @return 手机竖屏和横屏获得的值是不一样的
   */
  public static int getScreenHeight() {
    int height;
    if (windowManager != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      height = metrics.heightPixels;
    } else {
      height = longSide;
    }
    return height;
  }

  public static int refreshVisibleFrameTop(Activity act) {
    if (visibleFrameTop == 0) {
      Rect frame = new Rect();
      act.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
      visibleFrameTop = frame.top;
    }
    return visibleFrameTop;
  }


  /**
   * 获取系统装饰栏高度appContext
   *
   * @return 返回系统装饰栏高度 px
   */
  public static int getStatusBarHeight(Context context) {
    int statusBarHeight;

    try {
      Context appContext = context.getApplicationContext();
      Resources res = appContext.getResources();
      // getIdentifier yields 0 when the dimen is absent, and getDimensionPixelSize throws for id
      // 0, which lands in the fallback below.
      int statusBarHeightResourceID = res.getDimensionPixelSize(res
          .getIdentifier("status_bar_height",
              "dimen", "android"));
      statusBarHeight = statusBarHeightResourceID;
    } catch (Exception ex) {
      ex.printStackTrace();
      // The 30dp fallback uses the density stored by init.
      statusBarHeight = dpToPx(30);
    }

    return statusBarHeight;
  }

  /**
   * 短边
   */
  public static int getShortSide() {
    return shortSide;
  }

  /**
   * 长边
   */
  public static int getLongSide() {
    return longSide;
  }

  public static int getVisibleFrameTop() {
    return visibleFrameTop;
  }

  public static double getDiagonalInches() {
    return diagonalInches;
  }

  public static float getDensity() {
    return density;
  }

  /**
   * Converts dp to px values.
   *
   * @param dp the dp value to convert
   * @return the converted px value
   */
  public static int dpToPx(float dp) {
    // Rounds half up, e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
    return (int) (dp * density + 0.5f);
  }

  /**
   * Converts dp to px values using density scale factor.
   *
   * @param dp the dp value to convert
   * @return the converted px value
   */
  public static int dpToPxSimple(float dp) {
    return (int) (dp * getDensity() + 0.5f);
  }


  /**
   * Converts dp to px values using display metrics.
   *
   * @param dp the dp value to convert
   * @return the converted px value
   */
  public static int dpToPxViaMetrics(float dp) {
    // The cast truncates, so 10dp at density 2.75 gives 27 here against 28 from dpToPx.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
  }
}
