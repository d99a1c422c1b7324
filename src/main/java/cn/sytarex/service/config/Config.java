/*
 * Supplies the per-app settings the service layer reads: where files are stored, which service
 * components to create, the prefix for intent actions, and optional hooks with default answers.
 * Subclasses must provide the required services and the action prefix. getStoreRoot resolves the
 * storage directory once, creating it if needed, and caches it. getAction builds every action name
 * from the prefix.
 */
package cn.sytarex.service.config;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.service.SytarexService;
import cn.sytarex.service.ServiceCaller;
import cn.sytarex.service.ServiceComponent;
import cn.sytarex.service.ServiceManager;
import cn.sytarex.support.FileUtils;

import java.io.File;
import java.util.HashMap;

public abstract class Config {
    private static final String LOG_TAG = "Config";
    private static final String ACTION_EMPTY = "EMPTY";
    private File mStoreRoot = null;

    protected final Context mContext;

    public Config(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * The default root is the app's external files directory from FileUtils. When an override
     * returns null or empty, getStoreRoot falls back to that same directory.
     */
    public String getLocalFileRoot() {
        return FileUtils.getExternalFilesDir(mContext, false).toString();
    }

    public ServiceCaller getServiceCaller(ServiceManager manager) {
        return new ServiceCaller(manager);
    }

    /**
     * The first result is cached in mStoreRoot, so later changes to getLocalFileRoot are not seen.
     */
    public final File getStoreRoot() {
        if (mStoreRoot != null) {
            return mStoreRoot;
        }
        File storeRoot = null;
        String path = getLocalFileRoot();
        if (TextUtils.isEmpty(path)) {
            Log.w(LOG_TAG, "Store path from Appliction is empty, reset to default.");
            storeRoot = FileUtils.getExternalFilesDir(mContext, false);
        } else {
            storeRoot = new File(path);
        }
        // A failed mkdirs is ignored, and the directory is cached and returned anyway.
        if (!storeRoot.exists()) {
            storeRoot.mkdirs();
        }
        mStoreRoot = storeRoot;
        return storeRoot;
    }

    public abstract HashMap<String, Class<? extends ServiceComponent>> getRequireServices();

    public abstract String getActionPrefix();

    /**
     * A null or empty op becomes "EMPTY". For example, prefix "com.sytarex.android" with op "start"
     * gives "com.sytarex.android.start".
     */
    public final String getAction(String op) {
        if (TextUtils.isEmpty(op)) {
            op = ACTION_EMPTY;
        }
        return getActionPrefix() + "." + op;
    }

    public boolean isBackgroundDataDisabled() {
        return false;
    }

    public long reportLogExistDuration() {
        return 0;
    }

    public Notification createNotification(SytarexService sytarexService) {
        return null;
    }
}
