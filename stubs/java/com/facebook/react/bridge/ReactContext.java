// Stand-in for React Native's ReactContext: the app context of the RN instance. It knows the
// Activity the RN page is shown in and hands out the JS modules native code calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {

    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(jsModules.get(type));
    }

    public <T extends JavaScriptModule> void setJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
