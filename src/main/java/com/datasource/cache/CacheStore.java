package com.datasource.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A small store of texts by key, kept in files on the device (one folder per store, one file per
 * key), so that it outlives the app's process. Keys must be fit for file names.
 */
public class CacheStore {

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
    }

    public static CacheStore open(Context context, String name) {
        File dir = new File(context.getFilesDir(), "cache_store" + File.separator + name);
        dir.mkdirs();
        return new CacheStore(dir);
    }

    /** Written to a temporary file first, so a failed write leaves the old text in place. */
    public synchronized void put(String key, String value) {
        File tmp = new File(dir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(new File(dir, key))) {
            tmp.delete();
        }
    }

    /** The text kept under the key, or null. */
    public synchronized String get(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }
}
