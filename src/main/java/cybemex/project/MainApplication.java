package cybemex.project;

import android.content.Context;

import cn.sytarex.service.SytarexApplication;

import com.garteria.ResourceProvider;
import com.garteria.ToastUtils;
import com.norvenex.transport.AppParamsDecorate;
import com.norvenex.transport.BaseUrls;
import com.norvenex.transport.GlobalDecorateManager;
import com.norvenex.transport.RequestFactory;

import cybemex.project.common.api.AppInfo;

/**
 * The app's Application, created by the host from the manifest. Screens and helpers reach it,
 * as a Context, through getInstance() and g().
 */
public class MainApplication extends SytarexApplication {

    private static MainApplication sInstance;

    /**
     * Set once onCreate has run; screens opened before that finish at once.
     */
    private boolean mInitialized;

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static MainApplication g() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.setContext(this);
        ResourceProvider.init(this);
        // The backend's URLs (as NativeJSModule.updateRequestUrl saved them), the app's id and its
        // signed parameters, for every request
        BaseUrls.load(this);
        RequestFactory.setAppName(AppInfo.getApp());
        GlobalDecorateManager.INSTANCE.setHeaderDecorate(new AppParamsDecorate());
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }
}
