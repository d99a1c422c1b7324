/*
 * Keeps the app's content provider authority in one static field shared by every subclass. The
 * framework fills it through attachInfo. Before that, initAuthority can find it by scanning the
 * package's declared providers. getAuthority reads it and throws while it is unset.
 */
package cn.sytarex.service.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.service.ContentProviderCompat;

public abstract class AbsContentProvider extends ContentProviderCompat {
    private final static String TAG = "AbsContentProvider";
    private static String authority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Each attach overwrites the shared value, so the last provider attached decides it.
        authority = info.authority;
        super.attachInfo(context, info);
    }

    private static Class<?> loadClass(String name){
        Class<?> ret = null;
        try {
            ret = Class.forName(name);
        } catch(Throwable t){}
        return ret;
    }

    public static void initAuthority(Context context, Class<? extends AbsContentProvider> clazz){
        // Does nothing once an authority is known.
        if(authority == null){
            ProviderInfo[] providers = null;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
                providers = pInfo.providers;
            } catch(PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Failed get Package info.", e);
            }
            ProviderInfo provider = null;
            if(providers != null){
                final String fullName = clazz.getName();
                for(int i = 0; i < providers.length; i++){
                    // A declared provider matches by exact class name or, if its class can be
                    // loaded, by being a subclass of clazz. The first match in declaration order
                    // is taken.
                    if(TextUtils.equals(providers[i].name, fullName)){
                        provider = providers[i];
                        break;
                    } else {
                        Class<?> clazzName = loadClass(providers[i].name);
                        if(clazzName != null && clazz.isAssignableFrom(clazzName)){
                            provider = providers[i];
                            break;
                        }
                    }
                }
            }
            // When nothing matches, including when the package info could not be read,
            // IllegalArgumentException is thrown.
            if(provider != null)
                authority = provider.authority;
            else
                throw new IllegalArgumentException("Not found the definition for this Provider in AndroidManifest.xml.");

        }
    }

    public static String getAuthority(){
        if(authority == null)
            throw new RuntimeException("The method must call after class instantiated by framework.");
        return authority;
    }
}
