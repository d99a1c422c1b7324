package com.garteria;

import android.os.Build;

import java.util.UUID;

public class PseudoIdUtils {

  /**
   * A name-based UUID of the device's Build fields. It needs no permission and stays the same
   * across reinstalls, but identical device models share it.
   */
  public static String getUniquePseudoId() {
    String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
        + Build.MODEL + Build.PRODUCT;
    return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
  }
}
