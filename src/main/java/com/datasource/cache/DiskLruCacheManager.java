package com.datasource.cache;

import android.content.Context;

import com.digest.CacheKeyUtils;
import com.garteria.transport.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Named caches of downloaded files (images, for example) in the app's cache folder. A URL's
 * entry is the file CacheKeyUtils.hashKey(url) + ".0" of its cache's folder, as a disk LRU cache
 * names its entries. createDiskLruCache must run for a name before its other calls.
 */
public class DiskLruCacheManager {

    public static final DiskLruCacheManager aCache = new DiskLruCacheManager();

    private final Map<String, File> dirs = new HashMap<>();

    public synchronized void createDiskLruCache(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        dirs.put(name, dir);
    }

    public synchronized String getCacheDirPath(String name) {
        File dir = dirs.get(name);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * Downloads the URL into the cache, replacing the entry only once the whole file has come.
     * Blocks, so it must not run on the main thread. False if the download failed.
     */
    public boolean putImageUrlIntoCache(String name, String url) {
        File entry = entry(name, url);
        if (entry == null) {
            return false;
        }
        File tmp = new File(entry.getPath() + "." + UUID.randomUUID() + ".tmp");
        try (Response response = HttpHelper.execute(HttpHelper.newCall(new Request.Builder().url(url).build()))) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return tmp.renameTo(entry);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        }
    }

    /** The size of the URL's entry, 0 if there is none. */
    public long getLengthFromCacheByUrl(String name, String url) {
        File entry = entry(name, url);
        return entry != null && entry.isFile() ? entry.length() : 0;
    }

    /** The URL's entry to read, or null if there is none. */
    public InputStream getInputStreamFromCacheByUrl(String name, String url) {
        File entry = entry(name, url);
        try {
            return entry != null && entry.isFile() ? new FileInputStream(entry) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private synchronized File entry(String name, String url) {
        File dir = dirs.get(name);
        return dir == null ? null : new File(dir, CacheKeyUtils.hashKey(url) + ".0");
    }
}
