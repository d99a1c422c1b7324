/*
 * Posts runnables to the main thread through one Handler bound to the main looper; the Safely
 * variants wrap each runnable so a thrown Exception is printed instead of propagating.
 */
package com.garteria;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {

  private static Handler handler = new Handler(Looper.getMainLooper());

  public static void removeCallbacks(Runnable runnable) {
    if (handler == null) {
      return;
    }
    handler.removeCallbacks(runnable);
  }

  public static Handler getHandler() {
    return handler;
  }

  public static void post(Runnable runnable) {
    handler.post(runnable);
  }

  public static void postSafely(Runnable runnable) {
    postDelayedSafely(runnable, 0);
  }

  /**
   * The Handler receives the wrapping lambda, not the runnable itself, so removeCallbacks with the
   * original runnable will not remove it.
   */
  public static void postDelayedSafely(Runnable runnable, long delay) {
    handler.postDelayed(() -> {
      try {
        runnable.run();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }, delay);
  }

  public static void postDelayed(Runnable runnable, long delay) {
    handler.postDelayed(runnable, delay);
  }
}
