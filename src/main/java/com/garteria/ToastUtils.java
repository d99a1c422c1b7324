/*
 * Shows toasts through a static Context that setContext() must supply before any call. createToast
 * builds a custom toast from a ToastConfig, inflating its layout and converting its offsets from
 * dp to pixels, and leaves showing it to the caller.
 */
package com.garteria;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.garteria.view.ScreenUtils;

public class ToastUtils {

  /**
   * Stays null until setContext() is called; every method here reads it.
   */
  public static Context context;

  public static void setContext(Context context) {
    ToastUtils.context = context;
  }

  public static void showShort(String msg) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  public static void showLong(String msg) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
  }

  public static void showShort(int stringId) {
    showShort(context.getString(stringId));
  }

  public static void showLong(int stringId) {
    showLong(context.getString(stringId));
  }

  /**
   * The offsets are in dp and pass through ScreenUtils.dpToPx before setGravity; the toast is
   * returned without being shown.
   */
  public static Toast createToast(ToastConfig config) {
    Toast toast = new Toast(context);
    toast.setView(LayoutInflater.from(context).inflate(config.layout, null));
    toast.setGravity(config.gravity,
        ScreenUtils.dpToPx(config.xOffset),
        ScreenUtils.dpToPx(config.yOffset)
    );
    toast.setDuration(config.duration);
    return toast;
  }

  /**
   * Fields left unset stay 0: a duration of 0 equals Toast.LENGTH_SHORT, and a gravity of 0 means
   * no gravity.
   */
  public static class ToastConfig {

    private int layout;
    private int gravity;
    private int xOffset;
    private int yOffset;
    private int duration;


    public void setLayout(int layout) {
      this.layout = layout;
    }

    public void setGravity(int gravity) {
      this.gravity = gravity;
    }

    public void setXOffset(int xOffset) {
      this.xOffset = xOffset;
    }

    public void setYOffset(int yOffset) {
      this.yOffset = yOffset;
    }

    public void setDuration(int duration) {
      this.duration = duration;
    }
  }
}
