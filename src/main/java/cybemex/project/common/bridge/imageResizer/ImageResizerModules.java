package cybemex.project.common.bridge.imageResizer;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Makes the package-private ImageResizerModule for the app's React package.
 */
public class ImageResizerModules {

    public static NativeModule create(ReactApplicationContext reactContext) {
        return new ImageResizerModule(reactContext);
    }
}
