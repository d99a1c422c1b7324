package com.garteria;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures how long a named piece of code takes: recordCodeStart marks the start and
 * recordCodeEnd logs the elapsed milliseconds through Logger.debug.
 */
public class CodeTimeRecord {

  private static final String TAG = "CodeTimeRecord";

  public static final CodeTimeRecord iRecord = new CodeTimeRecord();

  private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

  public void recordCodeStart(String name) {
    startTimes.put(name, SystemClock.elapsedRealtime());
  }

  /**
   * Only the first end after a start is logged; an end without a start does nothing.
   */
  public void recordCodeEnd(String name) {
    Long start = startTimes.remove(name);
    if (start != null) {
      Logger.debug(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
  }
}
