package cybemex.project;

import android.content.Context;

import cn.sytarex.service.SytarexApplication;

import com.garteria.ResourceProvider;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.norvenex.transport.AppParamsDecorate;
import com.norvenex.transport.BaseUrls;
import com.norvenex.transport.GlobalDecorateManager;
import com.norvenex.transport.RequestFactory;

import com.zxy.tiny.Tiny;

import cybemex.project.common.api.AppInfo;
import cybemex.project.common.bridge.channel.NativeJSModule;
import cybemex.project.common.bridge.picker.PickerModule;
import cybemex.project.common.engine.MiniGameEngine;
import cybemex.project.common.exhibition.gift.GiftLocalManifestManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.engine.RoomSocketEngineManager;
import cybemex.project.common.floatwindow.SmallWindowManager;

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

    private final GameLifecycle mGameLifecycle = new GameLifecycle();
    private final RoomSocketEngineManager mSocketEngine = new RoomSocketEngineManager();
    private final MiniGameEngine mMiniGameEngine = new MiniGameEngine();
    private final SmallWindowManager mSmallWindowManager = new SmallWindowManager();
    private final PickerModule mPickerModule = new PickerModule();

    /**
     * Set by the app's React package when the React Native host creates its modules.
     */
    private NativeJSModule mNativeJSModule;

    public static MainApplication getInstance() {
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
        MessageUtils.setBindContext(this);
        ResourceProvider.init(this);
        ScreenUtils.init(this);
        // The backend's URLs (as NativeJSModule.updateRequestUrl saved them), the app's id and its
        // signed parameters, for every request
        BaseUrls.load(this);
        RequestFactory.setAppName(AppInfo.getApp());
        GlobalDecorateManager.INSTANCE.setHeaderDecorate(new AppParamsDecorate());
        Tiny.getInstance().init(this);
        GiftLocalManifestManager.Init(this);
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public GameLifecycle getGameLifecycle() {
        return mGameLifecycle;
    }

    /**
     * The socket engine of the room the user is in (werewolf, voice or private room).
     */
    public RoomSocketEngineManager getSocketEngine() {
        return mSocketEngine;
    }

    /**
     * The same room engine, as the voice room starts and stops it.
     */
    public RoomSocketEngineManager getRoomEngine() {
        return mSocketEngine;
    }

    public MiniGameEngine getMiniGameEngine() {
        return mMiniGameEngine;
    }

    public SmallWindowManager getSmallWindowManager() {
        return mSmallWindowManager;
    }

    public PickerModule getPickerModule() {
        return mPickerModule;
    }

    public NativeJSModule getNativeJSModule() {
        return mNativeJSModule;
    }

    public void setNativeJSModule(NativeJSModule module) {
        mNativeJSModule = module;
    }

    /**
     * Whether the user is in a werewolf game with its voice started: the game screen calls
     * onEnter once voice is up and onLeave when it closes.
     */
    public static class GameLifecycle {

        private boolean mInGame;

        public void onEnter() {
            mInGame = true;
        }

        public void onLeave() {
            mInGame = false;
        }

        public boolean isInGame() {
            return mInGame;
        }
    }
}
