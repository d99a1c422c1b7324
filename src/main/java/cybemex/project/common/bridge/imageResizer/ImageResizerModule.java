/*
 * Exposes image resizing to React Native JavaScript: createResizedImage copies width, height and
 * quality into Tiny file-compress options, optionally points the output at a new file in the given
 * folder, and starts an asynchronous compression of the image at the given URI. Tiny's completion
 * callback then invokes successCb with the resulting path, always prefixed with "file:", or
 * failureCb with a fixed message; exceptions during setup also go to failureCb.
 */
package cybemex.project.common.bridge.imageResizer;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.UUID;

class ImageResizerModule extends ReactContextBaseJavaModule {

    public static final String FILE_PREFIX = "file:";

    public ImageResizerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "ImageResizerAndroid";
    }


    @ReactMethod
    public void createResizedImage(
            final String imageUri,
            final int newWidth,
            final int newHeight,
            final String compressFormat,
            final int quality,
            final int rotation,
            final String outputPath,
            final Callback successCb,
            final Callback failureCb
    ) {
        try {
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.width = newWidth;
            options.height = newHeight;
            options.quality = quality;
            // outputPath names the folder for the resized file; empty keeps Tiny's cache file.
            if (!TextUtils.isEmpty(outputPath)) {
                // A random UUID name keeps calls into one folder from overwriting each other, e.g.
                // "/sdcard/out" gives "/sdcard/out/<uuid>.jpg".
                options.outfile = new File(outputPath, UUID.randomUUID() + ".jpg").getPath();
            }
            Tiny.getInstance().source(Uri.parse(imageUri))
                    .asFile()
                    .withOptions(options)
                    .compress(new FileCallback() {
                        @Override
                        public void callback(boolean isSuccess, String outfile) {
                            if(isSuccess) {
                                //返回的路径统一以file:开头
                                if(!outfile.startsWith(FILE_PREFIX)){
                                    // For example "/cache/a.jpg" becomes "file:/cache/a.jpg".
                                    outfile = FILE_PREFIX + outfile;
                                }
                                successCb.invoke(outfile);
                            }else{
                                failureCb.invoke("resize image error");
                            }
                        }
                    });
        } catch(Exception e) {
            // Catches exceptions raised while building the request; failures inside Tiny arrive
            // through the callback's else branch.
            failureCb.invoke(e.getMessage());
        }
    }
}
