// Stand-in for the React Native host (the native RN runtime that loads the JS page): it builds the
// ReactApplicationContext, creates the native modules of the registered ReactPackages and lets a
// caller invoke a @ReactMethod by module and method name, as the JS page would. Events native
// code emits to JS and values passed to JS callbacks are recorded, in order, as lines.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceHost {

    private final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<String> records = new ArrayList<>();

    public ReactInstanceHost(Context context, ReactPackage... packages) {
        this.context = new ReactApplicationContext(context);
        this.context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (eventName, data) -> record("event " + eventName + " " + data));
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(this.context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public ReactApplicationContext getReactContext() {
        return context;
    }

    /**
     * The Activity the RN page is shown in; modules reach it through getCurrentActivity().
     */
    public void setCurrentActivity(Activity activity) {
        context.setCurrentActivity(activity);
    }

    public NativeModule getModule(String name) {
        return modules.get(name);
    }

    public List<String> getModuleNames() {
        return new ArrayList<>(modules.keySet());
    }

    /**
     * Calls the @ReactMethod methodName of module moduleName. The arguments are given as text, as
     * JS would pass them, and converted to the parameter types (String, int, double, boolean);
     * each Callback parameter gets a callback that records what the module passes it.
     */
    public void invoke(String moduleName, String methodName, String... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Callback.class) {
                    String name = moduleName + "." + methodName + " callback " + i;
                    values[i] = (Callback) result -> record(name + " " + Arrays.toString(result));
                } else {
                    values[i] = convert(types[i], next < args.length ? args[next] : null);
                    next++;
                }
            }
            // React Native calls methods of package-private module classes too.
            method.setAccessible(true);
            method.invoke(module, values);
            return;
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) {
            return text == null ? 0 : Integer.parseInt(text);
        } else if (type == double.class || type == Double.class) {
            return text == null ? 0d : Double.parseDouble(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    private synchronized void record(String line) {
        records.add(line);
    }

    /**
     * The events emitted to JS and the callback results, in the order they happened.
     */
    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
