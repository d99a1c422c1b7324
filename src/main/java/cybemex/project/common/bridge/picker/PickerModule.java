/*
 * Each open call stores its Promise in the single mPromise field and starts a system activity
 * under one of two request codes. The host screen then passes its onActivityResult here, which
 * settles that promise once by copying or saving the image into the app's cache dir. Only one pick
 * can be pending at a time: the newest open call's promise is the one settled.
 * clearResultCollector drops the pending promise without settling it.
 */
package cybemex.project.common.bridge.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one image from the gallery or the camera for a native screen. The screen forwards its
 * onActivityResult here; the Promise is resolved with a map whose "path" is the image file (the
 * camera's picture is the small one the camera app returns).
 */
public class PickerModule {

    /**
     * These request codes are passed to startActivityForResult. onActivityResult treats
     * REQUEST_CAMERA as a camera result and any other code as a gallery result.
     */
    public static final int REQUEST_CAMERA = 61110;
    public static final int REQUEST_PICKER = 61111;

    /**
     * The promise of the pending request, or null when none is pending. Each open call sets it,
     * and it is cleared before it is settled, so a repeated onActivityResult does nothing.
     */
    private Promise mPromise;

    public void openPickerWithActivity(ReadableMap options, Promise promise, Activity activity) {
        mPromise = promise;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICKER);
    }

    public void openCameraWithActivity(ReadableMap options, Promise promise, Activity activity) {
        mPromise = promise;
        // No output Uri is given, so the camera app returns only a small Bitmap in the "data"
        // extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Promise promise = mPromise;
        if (promise == null) {
            return;
        }
        // The field is cleared before settling, so each promise is resolved or rejected at most
        // once.
        mPromise = null;
        // Any result other than RESULT_OK, including the user backing out, rejects with
        // E_PICKER_CANCELLED.
        if (resultCode != Activity.RESULT_OK) {
            promise.reject("E_PICKER_CANCELLED", "cancelled");
            return;
        }
        try {
            File file;
            if (requestCode == REQUEST_CAMERA) {
                // A missing intent, a missing "data" extra or an unreadable stream throws here and
                // ends in E_NO_IMAGE_DATA_FOUND below.
                file = saveToCache(activity, (Bitmap) data.getExtras().get("data"));
            } else {
                file = copyToCache(activity, data.getData());
            }
            WritableMap image = Arguments.createMap();
            image.putString("path", "file://" + file.getAbsolutePath());
            promise.resolve(image);
        } catch (Exception e) {
            promise.reject("E_NO_IMAGE_DATA_FOUND", e);
        }
    }

    public void clearResultCollector() {
        mPromise = null;
    }

    /**
     * A file: Uri is used in place, without a copy. Any other Uri, such as content:, is streamed
     * into a new cache file named with the current time in ms. That file always gets a .jpg
     * suffix, whatever its real format.
     */
    private static File copyToCache(Activity activity, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(activity.getCacheDir(), "picked-" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    private static File saveToCache(Activity activity, Bitmap bitmap) throws Exception {
        File file = new File(activity.getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
