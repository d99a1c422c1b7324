package com.garteria;

import android.util.Log;

import cn.sytarex.build.BuildConfig;

/**
 * Logs through android.util.Log. Debug-level messages (d, debug, log) are written only while
 * debugEnabled is true; the other levels are always written.
 */
public class Logger {

  public static final boolean DEBUG = BuildConfig.DEBUG;

  /**
   * Starts as DEBUG and can be switched at run time.
   */
  public static boolean debugEnabled = DEBUG;

  public static void d(String tag, String msg) {
    debug(tag, msg);
  }

  public static void log(String tag, String msg) {
    debug(tag, msg);
  }

  /**
   * Messages are passed through String.valueOf, since callers often log e.getMessage(), which may
   * be null, and Log rejects a null message.
   */
  public static void debug(String tag, String msg) {
    if (debugEnabled) {
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void i(String tag, String msg) {
    Log.i(tag, String.valueOf(msg));
  }

  public static void info(String tag, String msg) {
    Log.i(tag, String.valueOf(msg));
  }

  public static void warn(String tag, String msg) {
    Log.w(tag, String.valueOf(msg));
  }

  public static void e(String tag, String msg, Throwable tr) {
    Log.e(tag, String.valueOf(msg), tr);
  }

  public static void error(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  public static void error(String tag, String msg, Throwable tr) {
    Log.e(tag, String.valueOf(msg), tr);
  }
}
