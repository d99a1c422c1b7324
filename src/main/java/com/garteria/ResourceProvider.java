package com.garteria;

import android.content.Context;
import android.content.res.Resources;

/**
 * Gives access to the app's resources where no Context is at hand. init must run first.
 */
public class ResourceProvider {

  private static Context context;

  public static void init(Context context) {
    ResourceProvider.context = context.getApplicationContext();
  }

  public static Resources get() {
    return context.getResources();
  }
}
