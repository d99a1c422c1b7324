/*
 * Asks PackageManager whether a package is known, with a shortcut for the package named in
 * facebookPkgName.
 */
package cybemex.project.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class CheckApkExist {

    private static String facebookPkgName = "com.facebook.katana";

    /**
     * 检测应用是否存在
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return true:存在,false:不存在
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // GET_UNINSTALLED_PACKAGES also finds apps that were removed with their data kept.
                // An empty name or any lookup exception gives false.
                packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean checkFacebookExist(Context context) {
        return checkApkExist(context, facebookPkgName);
    }
}
