package cybemex.project.common.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import cybemex.project.common.utils.ImageFilePath;

/**
 * Lets the user pick a picture from the gallery and hands the observer a copy scaled to fit the
 * configured size (a "file://" path in the app's cache), ready for upload. The activity forwards
 * its onActivityResult here.
 */
public class WrapImagePicker {

    /**
     * onActivityResult matches this code, so results of other requests sent through the same
     * activity are ignored.
     */
    public static final int REQUEST_PICK_IMAGE = 0x1A01;

    public interface ImagePickerObserver {
        void onPicked(String path);

        void onError(Exception e);

        void onCancel();
    }

    /** An observer that ignores everything; subclasses override what they need. */
    public static class EmptyImagePickerObserver implements ImagePickerObserver {

        @Override
        public void onPicked(String path) {
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onCancel() {
        }
    }

    private int mWidth = 0;
    private int mHeight = 0;
    private ImagePickerObserver mObserver;

    /**
     * A zero or negative width or height turns scaling off, and the picked image is saved at its
     * own size.
     */
    public void initImageConfig(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void bindCallBack(ImagePickerObserver observer) {
        mObserver = observer;
    }

    public void startPick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            // Fails when no app handles the pick intent; the exception then goes to onError
            // instead of crashing.
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            if (mObserver != null) {
                mObserver.onError(e);
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || mObserver == null) {
            return;
        }
        // A back press or an empty result counts as cancel, not as an error.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            mObserver.onCancel();
            return;
        }
        try {
            String path = scaleIntoCache(activity, data.getData());
            mObserver.onPicked(path);
        } catch (Exception e) {
            mObserver.onError(e);
        }
    }

    /**
     * A failed decode returns null, for example from an unreadable file, and becomes an
     * IllegalStateException that reaches onError.
     */
    private String scaleIntoCache(Activity activity, Uri uri) throws Exception {
        Bitmap source;
        String filePath = ImageFilePath.getPath(activity, uri);
        if (!TextUtils.isEmpty(filePath)) {
            source = BitmapFactory.decodeFile(filePath);
        } else {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in);
            }
        }
        if (source == null) {
            throw new IllegalStateException("not an image: " + uri);
        }
        Bitmap scaled = source;
        // Only shrinks, never enlarges. For example, a 2000x1000 source in an 800x800 box gives
        // scale min(0.4, 0.8) = 0.4, so 800x400.
        if (mWidth > 0 && mHeight > 0 && (source.getWidth() > mWidth || source.getHeight() > mHeight)) {
            float scale = Math.min((float) mWidth / source.getWidth(), (float) mHeight / source.getHeight());
            // The floor of 1 keeps a thin image from rounding to zero. For example, 10000x5 into
            // 800x800 scales by 0.08, and its height would round to 0.
            scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                    Math.max(1, Math.round(source.getHeight() * scale)), true);
        }
        File out = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return "file://" + out.getAbsolutePath();
    }

    /**
     * Results that arrive after this are ignored, since no observer is bound.
     */
    public void destroy() {
        mObserver = null;
    }
}
