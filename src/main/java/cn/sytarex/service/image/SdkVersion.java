package cn.sytarex.service.image;

import android.os.Build;

/**
 * The API level of the device this runs on.
 */
public final class SdkVersion {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private SdkVersion() {
    }
}
