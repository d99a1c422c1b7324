// Stand-in for Tiny (image compression library; not served here). Same call chain as the library:
// Tiny.getInstance().source(uri).asFile().withOptions(options).compress(callback). It decodes the
// image with BitmapFactory (scaled down to at most options.width x options.height, when given),
// writes it as JPEG with options.quality into the app's cache dir and calls back on the main
// thread.
package com.zxy.tiny;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    private Context context;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public FileCompressBuilder source(Uri uri) {
        return new FileCompressBuilder(uri);
    }

    public static class FileCompressOptions {
        public int quality = 76;
        public int width;
        public int height;
        public String outfile;
    }

    public class FileCompressBuilder {
        private final Uri uri;
        private FileCompressOptions options = new FileCompressOptions();

        FileCompressBuilder(Uri uri) {
            this.uri = uri;
        }

        public FileCompressBuilder asFile() {
            return this;
        }

        public FileCompressBuilder withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(FileCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                String outfile = null;
                try {
                    outfile = compressNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String result = outfile;
                main.post(() -> callback.callback(result != null, result));
            }).start();
        }

        private String compressNow() throws Exception {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open()) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = 1;
            // Sampling only doubles inSampleSize, and only when both width and height are set. A
            // 4000x3000 image asked for 1200x900 stops at 2, since 4000/4 is below 1200, which
            // gives 2000x1500; Tiny itself resizes to the given size.
            while (options.width > 0 && options.height > 0
                    && (bounds.outWidth / (decode.inSampleSize * 2) >= options.width
                    && bounds.outHeight / (decode.inSampleSize * 2) >= options.height)) {
                decode.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open()) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
            if (bitmap == null) {
                return null;
            }
            File out = options.outfile != null ? new File(options.outfile)
                    : new File(context.getCacheDir(), "tiny-" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, os);
            }
            bitmap.recycle();
            return out.getAbsolutePath();
        }

        private InputStream open() throws Exception {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                return new java.io.FileInputStream(uri.getPath());
            }
            return context.getContentResolver().openInputStream(uri);
        }
    }
}
