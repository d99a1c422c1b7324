/*
 * Builds the single process-wide Config. The class name comes from the "MID_CONFIG" manifest
 * meta-data, or else defaults to the package name plus ".MidConfig". That class is loaded by
 * reflection through its Context constructor, and any failure falls back to the built-in
 * DefaultConfig. The result is cached in a volatile static and returned on every later call,
 * whatever context is passed then.
 */
package cn.sytarex.service.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.service.ServiceComponent;

import java.io.File;
import java.util.HashMap;

public final class ConfigFactory {
    private static final String LOG_TAG = "ConfigFactory";
    private static final String DEF_CONFIG_NAME = "cn.sytarex.android.MidConfig";
    private static volatile Config sConfig = null;

    /**
     * Double-checked locking. sConfig is volatile so other threads see a fully built instance.
     * Only the first caller's application context is used to build it.
     */
    public static Config getConfig(Context context) {
        if (sConfig == null) {
            synchronized(ConfigFactory.class) {
                if (sConfig == null) {
                    Context appContext = context.getApplicationContext();
                    sConfig = createConfig(appContext != null ? appContext : context);
                }
            }
        }
        return sConfig;
    }

    private static Config createConfig(Context context) {
        Config cfg = null;
        String className = null;
        try {
            // Any failure here is swallowed, including a missing metaData bundle, so className
            // stays null and the default name is used.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            className = appInfo.metaData.getString("MID_CONFIG");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(className)) {
            Log.i(LOG_TAG, "Not define KSC_MID_CONFIG meta-data in AndroidManifest.xml");
            // Example: package "com.example.app" gives "com.example.app.MidConfig".
            className = context.getPackageName() + ".MidConfig";
        }

        try {
            // The class must be a Config subclass with a public constructor taking a Context. A
            // missing class, a wrong type or a constructor that throws all end in the catch.
            cfg = (Config)(Class.forName(className).getConstructor(Context.class).newInstance(context));
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed load cofig from " + className, t);
            // Because of this fallback, createConfig never returns null.
            cfg = new DefaultConfig(context);
        }
        return cfg;
    }

    /**
     * Fallback used when the configured class cannot be loaded. It stores files under "sytarex" on
     * external storage and requires no services.
     */
    private static class DefaultConfig extends Config {
        private DefaultConfig(Context context) {
            super(context);
        }

        @Override
        public String getLocalFileRoot() {
            return new File(Environment.getExternalStorageDirectory(), "sytarex").getPath();
        }

        @Override
        public HashMap<String, Class<? extends ServiceComponent>> getRequireServices() {
            return new HashMap<String, Class<? extends ServiceComponent>>();
        }

        @Override
        public String getActionPrefix() {
            return "com.sytarex.android";
        }
    }
}
