/*
 * Serves thumbnails from disk caches. A lookup hashes the key with SHA-1 and checks for a
 * fixed-name file in the thumb cache directory. A hit is delivered straight to the callback, and a
 * miss is queued on ThumbTaskHandler. Two ThumbStores, internal and external, each have their own
 * count and byte limits and share one background looper. onCreate uses that looper to load their
 * indexes, and onDestroy resets them and then quits it. storeThumb moves a finished file into the
 * chosen store.
 */
package cn.sytarex.service.loader;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.sytarex.service.SytarexService;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.service.ServiceComponent;
import cn.sytarex.support.DigestUtil;
import cn.sytarex.support.FileUtils;

import java.io.File;

public class ThumbService implements ServiceComponent, ThumbProvider, ThumbConstants {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ORIGINAL = 1;
    public static final int MODE_SYNC = 2;

    private static final String THUMB_SERVICE_TAG = "ksc_thumb_serv";
    private static final String THUMB_DIR_NAME = "thumb";

    private static final int DEF_THUMB_WIDTH = 240;
    private static final int DEF_THUMB_HEIGHT = 240;
    private static final int MIN_CONCURRENT_LOADS = 2;
    private static final int MAX_CONCURRENT_LOADS = 4;

    /**
     * The internal store allows 30 files or 204800 bytes, and the external store 3000 files or
     * 20971520 bytes. ThumbStore trims to three quarters of these once either limit is exceeded.
     */
    private static final int INT_CACHE_COUNT = 30;
    private static final long INT_CACHE_SIZE = 200 * 1024;
    private static final long EXT_CACHE_SIZE = 20 * 1024 * 1024;
    private static final int EXT_CACHE_COUNT = 3000;

    private static final String INT_CACHE_COUNT_KEY = "int_cache_count";
    private static final String INT_CACHE_SIZE_KEY = "int_cache_size";
    private static final String EXT_CACHE_COUNT_KEY = "ext_cache_count";
    private static final String EXT_CACHE_SIZE_KEY = "ext_cache_size";
    private static final String DEF_WIDTH_KEY = "def_thumb_width";
    private static final String DEF_HEIGHT_KEY = "def_thumb_height";
    private static final String NORMAL_NETWORK_KEY = "normal_network";
    private static final String SYNC_NETWORK_KEY = "sync_network";

    public final SytarexService sytarexService;
    private Looper looper;

    private final ThumbStore intStore;
    private final ThumbStore extStore;
    private final ThumbTaskHandler loader;


    private File extCacheDir = null;
    private File intCacheDir = null;

    public ThumbService(SytarexService service) {
        // Must be assigned before getThumbDir, which reads sytarexService.
        this.sytarexService = service;
        // One thread serves both stores, and its looper is quit in onDestroy.
        HandlerThread thread = new HandlerThread("Servic - Thumb (DB)");
        thread.start();
        this.looper = thread.getLooper();
        // With clear false, getThumbDir does not create the directory. It returns null only if
        // resolving the path throws, and the ThumbStore constructor then throws
        // NullPointerException.
        this.intStore = new ThumbStore(service, looper, getThumbDir(false, false), INT_CACHE_COUNT,
                INT_CACHE_SIZE);

        this.extStore = new ThumbStore(service, looper, getThumbDir(true, false), EXT_CACHE_COUNT,
                EXT_CACHE_SIZE);

        this.loader = new ThumbTaskHandler(this);
    }

    @Override
    public void onCreate() {
        // loadIndex posts each directory scan to the front of the shared thread's queue, so the
        // scans run off the caller's thread.
        intStore.loadIndex();
        extStore.loadIndex();
    }

    @Override
    public void stopForegroundCompat() {
    }

    @Override
    public void onDestroy() {
        // reset clears only the in-memory indexes; the files stay on disk.
        this.intStore.reset();
        this.extStore.reset();

        if (this.looper != null) {
            this.looper.quit();
            this.looper = null;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void handleCommand(Intent intent) {
    }

    @Override
    public void forwardIntent(ServiceComponent service, Intent intent) {

    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public void setDefaultSize(int width, int height) {
    }

    public int getThumbWidth() {
        return DEF_THUMB_WIDTH;
    }

    public int getThumbHeight() {
        return DEF_THUMB_HEIGHT;
    }


    /**
     * Every key maps to "<sha1>_0_0.tmp" in the subdirectory from FileUtils.getCacheSubDir,
     * whatever size was requested. For example, a key whose SHA-1 is h gives h_0_0.tmp.
     */
    public File getThumbFile(String key) {
        File dir = FileUtils.getCacheSubDir(this.sytarexService, THUMB_DIR_NAME, true);
        String base = DigestUtil.sha1(key);
        File thumb = new File(dir, String.format("%s_%d_%d.tmp", base, 0, 0));
        return thumb;
    }

    @Override
    public String getThumbPath(String key) {
        // A null or empty key returns null without hashing.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = getThumbFile(key);
        // A path is returned only for an existing, readable regular file; anything else counts as
        // a miss.
        if (file != null && file.exists() && file.isFile() && file.canRead()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    @Override
    public void requestThumb(String key, ResultCallback callback) {
        requestThumbWithMode(key, callback, MODE_NORMAL);
    }

    public void requestThumbWithMode(String key, ResultCallback callback, int models) {
        String path = getThumbPath(key);
        // On a hit, the task's deliver is called at once with the cached path. On a miss, the task
        // is queued on the loader.
        ThumbTaskHandler.ThumbTask task = this.loader.new ThumbTask(this.sytarexService, 0,
                0, key, callback, models, DigestUtil.sha1(key));
        if (!TextUtils.isEmpty(path)) {
            task.deliver(path, null);
        } else {
            this.loader.enqueue(task, true);
        }
    }


    /**
     * Resolves the internal or external cache path joined with "thumb" and caches it per flag. It
     * returns null if any step throws or, when clear is true, if the directory cannot be prepared.
     */
    private File getThumbDir(final boolean external, final boolean clear) {
        File ret = null;
        File dir = external ? extCacheDir : intCacheDir;
        try {
            if (dir == null) {
                dir = new File(FileUtils.getCacheDirectory(this.sytarexService, external, false), THUMB_DIR_NAME);
                if (external) {
                    extCacheDir = dir;
                } else {
                    intCacheDir = dir;
                }
            }
            if (clear) {
                // Replace a plain file in the way and make sure the directory exists.
                if (dir.exists() && !dir.isDirectory() && !dir.delete()) {
                    dir = null;
                }
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    dir = null;
                }
            }
            ret = dir;
        } catch (Exception ignored) {}
        return ret;
    }

    private long getCacheSize(String name) {
        return intStore.getTotalSize() + extStore.getTotalSize();
    }

    private void clearCache(String name) {
        this.intStore.clear();
        this.extStore.clear();
    }

    public boolean isEnabled(boolean external) {
        return true;
    }

    /**
     * Picks the external or internal store and moves source into it. It returns null when the
     * store rejects the source or cannot move it.
     */
    File storeThumb(String key, int width, int height, final File source, boolean external) {
        final ThumbStore store = external ? extStore : intStore;
        return store.storeFile(key, width, height, source);
    }
}
