/*
 * Routes bridge messages both ways. EmitReceive parses incoming JSON text and offers it to the
 * filters in registration order; if none takes it, it runs every handler registered for the
 * message's action. Api() hands outgoing commands to the React Native module or, for web pages,
 * wraps them in a UnifiedBridgeJSEvent given to RxHelper.cancel. The handler and filter lists are
 * static, shared by all callers and guarded by the class lock.
 */
package cybemex.project.common.union;

import com.garteria.Logger;
import com.garteria.RxHelper;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.common.bridge.channel.NativeJSModule;

import org.json.JSONObject;

/**
 * The message bridge between native code and JS. Messages come in as JSON text
 * {"action", "params"} through EmitReceive (from the React Native page, NativeJSModule
 * .sendMessageToNative, or from a web page); filters see them first, then the handlers registered
 * for the action. Api() sends commands out: into RN as NativeJSModule's "ReactNativeBridge" event,
 * into a web page as a UnifiedBridgeJSEvent.
 */
public class UnifiedBridge {

    private static final String TAG = "UnifiedBridge";

    /**
     * One handler entry. UnRegisterHandler finds entries by host, compared by identity.
     */
    private static class Registration {
        final Object host;
        final String action;
        final UnifiedBridgeHandler handler;
        final boolean once;

        Registration(Object host, String action, UnifiedBridgeHandler handler, boolean once) {
            this.host = host;
            this.action = action;
            this.handler = handler;
            this.once = once;
        }
    }

    private static final List<Registration> handlers = new ArrayList<>();
    private static final List<UnifiedBridgeFilter> filters = new ArrayList<>();

    private static final IUnifiedBridge API = new IUnifiedBridge() {
        @Override
        public void SendCommendIntoRN(String action, Object params) {
            // When no module is available, the command is logged and lost, not queued.
            NativeJSModule module = MainApplication.getInstance().getNativeJSModule();
            if (module != null) {
                module.sendMessageToReact(UnifiedBridgeModel.build(action, params));
            } else {
                Logger.warn(TAG, "SendCommendIntoRN: no React Native module, dropped " + action);
            }
        }

        @Override
        public void SendCommendIntoJS(String action, JSONObject params) {
            RxHelper.cancel(new UnifiedBridgeJSEvent(UnifiedBridgeModel.build(action, params)));
        }
    };

    public static IUnifiedBridge Api() {
        return API;
    }

    /**
     * The handler answers the first message of the action and is then removed.
     */
    public static void RegisterHandler(Object host, String action, UnifiedBridgeHandler handler) {
        RegisterHandler(host, action, handler, true);
    }

    /**
     * Entries are not deduplicated, so registering the same handler twice for an action makes it
     * run twice per message.
     */
    public static synchronized void RegisterHandler(Object host, String action, UnifiedBridgeHandler handler, boolean once) {
        handlers.add(new Registration(host, action, handler, once));
    }

    /**
     * Removes every entry of the host, whatever its action; walking from the end keeps the indices
     * valid while removing.
     */
    public static synchronized void UnRegisterHandler(Object host) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if (handlers.get(i).host == host) {
                handlers.remove(i);
            }
        }
    }

    public static synchronized void RegisterFilter(UnifiedBridgeFilter filter) {
        // Adding a filter that is already present has no effect, so each filter is asked once per
        // message.
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public static synchronized void UnRegisterFilter(UnifiedBridgeFilter filter) {
        filters.remove(filter);
    }

    public static void EmitReceive(String data) {
        UnifiedBridgeModel model;
        try {
            model = UnifiedBridgeModel.parse(data);
        } catch (Exception e) {
            Logger.warn(TAG, "EmitReceive: not a bridge message " + data);
            return;
        }
        List<Registration> matched = new ArrayList<>();
        // Filters run inside the lock. The first one that returns true ends dispatch, and no
        // handler sees the message.
        synchronized (UnifiedBridge.class) {
            for (UnifiedBridgeFilter filter : filters) {
                if (filter.filter(model)) {
                    return;
                }
            }
            for (Registration registration : handlers) {
                if (registration.action.equals(model.action)) {
                    matched.add(registration);
                }
            }
            // One-shot entries are removed before any handler runs, so each one answers a single
            // message. For example, with two entries for "X" where one is once, both run on the
            // first "X" and only the other runs on the next.
            for (Registration registration : matched) {
                if (registration.once) {
                    handlers.remove(registration);
                }
            }
        }
        if (matched.isEmpty()) {
            Logger.debug(TAG, "EmitReceive: no handler for " + model.action);
        }
        // Handlers run outside the lock, on the calling thread, so they can register or unregister
        // without changing the list being walked.
        for (Registration registration : matched) {
            registration.handler.handle(new UnifiedBridgeEvent(model));
        }
    }
}
