package cybemex.project.common.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.common.bridge.channel.NativeJSModule;
import cybemex.project.common.bridge.imageResizer.ImageResizerModules;

/**
 * The app's native modules for the React Native lobby page: NativeJSModule (kept by the app, see
 * MainApplication.getNativeJSModule()) and the image resizer.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        NativeJSModule nativeJSModule = new NativeJSModule(reactContext);
        MainApplication.getInstance().setNativeJSModule(nativeJSModule);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(nativeJSModule);
        modules.add(ImageResizerModules.create(reactContext));
        return modules;
    }
}
