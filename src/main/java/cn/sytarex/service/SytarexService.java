/*
 * Hosts a set of sub-service components and sub-API objects inside one Android service, creating
 * each by reflection from name-to-class maps that configuration can extend. Start intents are
 * queued on a shared event thread and handed to the component registered for their action through
 * handleCommand. Events from postEvent go either to one component named by class or to every
 * listener of the action through forwardIntent. Each delivery posts a delayed MNR message to the
 * main looper and removes it when the handler returns, so only slow handlers are logged. After
 * actions and unbinds a stop check runs, and the service stops only when no client is bound and no
 * component asks to stay or wait.
 */
package cn.sytarex.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sytarex.sdk.AppMiddlewareApi;
import cn.sytarex.sdk.CustomApi;
import cn.sytarex.sdk.SytarexApi;
import cn.sytarex.sdk.SdkFeatures;
import cn.sytarex.sdk.SubApi;
import cn.sytarex.service.config.ConfigFactory;
import cn.sytarex.service.connection.UDPCheckerService;
import cn.sytarex.service.loader.ThumbService;
import cn.sytarex.service.c.OrbitApi;
import cn.sytarex.service.c.OrbitService;
import cn.sytarex.service.provider.SytarexProvider;
import cn.sytarex.service.provider.ProviderHelper;
import cn.sytarex.support.ConstInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SytarexService extends Service implements ServiceComponent, ServiceConstants {

    /**
     * Mode for MNR messages from a NamedHandler; postMnr maps any mode other than action or event
     * to this value.
     */
    private static final int MODE_CUSTOM = 3;
    /**
     * Internal event that this service posts with EXTRA_NO_MNR once after sub-APIs and again after
     * sub-services are set up; forwardIntent acts on it only when this service is the sender.
     */
    private static final String ACTION_START = "SytarexService.START";
    /**
     * Bundle key under which postEvent stores the event intent and EventHandler reads it back.
     */
    private static final String EXTRA_INTENT = "SytarexService.INTENT";
    public static final String ACTION_TRY_STOP = "SytarexService.TRY_STOP";
    /**
     * Action that handleCommand puts in place of the system connectivity broadcast before
     * reposting it as an event; the original action travels in EXTRA_ORG_ACTION.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "SytarexService.CONNECTIVITY_CHANGE";
    public static final String ACTION_MOUNT_STATE = "SytarexService.MOUNT_STATE";
    /**
     * Boolean extra; when true, dispatchEvent posts no MNR watch message for the event.
     */
    public static final String EXTRA_NO_MNR = "SytarexService.NO_MNR";
    /**
     * Boolean extra; when it is true and a sender is given, dispatchEvent calls the sender's
     * handleIntent after delivering the event.
     */
    public static final String EXTRA_HAS_RESULT = "SytarexService.HAS_RESULT";
    /**
     * Boolean extra read by dispatchAction, with a default of true; false keeps that action from
     * scheduling a stop check.
     */
    public static final String EXTRA_TRY_STOP = "SytarexService.TRY_STOP";
    public static final String EXTRA_ORG_ACTION = "SytarexService.ORG_ACTION";
    public static final String ACTION_SET_FOREGROUND = "SytarexService.SET_FOREGROUND_ACTION";

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "SytarexService";
    /**
     * Delay before a pending MNR message is logged; a handler that returns sooner removes the
     * message without logging.
     */
    private static final long MESSAGE_DELAY_MS = 5000L;
    /**
     * Message codes on the event thread: events carry the sender in obj and the intent in the data
     * bundle, while actions carry the intent in obj.
     */
    private static final int WHAT_EVENT = 0x5208;
    private static final int WHAT_ACTION = 0x5209;
    /**
     * Id meaning that no MNR message was posted; removeMnr ignores it and postMnr never hands it
     * out.
     */
    private static final int NO_ID = -1;

    private static final int MODE_EVENT = 1;
    private static final int MODE_ACTION = 2;

    /**
     * Shared id source for MNR messages, changed only inside the synchronized postMnr.
     */
    private static int messageCounter = NO_ID;
    /**
     * Maps a command name to a component class; the static block seeds three entries, and onCreate
     * and getServiceClass merge configuration entries in, replacing entries with the same name.
     */
    private static final HashMap<String, Class<? extends ServiceComponent>> serviceClasses = new HashMap<String, Class<? extends ServiceComponent>>();

    static {
        serviceClasses.put("thumb_service", ThumbService.class);
        serviceClasses.put("orbit_service", OrbitService.class);
        serviceClasses.put("udp_checker", UDPCheckerService.class);
    }

    /**
     * Maps an API name to a SubApi class; the middleware entry is present only when SdkFeatures
     * does not report it disabled.
     */
    private static final HashMap<String, Class<? extends SubApi>> subApiClasses = new HashMap<String, Class<? extends SubApi>>();

    static {
        subApiClasses.put("base_api", SytarexApi.class);
        subApiClasses.put("custion_api", CustomApi.class);
        if (!SdkFeatures.isMiddlewareDisabled()) {
            subApiClasses.put("banhui_api", AppMiddlewareApi.class);
        }
    }

    /*
     * MNR Define
     */
    private static class MnrMessage {
        /**
         * handler is set only for custom mode; action and event modes pass null here and describe
         * themselves through intent and extra.
         */
        final NamedHandler handler;
        final int mode;
        final Intent intent;
        final Object extra;

        public MnrMessage(int mode, NamedHandler handler, Intent intent, Object extra) {
            this.handler = handler;
            this.mode = mode;
            this.intent = intent;
            this.extra = extra;
        }
    }

    /**
     * Runs on the main looper and logs a warning for each MNR message that stayed queued for the
     * full delay, that is, whose handler had not returned in time.
     */
    private static class MnrLogHandler extends Handler {
        private MnrLogHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof MnrMessage) {
                logMnr((MnrMessage) msg.obj);
            }
        }

        private void logMnr(MnrMessage msg) {
            if (msg != null) {
                StringBuilder sb = new StringBuilder();
                switch (msg.mode) {
                    case MODE_ACTION:
                        sb.append("MNR on Action: ");
                        sb.append(msg.intent);
                        sb.append(", handle by ");
                        sb.append(msg.extra);
                        break;

                    case MODE_EVENT:
                        sb.append("MNR on Event: ");
                        sb.append(msg.intent);
                        sb.append(", handle by ");
                        sb.append(msg.extra);
                        break;

                    // Custom mode reads msg.handler.name, so it needs postMnr to have been given a
                    // handler, as NamedHandler does.
                    case MODE_CUSTOM:
                        sb.append("MNR on a custom handler: ");
                        sb.append(msg.handler.name);
                        if (msg.extra != null) {
                            sb.append(", ext info: ");
                            sb.append(msg.extra);
                        }
                        break;
                }
                Log.w(LOG_TAG, sb.toString());
            }
        }
    }

    /**
     * Shared thread behind EventHandler and every NamedHandler; getEventLooper replaces it when it
     * is null or dead.
     */
    private static HandlerThread eventThread;
    /**
     * Set in onCreate; until then postMnr returns NO_ID and nothing is watched.
     */
    private static MnrLogHandler mnrHandler;

    static void cancelMnr(int id) {
        removeMnr(id);
    }

    /**
     * 获取处理指定command的Service
     * 
     * @param command 需要处理的命令
     * @return 能够处理该命令的Service类，之后本Service会创建该类的实例来处理命令，若找不到能胜任的
     * 类，则返回null
     */
    private static Class<? extends ServiceComponent> getServiceClass(Context context,
            String command) {
        // Merges the configuration's required services into the static map on every lookup, so
        // configured classes replace built-in ones before the name is resolved.
        HashMap<String, Class<? extends ServiceComponent>> map = ConfigFactory.getConfig(context)
                .getRequireServices();
        serviceClasses.putAll(map);
        return serviceClasses.get(command);
    }

    private static Class<? extends SubApi> getSubApiClass(Context context, String apiName) {
        Class<? extends SubApi> clazz = subApiClasses.get(apiName);
        return clazz;
    }

    /**
     * Synchronized so that concurrent callers share one thread. A dead or cleared thread is
     * replaced by a newly started one, and getLooper waits until the new thread's looper is ready.
     */
    private static synchronized Looper getEventLooper() {
        HandlerThread thread = eventThread;
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("SytarexService Event thread");
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
            eventThread = thread;
        }
        return thread.getLooper();
    }

    /**
     * Posts a delayed watch message whose what is the returned id; the caller passes that id to
     * removeMnr once its handler returns, and otherwise MnrLogHandler logs the message after 5000
     * ms.
     */
    private static synchronized int postMnr(int mode, NamedHandler handler, Intent intent, Object extra) {
        if (mnrHandler == null) {
            return NO_ID;
        }

        if (mode != MODE_ACTION && mode != MODE_EVENT) {
            mode = MODE_CUSTOM;
        }

        // Example: the first post returns 0; if the counter ever wraps through negative values, -1
        // is skipped so NO_ID is never issued.
        messageCounter++;
        if (messageCounter == NO_ID) {
            messageCounter = 0;
        }

        MnrMessage mnr = new MnrMessage(mode, handler, intent, extra);
        Message msg = mnrHandler.obtainMessage(messageCounter, mnr);

        mnrHandler.sendMessageDelayed(msg, MESSAGE_DELAY_MS);
        return messageCounter;
    }

    /**
     * Removes every pending message with this what, which cancels the log; it does nothing for
     * NO_ID or before onCreate.
     */
    private static void removeMnr(int id) {
        if (id == NO_ID || mnrHandler == null) {
            return;
        }

        mnrHandler.removeMessages(id);
    }

    /**
     * Private preferences file that holds the cached client id.
     */
    private SharedPreferences preferences;
    private ServiceStartCallback delegate;

    /**
     * Registers each created component and supplies the binder; it is null after onDestroy, and
     * onBind then returns null.
     */
    private ServiceManager binderManager;
    /**
     * Keeps onCreate and onDestroy from running twice, and makes dispatchEvent drop events once it
     * is false.
     */
    private boolean started = false;
    /**
     * Number of binds with the bindServiceManager action; while it is positive, getTimestamp
     * returns -1 and the service does not stop itself.
     */
    private int bindCount = 0;

    /**
     * Filled only in the onCreate loop of initSubServices, and destroySubServices walks this list.
     */
    private final ArrayList<String> serviceNames = new ArrayList<String>();
    /**
     * Component instances by name; getSubService, getTimestamp and the class-targeted route of
     * dispatchEvent read it.
     */
    private final HashMap<String, ServiceComponent> services = new HashMap<String, ServiceComponent>();
    /**
     * At most one handler component per start action; registerActionService keeps the first
     * registration.
     */
    private final HashMap<String, ServiceComponent> actionServices = new HashMap<String, ServiceComponent>();

    /**
     * Subscribers per event action, in registration order; a component appears at most once per
     * action.
     */
    private final HashMap<String, Set<ServiceComponent>> eventListeners = new HashMap<String, Set<ServiceComponent>>();

    /**
     * Static, so every service instance shares it; initSubApis clears and refills it.
     */
    private static final HashMap<String, SubApi> subApis = new HashMap<String, SubApi>();

    /**
     * Read and written under this object's monitor; set in onCreate and cleared in onDestroy after
     * its looper quits.
     */
    private HandlerThread apiThread;

    private Handler apiHandler;

    /**
     * Non-null between initEventLoop and releaseEventLoop; postEvent, onStart and
     * scheduleStopCheck check it before queuing.
     */
    private EventHandler eventHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // A repeated onCreate on the same instance does nothing.
        if (this.started) {
            return;
        }
        this.started = true;

        // Created under the same lock that postToApiThread and getApiLooper use to read the thread
        // and handler.
        synchronized (this) {
            this.apiThread = new HandlerThread("Api common Thread");
            apiThread.start();
            this.apiHandler = new Handler(apiThread.getLooper());
        }

        HashMap<String, Class<? extends ServiceComponent>> mp = ConfigFactory.getConfig(this)
                .getRequireServices();
        // Merged here so that initSubServices also creates the names defined in configuration.
        if (mp != null) {
            serviceClasses.putAll(mp);
        }

        // mnrHandler is static, so each onCreate replaces it with a new handler on the main
        // looper.
        mnrHandler = new MnrLogHandler();
        this.binderManager = new ServiceManager(this);
        preferences = getSharedPreferences("sytarexService_perference", MODE_PRIVATE);
        // Order matters: initEventLoop clears the listeners, so registration must follow it, and
        // the ACTION_START posts in initSubApis and initSubServices need the handler, or postEvent
        // only logs that the service is stopped.
        initEventLoop();
        registerSystemEvents();

        // Sub-APIs are built first, so subApis is already filled when each component's constructor
        // and onCreate run.
        initSubApis();
        initSubServices();
    }

    /**
     * Creates the sytarex folder under external storage if it is absent, and returns the path
     * whether or not it could be created.
     */
    public String getSytarexDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "sytarex");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!this.started) {
            return;
        }

        this.started = false;

        // Quits the api looper under the lock, so postToApiThread sees either a live handler or
        // null.
        synchronized (this) {
            Handler apiHandler = this.apiHandler;
            if (apiHandler != null) {
                Looper looper = apiHandler.getLooper();
                if (looper != null) {
                    looper.quit();
                }
                this.apiHandler = null;
                this.apiThread = null;
            }
        }

        // Quits the shared event looper and clears the listeners; after this, postEvent drops
        // events and scheduleStopCheck calls tryStop directly.
        releaseEventLoop();

        // Must run before binderManager is set to null, because destroySubServices clears its
        // registrations.
        destroySubServices();

        this.binderManager = null;
        this.bindCount = 0;

        Intent i = new Intent();
        i.setAction(ConnectivityManager.CONNECTIVITY_ACTION);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // A SecurityException from sendBroadcast is logged rather than thrown, so the rest of
        // onDestroy still runs.
        try {
            sendBroadcast(i);
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "Failed send connectivity broadcast.", e);
        }

        Toast.makeText(this, "-------------------------------------------", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reuses an existing handler if there is one; listener registrations are cleared in every
     * case.
     */
    private void initEventLoop() {
        if (this.eventHandler == null) {
            this.eventHandler = new EventHandler();
        }
        this.eventListeners.clear();
    }

    /**
     * The service handles the connectivity and media actions itself through handleCommand, and
     * listens to its own start and try-stop events through forwardIntent.
     */
    private void registerSystemEvents() {
        this.registerActionService(ConnectivityManager.CONNECTIVITY_ACTION, this);
        this.registerActionService(Intent.ACTION_MEDIA_MOUNTED, this);
        this.registerActionService(Intent.ACTION_MEDIA_EJECT, this);

        this.registerEventListener(ACTION_START, this);
        this.registerEventListener(ACTION_TRY_STOP, this);
    }

    /**
     * Clears the static eventThread so that the next getEventLooper starts a new thread.
     */
    private void releaseEventLoop() {
        if (this.eventHandler != null) {
            Looper looper = this.eventHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }

            this.eventHandler = null;
            eventThread = null;
        }
        this.eventListeners.clear();
    }

    /**
     * Each sub-API is built through a public constructor that takes a Context; an unknown name or
     * a failed construction throws IllegalStateException out of onCreate.
     */
    private void initSubApis() {
        subApis.clear();
        Object[] apiNames = subApiClasses.keySet().toArray();
        for (Object apiName : apiNames) {
            SubApi subApi = createSubApi(String.valueOf(apiName));
            if (subApi != null) {
                subApis.put(String.valueOf(apiName), subApi);
            }
        }
        // Queued on the event thread rather than delivered inline, and without a watch message.
        Intent intent = new Intent(ACTION_START);
        intent.putExtra(EXTRA_NO_MNR, true);
        postEvent(this, intent);
    }

    private void initSubServices() {
        this.serviceNames.clear();
        Object[] names = serviceClasses.keySet().toArray();
        // A constructor failure throws before any component has had its onCreate.
        for (Object name : names) {
            ServiceComponent component = this.createSubService(String.valueOf(name));
            if (component != null) {
                this.services.put(String.valueOf(name), component);
            }
        }

        // all subservices are instantiated before any of them gets onCreate()
        for (Object name : names) {
            ServiceComponent component = services.get(String.valueOf(name));
            if (component != null) {
                component.onCreate();
                this.binderManager.registerService(component);
            }
            // The name is recorded only after onCreate returns, so destroySubServices never sees a
            // component whose onCreate threw.
            this.serviceNames.add(String.valueOf(name));
        }
        // The second start event; when dispatched, it reaches this service's forwardIntent, which
        // calls stopForegroundCompat on every component.
        Intent intent = new Intent(ACTION_START);
        intent.putExtra(EXTRA_NO_MNR, true);
        postEvent(this, intent);
    }

    /**
     * Throws IllegalStateException for an unknown name or a failed construction, with the
     * reflective exception as its cause.
     */
    private SubApi createSubApi(String name) {
        Class<? extends SubApi> clazz = getSubApiClass(this, name);
        if (clazz == null) {
            throw new IllegalStateException("Can't find subApi class in Map:" + name);
        }

        SubApi result = null;
        Exception createException = null;
        try {
            Constructor<? extends SubApi> c = clazz.getConstructor(Context.class);
            result = c.newInstance(this);
        } catch (Exception e) {
            Log.w(LOG_TAG, "CreateSubApi", e);
            createException = e;
        }

        if (result == null) {
            throw new IllegalStateException("Create name is " + name
                    + String.format(" Failed create subApi by: public %s(SytarexService service)",
                            clazz.getSimpleName()),
                    createException);
        }
        return result;
    }

    /**
     * Needs a public constructor taking an SytarexService. A missing mapping or a failing
     * constructor throws IllegalStateException.
     */
    private ServiceComponent createSubService(String name) {
        Class<? extends ServiceComponent> clazz = getServiceClass(this, name);
        if (clazz == null) {
            throw new IllegalStateException("Can't find subservice class in Map:" + name);
        }

        ServiceComponent result = null;
        Exception createException = null;
        try {
            Constructor<? extends ServiceComponent> c = clazz
                    .getConstructor(SytarexService.class);
            result = c.newInstance(this);
        } catch (Exception e) {
            createException = e;
            ThrowableExtension.printStackTrace(e);
        }

        if (result == null) {
            throw new IllegalStateException(String.format(
                    "Failed create subservice by: public %s(SytarexService service)",
                    clazz.getSimpleName()),
                    createException);
        } else {
            return result;
        }
    }

    /**
     * Each onDestroy runs in its own try block, so one failing component does not stop the others;
     * the maps and binder registrations are cleared afterwards.
     */
    private void destroySubServices() {
        // destroy Services

        for (String name : serviceNames) {
            ServiceComponent component = services.get(name);
            if (component != null) {
                try {
                    component.onDestroy();
                } catch (Throwable t) {
                    Log.w(LOG_TAG, "Meet exception when destroy subservice - " + name, t);
                }
            }
        }

        serviceNames.clear();
        services.clear();
        binderManager.clearServices();
    }

    /**
     * No-op for the host; forwardIntent calls it on the components.
     */
    @Override
    public void stopForegroundCompat() {
        // do nothing
    }

    /**
     * A null intent only schedules a stop check. Otherwise the intent is queued to the event
     * thread, and if there is no handler or the send fails it is dispatched on the calling thread.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent == null) {
            requestStop();
        } else {
            boolean sended = false;
            if (this.eventHandler != null) {
                Message msg = this.eventHandler.obtainMessage(WHAT_ACTION, intent);
                sended = this.eventHandler.sendMessage(msg);
            }

            if (!sended) {
                Log.w(LOG_TAG, "Failed send Action by handler.");
                dispatchAction(intent);
            }
        }
        super.onStart(intent, startId);
    }

    /**
     * Schedules a stop check, which still stops only if getTimestamp allows it.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        requestStop();
    }

    /*
     * Core Service Binder Methods
     */
    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();

        IBinder binder = null;
        if (TextUtils.equals(action, "bindServiceManager") && this.binderManager != null) {
            this.bindCount++;
            binder = this.getBinder();
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        String action = intent.getAction();

        // Decrements only for the bindServiceManager action, matching the counting in onBind.
        if (TextUtils.equals(action, "bindServiceManager") && this.binderManager != null) {
            this.bindCount--;
            if (bindCount <= 0) {
                // 没有客户端绑定时退出前台并尝试停止
                setForegroundState(false, null);
                this.requestStop();
            }
        }
        return super.onUnbind(intent);
    }

    /*
     * ServiceComponent Methods
     */
    @Override
    public void forwardIntent(ServiceComponent sender, Intent intent) {
        if (sender == this && TextUtils.equals(intent.getAction(), ACTION_START)) {
            for (String key : serviceNames) {
                ServiceComponent component = services.get(key);

                if (component != null) {
                    component.stopForegroundCompat();
                }
            }
        }
    }

    /**
     * Empty, so a result callback addressed to this service does nothing.
     */
    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * Turns system actions into internal events: the intent is renamed, keeps its original action
     * in EXTRA_ORG_ACTION, and loses its component so dispatchEvent routes it by action. The
     * incoming intent itself is changed, not a copy. Example: a connectivity broadcast reaches
     * listeners as ACTION_CONNECTIVITY_CHANGE.
     */
    @Override
    public void handleCommand(Intent intent) {
        String action = intent.getAction();
        // [1]发送网络状态改变通知
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            intent.setAction(ACTION_CONNECTIVITY_CHANGE);
            intent.putExtra(EXTRA_ORG_ACTION, action);
            intent.setComponent(null);
            this.postEvent(this, intent);
        }

        if (TextUtils.equals(action, Intent.ACTION_MEDIA_MOUNTED)
                || TextUtils.equals(action, Intent.ACTION_MEDIA_EJECT)) {
            intent.setAction(ACTION_MOUNT_STATE);
            intent.putExtra(EXTRA_ORG_ACTION, action);
            intent.setComponent(null);
            this.postEvent(this, intent);
        }
    }

    /*
     * Event Loop Service Methods
     */
    public void registerEventListener(String action, ServiceComponent subService) {
        Set<ServiceComponent> listeners = this.eventListeners.get(action);
        if (listeners == null) {
            listeners = new LinkedHashSet<ServiceComponent>();
            this.eventListeners.put(action, listeners);
        }
        listeners.add(subService);
    }

    /**
     * An unknown action or component is ignored; a set that becomes empty stays in the map.
     */
    public void unregisterEventListener(String action, ServiceComponent subService) {
        Set<ServiceComponent> listeners = this.eventListeners.get(action);
        if (listeners != null) {
            listeners.remove(subService);
        }
    }

    /**
     * Unchecked cast: the caller's target type must match the stored class, or a
     * ClassCastException appears at the assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends ServiceComponent> T getSubService(String name) {
        return (T) this.services.get(name);
    }

    /**
     * 发送不保证有接受者的事件，直接发送Action字符串的方法是为了方便
     */
    public void sendAction(ServiceComponent sender, String action) {
        // An empty or null action is ignored.
        if (!TextUtils.isEmpty(action)) {
            this.postEvent(sender, new Intent(action));
        }
    }

    /**
     * 事件处理
     * 
     * @param sender 发送事件者
     * @param intent 事件数据
     */
    public void postEvent(ServiceComponent sender, Intent intent) {
        // A null sender or intent is dropped without a log; an intent with neither component nor
        // action is logged with a stack trace and dropped.
        if (sender == null || intent == null) {
            return;
        }

        if (this.eventHandler == null) {
            Log.w(LOG_TAG, "SytarexService has been stoped.");
        } else if (intent.getComponent() == null && TextUtils.isEmpty(intent.getAction())) {
            Log.e(LOG_TAG, "An event without action & component has been sent by "
                    + sender.getClass().getName(), new Exception());
        } else {
            // The sender travels in obj and the intent in the data bundle under EXTRA_INTENT, and
            // EventHandler unpacks them in that form.
            Message msg = this.eventHandler.obtainMessage(WHAT_EVENT, sender);
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_INTENT, intent);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Dispatches on the calling thread and returns after every handler has run; on the main thread
     * it throws IllegalStateException. Unlike postEvent, it accepts a null sender.
     */
    public void sendEventSync(ServiceComponent sender, Intent intent) {
        if (intent == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Not enable send an event in sync mode.");
        } else {
            this.dispatchEvent(sender, intent);
        }
    }

    /**
     * Runs r inline when already on the api thread; from any other thread it posts r, or drops it
     * with a warning once the handler has been cleared.
     */
    public final void postToApiThread(Runnable r) {
        HandlerThread thread;
        synchronized (this) {
            thread = this.apiThread;
        }
        if (Thread.currentThread() == thread) {
            // 当前调用线程等于底层服务的API线程时，直接运行该内容
            r.run();
        } else {
            synchronized (this) {
                Handler handler = this.apiHandler;
                if (handler != null) {
                    handler.post(r);
                } else {
                    Log.w(LOG_TAG, "Service has been destroyed.");
                }
            }
        }
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public final Looper getApiLooper() {
        HandlerThread thread;
        synchronized (this) {
            thread = this.apiThread;
        }

        Looper looper = null;
        if (thread != null) {
            looper = thread.getLooper();
        }
        return looper;
    }

    /**
     * 将事件分发到不同的服务
     */
    private void dispatchEvent(ServiceComponent sender, Intent intent) {
        int id = NO_ID;
        if (!this.started) {
            Log.w(LOG_TAG, "Service has been stoped. Discard event: " + intent);
        } else {
            ComponentName component = intent.getComponent();
            boolean enableMNR = !intent.getBooleanExtra(EXTRA_NO_MNR, false);
            // The sender's handleIntent gets the same intent after delivery, but only when a
            // sender exists and the extra asks for it.
            boolean hasReresult = (sender != null && intent.getBooleanExtra(
                    EXTRA_HAS_RESULT, false));

            if (component != null) {
                // A component in another package receives nothing, and no result callback is made.
                if (TextUtils.equals(component.getPackageName(), getPackageName())) {
                    // 发送给自己的特定className包名的Service
                    String targetClassName = component.getClassName();

                    // Stops at the first component whose class matches; if none matches, the event
                    // is dropped but a requested result is still delivered.
                    for (ServiceComponent subService : this.services.values()) {
                        String serviceClassName = subService.getClass().getName();
                        if (TextUtils.equals(serviceClassName, targetClassName)) {
                            // 找到指定的服务
                            if (enableMNR) {
                                id = postMnr(MODE_EVENT, null, intent, targetClassName);
                            }
                            
                            try {
                                subService.forwardIntent(sender, intent);
                            } catch (Throwable t) {
                                Log.e(LOG_TAG, "Exception in onReceiveEvent() on service:"
                                        + targetClassName, t);
                            }
                            
                            if (enableMNR) {
                                removeMnr(id);
                            }
                            break;
                        }
                    }
                    
                    if (hasReresult) {
                        sender.handleIntent(intent);
                    }
                }
            } else {
                // ACTION方式的事件发送，由订阅此事件的人来接收
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    Log.w(LOG_TAG, "Event not special define action or component. event: " + intent
                            + ", Sender: " + sender.getClass().getName());
                } else {
                    Set<ServiceComponent> listeners = this.eventListeners.get(action);
                    if (listeners != null) {
                        // 拷贝出来一份ListenerList，可以允许动态的改变订阅关系

                        listeners = new LinkedHashSet<ServiceComponent>(listeners);

                        for (ServiceComponent subService : listeners) {
                            Class<? extends ServiceComponent> clazz = subService.getClass();
                            if (enableMNR) {
                                id = postMnr(MODE_EVENT, null, intent, clazz);
                            } else {
                                id = NO_ID;
                            }

                            try {
                                subService.forwardIntent(sender, intent);
                            } catch (Throwable t) {
                                Log.e(LOG_TAG, "Exception in onReceiveEvent() on service:"
                                        + String.valueOf(clazz), t);
                            }
                            if (enableMNR) {
                                removeMnr(id);
                            }
                        }

                        // The result callback fires only when the action has a listener set, even
                        // an empty one.
                        if (hasReresult) {
                            sender.handleIntent(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * 注册某个action给一个Service处理，多个Service不能处理相同的Action
     */
    public void registerActionService(String action, ServiceComponent service) {
        // An empty action is ignored; a second registration keeps the first holder and only logs a
        // warning.
        if (!TextUtils.isEmpty(action)) {
            // we bind a handler for a action,each action must only bind one service component
            ServiceComponent oldService = this.actionServices.get(action);
            if (oldService != null) {
                Log.w(LOG_TAG, "Service action is hold by service" + String.valueOf(oldService.getClass()));
            } else {
                this.actionServices.put(action, service);
            }
        }
    }

    public void unregisterActionService(String action) {
        this.actionServices.remove(action);
    }

    /**
     * Picks the component registered for the action and falls back to this service for an empty or
     * unregistered action, then runs its handleCommand. Example: ACTION_MEDIA_MOUNTED goes to this
     * service, which reposts it as ACTION_MOUNT_STATE.
     */
    private void dispatchAction(Intent intent) {
        String action = intent.getAction();
        boolean tryStop = intent.getBooleanExtra(EXTRA_TRY_STOP, true);

        ServiceComponent subService;
        if (!TextUtils.isEmpty(action)) {
            subService = this.actionServices.get(action);
        } else {
            subService = this;
        }

        if (subService == null) {
            subService = this;
        }
        Class<? extends ServiceComponent> clazz = subService.getClass();

        // Unlike events, actions are always watched; EXTRA_NO_MNR is not consulted here.
        int id = postMnr(MODE_ACTION, null, intent, clazz);
        try {
            subService.handleCommand(intent);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Exception in onReceiveAction() on service:" + String.valueOf(clazz), t);
        }
        removeMnr(id);

        if (tryStop) {
            this.requestStop();
        }
    }

    private void requestStop() {
        // A fixed 2000 ms delay comes before the first check.
        this.scheduleStopCheck(2000L);
    }

    /**
     * Without an event handler, or if posting fails, the check runs at once on the calling thread.
     */
    private void scheduleStopCheck(long delay) {
        boolean posted = false;
        if (this.eventHandler != null) {
            posted = this.eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SytarexService.this.tryStop();
                }
            }, delay);
        }

        if (!posted) {
            this.tryStop();
        }
    }

    /**
     * 尝试停止本Service：时间戳为0时停止，为正数时延后再次尝试，为负数时不停止
     */
    private void tryStop() {
        long timestamp = getTimestamp();
        Log.d(LOG_TAG, "doTryStop(): " + timestamp);

        // Example: a timestamp of 3000 schedules the next check after 5000 ms; -1 leaves the
        // service running until some other path triggers a check.
        if (timestamp >= 0) {
            if (timestamp == 0) {
                this.stopSelf();
            } else {
                // try stop later
                this.scheduleStopCheck(timestamp + 2000L);
            }
        }
    }

    /**
     * -1: must not stop, -2: all subservices free (reported as 0), otherwise the largest
     * delay requested by a subservice
     */
    @Override
    public long getTimestamp() {
        long timestamp = -1L;
        try {
            if (this.bindCount > 0) {
                // clients are bound to the service, it must not stop
                timestamp = -1L;
            } else {
                timestamp = -2L;

                // Example: stamps 0 and 1500 give 1500; stamps 0 and 0 give 0, which means stop;
                // any -1 ends the loop with -1. Stamps below -1 never raise the value above -2.
                for (ServiceComponent subService : this.services.values()) {
                    long stamp = subService.getTimestamp();
                    if (stamp == -1L) {
                        timestamp = -1L;
                        break;
                    } else {
                        timestamp = Math.max(timestamp, stamp);
                    }
                }

                if (timestamp == -2L) {
                    timestamp = 0;
                }
            }
        } catch (Exception e) {
            // keep the largest timestamp collected so far
        }

        return timestamp;
    }

    @SuppressWarnings("unchecked")
    public static Collection<ProviderHelper<SytarexProvider>> createProviders(String authority,
            SytarexProvider iKssContentProvider, String provider) {

        // The authority doubles as a sub-service name. Its class must declare a public static
        // createProvider(SytarexProvider, String). The result is null for an empty authority, a
        // missing method or a failed call. An unknown name throws.
        Collection<ProviderHelper<SytarexProvider>> result = null;
        if (TextUtils.isEmpty(authority)) {
            return result;
        }

        // getServiceClass also merges the configuration from the provider's context into the map
        // before the lookup.
        Class<? extends ServiceComponent> clazz = getServiceClass(
                iKssContentProvider.getContext(),
                authority);

        if (clazz == null) {
            throw new IllegalStateException("Miss required subservices in map:" + authority);
        }

        try {
            Method m = clazz.getMethod(
                    "createProvider",
                    new Class[] {
                            SytarexProvider.class,
                            String.class
                    });
            Object c = m.invoke(null, iKssContentProvider, provider);
            // Unchecked cast: a wrong element type shows up only when the caller uses the
            // elements.
            return (Collection<ProviderHelper<SytarexProvider>>) c;
        } catch (NoSuchMethodException e) {
            Log.v(LOG_TAG, "Not found createProvider(KssProvicer, String) in service: "
                    + authority);
        } catch (Exception e) {
            Log.w(LOG_TAG,
                    "Failed call createProvider(KssProvicer, String) in service: " + authority,
                    e);
        }

        return result;
    }

    /**
     * 获取所有所需加载的Service名称
     * 
     * @param context 系统主Context
     * @return 所有需要加载的Service的HashSet类型Set
     */
    public static HashSet<String> getRequiredServiceNames(Context context) {
        // Union of the built-in and configured names, computed without changing the static map.
        HashMap<String, Class<? extends ServiceComponent>> mp = ConfigFactory.getConfig(context)
                .getRequireServices();
        HashSet<String> set = new HashSet<String>(serviceClasses.keySet());
        set.addAll(mp.keySet());
        return set;
    }

    /**
     * Valid only while binderManager is set, between onCreate and onDestroy; onBind checks this
     * before calling.
     */
    public IBinder getBinder() {
        return this.binderManager.getBinder();
    }

    public SytarexApi getSytarexApi() {
        return (SytarexApi) this.getSubApi("base_api");
    }

    /**
     * An unknown key falls back to the base_api instance; null comes back only when that is absent
     * too.
     */
    public SubApi getSubApi(String key) {
        SubApi result = subApis.get(key);
        if (result == null) {
            result = subApis.get("base_api");

            if (result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Checked exception with the four standard Exception constructors.
     */
    public static class UnavailableNetworkException extends Exception {

        private static final long serialVersionUID = 6930234327989689675L;

        public UnavailableNetworkException() {
            super();
        }

        public UnavailableNetworkException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public UnavailableNetworkException(String detailMessage) {
            super(detailMessage);
        }

        public UnavailableNetworkException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Reads the cached id; when it is absent or empty, takes the device id from ConstInfo and
     * commits it synchronously, so later calls reuse the stored value.
     */
    public String getClientId() {
        String clientId = preferences.getString("CID", null);
        if (TextUtils.isEmpty(clientId)) {
            clientId = ConstInfo.getValue(this, ConstInfo.ConstKey.DEVICE_ID);
            preferences.edit().putString("CID", clientId).commit();
        }
        return clientId;
    }

    /**
     * Handler on the shared event thread whose every message is watched: dispatchMessage posts an
     * MNR message naming this handler and cancels it in finally, so only messages running past
     * 5000 ms are logged. Exceptions from a message are logged and swallowed.
     */
    public static class NamedHandler extends Handler {
        public final String name;

        public NamedHandler(String name) {
            this(name, null);
        }

        public NamedHandler(String name, Callback callback) {
            // getEventLooper may start a new event thread if the old one has quit.
            super(getEventLooper(), callback);

            this.name = name;
        }

        @Override
        public final void dispatchMessage(Message msg) {
            int id = postMnr(MODE_CUSTOM, this, null, msg);

            // try to dispatch the message
            try {
                super.dispatchMessage(msg);
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Exception in handler:" + name, t);
            } finally {
                cancelMnr(id);
            }
        }
    }

    /**
     * Runs on the shared event thread, so events and actions are handled one at a time, in queue
     * order.
     */
    private class EventHandler extends Handler {
        public EventHandler() {
            super(SytarexService.getEventLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_EVENT:
                    // The casts mirror the senders: for events, postEvent puts the sender in obj
                    // and the intent in the bundle; for actions, onStart puts the intent in obj.
                    ServiceComponent sender = (ServiceComponent) msg.obj;
                    Bundle bundle = msg.getData();
                    Intent intent = (Intent) bundle.getParcelable(EXTRA_INTENT);
                    dispatchEvent(sender, intent);
                    break;

                case WHAT_ACTION:
                    dispatchAction((Intent) msg.obj);

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    public OrbitApi getOrbitService() {
        // Returns null if no orbit_service component was created.
        return (OrbitApi) this.getSubService("orbit_service");
    }

    public CustomApi getCustomApi() {
        // Since getSubApi falls back to base_api for an unknown key, this cast needs the
        // custion_api entry to exist.
        return (CustomApi) this.getSubApi("custion_api");
    }
}
