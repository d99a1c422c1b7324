/*
 * The process-wide Application object: it publishes itself as a static singleton and creates a
 * reporter in onCreate. It creates its ServiceManager lazily, answers the custom
 * "ImageCacheService" name in getSystemService with one shared ImageCache, and checks whether it
 * runs in the package's default process. sInstance is set in attachBaseContext, which runs before
 * onCreate, so getInstance works during onCreate.
 */
package cn.sytarex.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.sytarex.analytics.UmengReporter;
import cn.sytarex.service.image.AppIconFetcher;
import cn.sytarex.service.image.FileThumbnailLoader;
import cn.sytarex.service.image.ImageCache;
import cn.sytarex.service.loader.PortraitLoader;

import java.util.List;

public class SytarexApplication extends Application implements ServiceManager.ServiceManagerListener {

    /**
     * Null until attachBaseContext runs.
     */
    private static SytarexApplication sInstance;

    /**
     * Stays false until checkRunningProcess finds a match, so isUIProcess is only meaningful after
     * that call.
     */
    private boolean mRunInUIProcess;

    private static final String LOG_TAG = "SytarexApplication";

    public static SytarexApplication getInstance() {
        return sInstance;
    }
    
    private UmengReporter mReporter;

   
    @Override
    public void onCreate() {
        super.onCreate();
        mReporter = new UmengReporter(this);
    }

    /**
     * Null if asked for before onCreate has run.
     */
    public UmengReporter getReporter() {
        return mReporter;
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onServiceDisconnected() {
    }

    public boolean isUIProcess() {
        return mRunInUIProcess;
    }

    private ServiceManager mServiceManager;

    /**
     * Created on first use; it binds to SytarexService and reports the connection to this
     * application's onServiceConnected/onServiceDisconnected.
     */
    public synchronized ServiceManager getServiceManager() {
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager(this, this);
        }
        return mServiceManager;
    }

    ImageCache mImageCache;
    @Override
    public Object getSystemService(String name) {
        if("ImageCacheService".equals(name)) {
            // Built on the first request for this name, with the loaders for file, app icon and
            // portrait (http) URIs. Later requests return the same instance.
            if(mImageCache == null) {
                mImageCache = new ImageCache(this);
                // The cache is set up with this timeout and three loaders before it is first
                // returned, so callers never see a cache without loaders.
                mImageCache.setTimeout(30000L);
                mImageCache.getLoaderFactory().register(new FileThumbnailLoader());
                mImageCache.getLoaderFactory().register(new AppIconFetcher());
                mImageCache.getLoaderFactory().register(new PortraitLoader(this));
            }
            return mImageCache;
        }
        else {
            return super.getSystemService(name);
        }
    }

    public boolean checkRunningProcess() {
        try {
            final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            final String myPackage = getPackageName();
            final int myPid = android.os.Process.myPid();

            for (final ActivityManager.RunningAppProcessInfo info : processes) {
                // The package's default process is named after the package, so a matching pid and
                // name mean this is not a separate ":"-suffixed process.
                if (info.pid == myPid && myPackage.equals(info.processName)) {
                    mRunInUIProcess = true;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }
}
