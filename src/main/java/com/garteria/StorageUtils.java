package com.garteria;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

  private static final String TAG = "StorageToolKit";

  public static String getCachePath(Context context) {
    return context.getCacheDir().getPath();
  }

  public static String getStoragePath(Context context, String directory) {
    String path;
    // Built-in external storage counts even when unmounted. The fallback only builds a path string
    // and does not create the directory.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
      path = context.getExternalFilesDir(directory).getPath();
    } else {
      path = context.getFilesDir().getPath() + File.separator + directory;
    }
    Logger.debug(TAG, "Get StoragePath " + path);
    return path;
  }
}
