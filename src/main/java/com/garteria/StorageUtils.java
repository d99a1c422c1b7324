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
    // Built-in external storage is tried even when unmounted; if it is unavailable, the fallback is used.
    // The fallback only builds a path string and does not create the directory.
    File externalDir = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
        ? context.getExternalFilesDir(directory) : null;
    if (externalDir != null) {
      path = externalDir.getPath();
    } else {
      path = context.getFilesDir().getPath() + File.separator + directory;
    }
    Logger.debug(TAG, "Get StoragePath " + path);
    return path;
  }
}
