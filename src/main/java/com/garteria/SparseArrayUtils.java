package com.garteria;

import android.util.SparseArray;

import rx.functions.Action1;

public class SparseArrayUtils {

  /**
   * Runs the action on every value, in key order. The array itself is left unchanged.
   */
  public static <T> void destroyAll(SparseArray<T> array, Action1<T> action) {
    for (int i = 0; i < array.size(); i++) {
      action.call(array.valueAt(i));
    }
  }
}
