/*
 * Clears every stored WebView cookie, first creating the cookie sync manager from the application
 * context.
 */
package cn.sytarex.support;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class WebCookies {
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }
}
