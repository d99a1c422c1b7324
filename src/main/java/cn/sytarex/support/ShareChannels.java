/*
 * Maps a share-channel identifier to the package of the app that handles it and reports whether
 * the device's PackageManager knows that package. The SHARE_THROUGH_* strings are the accepted
 * channel values and the PACKAGE_* strings their target packages.
 */
package cn.sytarex.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class ShareChannels {
    public static final String SHARE_THROUGH_QQ = "share_through_qq";
    public static final String SHARE_THROUGH_WEIXIN = "share_through_weixin";
    public static final String SHARE_THROUGH_WEIBO = "share_through_weibo";
    public static final String SHARE_THROUGH_MMS = "share_through_mms";
    public static final String SHARE_THROUGH_FACEBOOK = "share_through_facebook";
    public static final String SHARE_THROUGH_LINE = "share_through_line";
    public static final String SHARE_THROUGH_OTHERS = "share_through_others";

    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_WEIXIN = "com.tencent.mm";
    public static final String PACKAGE_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_MMS = "com.android.mms";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_LINE = "jp.naver.line.android";

    /**
     * The generic "others" channel always counts as available. An unrecognised or null channel
     * leaves pkg null and returns false before any lookup, while for example SHARE_THROUGH_LINE
     * resolves to PACKAGE_LINE and is then looked up.
     */
    public static boolean isShareTargetInstalled(Context ctx, String shareChannel) {
        if (TextUtils.equals(shareChannel, SHARE_THROUGH_OTHERS)) {
            return true;
        }
        final String pkg;
        if (TextUtils.equals(shareChannel, SHARE_THROUGH_QQ)) {
            pkg = PACKAGE_QQ;
        } else if (TextUtils.equals(shareChannel, SHARE_THROUGH_WEIXIN)) {
            pkg = PACKAGE_WEIXIN;
        } else if (TextUtils.equals(shareChannel, SHARE_THROUGH_WEIBO)) {
            pkg = PACKAGE_WEIBO;
        } else if (TextUtils.equals(shareChannel, SHARE_THROUGH_MMS)) {
            pkg = PACKAGE_MMS;
        } else if (TextUtils.equals(shareChannel, SHARE_THROUGH_FACEBOOK)) {
            pkg = PACKAGE_FACEBOOK;
        } else if (TextUtils.equals(shareChannel, SHARE_THROUGH_LINE)) {
            pkg = PACKAGE_LINE;
        } else {
            pkg = null;
        }
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        boolean installed = false;
        // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching the
        // next line means the package is present. GET_UNINSTALLED_PACKAGES also matches packages
        // that were removed but kept their data. Any exception, including one from a null ctx,
        // yields false.
        try {
            final PackageManager mPackageManager = ctx.getPackageManager();
            mPackageManager.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
}
