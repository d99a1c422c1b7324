/*
 * Keeps a count- and size-limited cache of thumbnail files in one directory, indexed in memory by
 * key. fileIndex maps each key to its current file name, lruKeys orders the keys from least to
 * most recently used, and totalSize and fileCount track the indexed files. The index is built
 * lazily from a directory scan, either through loadIndex on the handler's looper or on the first
 * getFile. Storing a file can schedule a trim, which evicts least recently used entries until the
 * store is under three quarters of its limits. Every path that changes the index runs while
 * holding the store's monitor.
 */
package cn.sytarex.service.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.FileUtils;
import cn.sytarex.support.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class ThumbStore {
    private static final String TAG = "ThumbStore";

    // Newest files first.
    private static final Comparator<File> FILE_ORDER = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            return compareByModified(o1, o2);
        }
        public int compareByModified(File o1, File o2) {
            int ret = 0;
            if (!HashUtils.equalsSafe(o1, o2)) {
                long m1 = o1 == null ? 0 : o1.lastModified();
                long m2 = o2 == null ? 0 : o2.lastModified();
                // The comparison is reversed: for m1=200 and m2=100 it returns -1, so the newer
                // file sorts first. A null file counts as time 0.
                ret = m1 < m2 ? 1 : (m1 == m2 ? 0 : -1);
            }
            return ret;
        }
    };

    /**
     * Names that do not match this pattern are treated as strays and deleted during a scan.
     */
    private static final String FILE_NAME_PATTERN = "[a-z0-9]{40}_[\\d]+_[\\d]+.tmp";

    private final TreeMap<String, String> fileIndex;
    /**
     * The least recently used key sits at index 0, and eviction takes keys from the front.
     */
    private final ArrayList<String> lruKeys;
    private final ThumbStore.ThumbStoreHandler handler;
    private final File rootDir;
    /**
     * These totals are kept by indexFile, removeEntry and evictOne; trimFiles recomputes them from
     * the directory.
     */
    private long totalSize;
    private int fileCount;
    private boolean initialized = false;

    /**
     * Volatile, so setLimits can change the limits without the lock. trim reads each value once
     * per pass.
     */
    private volatile int maxCount;
    private volatile long maxSize;

    ThumbStore(Context context, Looper looper, File rootDir, int maxFiles, long maxSizes) {
        if (rootDir == null) {
            throw new NullPointerException("Root of ThumbStore can't be NULL.");
        }

        this.rootDir = rootDir;
        // With no looper there is no handler, so posted work and trims run synchronously on the
        // caller's thread.
        this.handler = looper == null ? null : new ThumbStore.ThumbStoreHandler(looper);
        this.maxCount = maxFiles;
        this.maxSize = maxSizes;

        this.fileIndex = new TreeMap<String, String>();
        this.lruKeys = new ArrayList<String>();
    }

    public void loadIndex() {
        // It is posted to the front of the queue so that the scan runs before any trims already
        // queued.
        post(new Runnable() {
            @Override
            public void run() {
                loadExistingFiles();
            }
        }, true);
    }

    /**
     * Deletes matching files straight from disk without the lock and without updating the index or
     * the totals.
     */
    public void deleteByPrefix(String prefix) {
        if (rootDir != null && rootDir.isDirectory()) {
            String[] children = rootDir.list();
            if (children != null) {
                for (String name : children) {
                    if (name.startsWith(prefix)) {
                        Log.i(TAG, name + " Delete = " + new File(rootDir, name).delete());
                    }
                }
            }
        }
    }

    public void setLimits(int maxFiles, long maxSizes) {
        maxCount = maxFiles;
        maxSize = maxSizes;
    }

    /**
     * Returns null unless the indexed file exists, is a regular file and is readable. With touch,
     * the file time is refreshed and the key moves to the most recent end of lruKeys.
     */
    public synchronized File getFile(String key, boolean touch) {
        if (!initialized) {
            loadExistingFiles();
        }

        String name = fileIndex.get(key);
        File file = TextUtils.isEmpty(name) ? null : new File(rootDir, name);
        file = (file != null && file.exists() && file.isFile() && file.canRead()) ? file : null;

        if (file != null && touch) {
            touch(file);

            lruKeys.remove(key);
            lruKeys.add(key);
        }
        return file;
    }

    /**
     * Negative sizes become 0, so width -5 and height 120 give "<key>_0_120.tmp". An empty key or
     * an unreadable source returns null without changing the store.
     */
    public synchronized File storeFile(String key, int width, int height, File source) {
        File file;

        if (!TextUtils.isEmpty(key) && source != null && source.exists() && source.isFile()
                && source.canRead()) {

            width = Math.max(width, 0);
            height = Math.max(height, 0);

            file = new File(rootDir, String.format("%s_%d_%d.tmp", key, width, height));
            // The same-named entry is removed first so that its size leaves the totals before the
            // move replaces that file.
            if (TextUtils.equals(fileIndex.get(key), file.getName())) {
                removeEntry(key, false);
            }
            FileUtils.deleteRecursively(file);
            if (FileUtils.moveFile(source, file)) {
                indexFile(file, false);
                // If indexFile kept the existing entry and deleted the new file, the entry still
                // indexed under the key is returned instead.
                if (!file.exists()) {
                    file = getFile(key, false);
                }
            } else {
                file = null;
            }
        } else {
            file = null;
        }

        return file;
    }

    /**
     * Moves the indexed file out to left and takes it off the index, deleting any file already at
     * left first. It returns left on success. On a failed move it returns null and indexes the
     * file again at the recent end.
     */
    public synchronized File pullFile(String key, File left) {
        File ret = null;
        if (!TextUtils.isEmpty(key) && left != null) {
            final String name = fileIndex.get(key);
            if (!TextUtils.isEmpty(name)) {
                final File file = new File(rootDir, name);
                if (file.exists() && file.isFile()) {
                    removeEntry(key, true);
                    FileUtils.deleteRecursively(left);
                    ret = FileUtils.moveFile(file, left) ? left : null;
                    if (ret == null) {
                        indexFile(file, false);
                    }
                }
            }
        }
        return ret;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Deletes everything in the root and marks the index uninitialized, so the next getFile
     * rescans. If the directory cannot be listed, the in-memory state is kept.
     */
    public synchronized void clear() {
        final File[] files = rootDir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteRecursively(file);
            }
            resetState();
        }
    }

    private void resetState() {
        initialized = false;
        totalSize = 0;
        fileCount = 0;
        fileIndex.clear();
        lruKeys.clear();
    }

    public synchronized void reset() {
        resetState();
    }

    // Runs the task directly when there is no handler or posting fails.
    private void post(Runnable task, boolean front) {
        boolean success = true;
        if (task != null) {
            // Handler.post returns false once the looper is quitting, and the task then runs
            // inline.
            success = handler != null ? (front ? handler.postAtFrontOfQueue(task) : handler.post(task))
                    : false;
            if (!success) {
                task.run();
            }
        }
    }

    /**
     * The files are sorted newest first and each is pushed to the front of lruKeys, so the oldest
     * ends up first, ready for eviction. No trim runs here, so a directory over its limits stays
     * that way until the next store.
     */
    private synchronized final void loadExistingFiles() {
        if (!initialized) {
            totalSize = 0;
            fileCount = 0;
            fileIndex.clear();
            lruKeys.clear();
            final File[] files = rootDir.listFiles();
            if (files != null) {
                Arrays.sort(files, FILE_ORDER);

                File mask = null;
                for (File file : files) {
                    if ((mask = indexFile(file, true)) != null) {
                        FileUtils.deleteRecursively(mask);
                        mask = null;
                    }
                }
            }
            initialized = true;
        }
    }

    // Returns a file from the root that does not belong in the index, so the caller can delete it.
    private synchronized File indexFile(File file, boolean front) {
        // The result is the file itself when it sits in the root but is empty, not a regular file
        // or badly named. In every other case it is null, including a file outside the root.
        File ret = null;
        if (file != null && file.exists() && rootDir.equals(file.getParentFile())) {
            ret = file;
            if (file.length() > 0 && file.isFile()) {
                final String name = file.getName();
                if (Pattern.matches(FILE_NAME_PATTERN, name)) {
                    ret = null;
                    final String[] segments = name.substring(0, name.length() - 4).split("_");
                    int tw = 0, th = 0, w = 0, h = 0;
                    File mask = null;
                    // segments holds the key, the width and the height; for example,
                    // "<key>_120_90.tmp" gives 120 and 90.
                    String oname = fileIndex.put(segments[0], name);
                    // A key that is already indexed is taken out of lruKeys before it is added
                    // again, so each key appears once.
                    if (null != oname) {
                        lruKeys.remove(segments[0]);
                    }
                    if (front) {
                        lruKeys.add(0, segments[0]);
                    } else {
                        lruKeys.add(segments[0]);
                    }

                    if (! TextUtils.equals(oname, name)) {
                        if (! TextUtils.isEmpty(oname)) {
                            tw = Integer.parseInt(segments[1]);
                            th = Integer.parseInt(segments[2]);
                            mask = new File(rootDir, oname);
                            final String[] opts = oname.substring(0, oname.length() - 4).split("_");
                            w = Integer.parseInt(opts[1]);
                            h = Integer.parseInt(opts[2]);
                            // The indexed file is not smaller in any dimension: keep it and drop the new one.
                            if ((w >= tw || w <= 0) && (h >= th || h <= 0)) {
                                // The put above replaced the mapping, so the old name is restored
                                // here; the totals stay unchanged and the new file is deleted. For
                                // example, an old 200x0 entry against a new 100x100 file is kept,
                                // because a width or height of 0 or less never counts as smaller.
                                fileIndex.put(opts[0], oname);
                                file.delete();
                                return null;
                            }
                            // Example: an old 100x100 entry against a new 200x200 file is smaller
                            // in both dimensions, so it leaves the totals and is deleted.
                            totalSize -= mask.length();
                            fileCount--;
                            mask.delete();
                        }
                        totalSize += file.length();
                        fileCount++;
                        // Only files added outside a scan get the current time and may trigger a
                        // trim.
                        if (!front) {
                            touch(file);
                            scheduleTrim();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * With pullFile true, the file stays on disk for the caller to move. The totals drop only if
     * the file still exists, and they never go below 0.
     */
    private synchronized void removeEntry(String url, boolean pullFile) {
        final String old = fileIndex.remove(url);
        if (!TextUtils.isEmpty(old)) {
            lruKeys.remove(url);

            File file = new File(rootDir, old);
            if (file.exists()) {
                fileCount = Math.max(0, fileCount - 1);
                totalSize = Math.max(0, totalSize - file.length());
                if (!pullFile) {
                    FileUtils.deleteRecursively(file);
                }
            }
        }
    }

    private void touch(File file) {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * With a handler, the trim runs later on the looper. Without one, or if sending fails, it runs
     * now while the caller still holds the lock.
     */
    private void scheduleTrim() {
        boolean success = handler != null && handler.sendEmptyMessage(ThumbStoreHandler.MSG_TRIM);
        if (!success) {
            trim();
        }
    }

    // Shrinks the store to three quarters of its limits once one of them is exceeded.
    private synchronized final void trim() {
        final int maxFiles = this.maxCount;
        final long maxSizes = this.maxSize;

        if ((maxFiles > 0 && this.fileCount > maxFiles) || (maxSizes > 0 && this.totalSize > maxSizes)) {
            // Example: limits of 30 files and 204800 bytes give targets of 21 files and 153600
            // bytes. A limit of 0 or less sets no target for that dimension.
            long okSize = maxSizes <= 0 ? Long.MAX_VALUE : maxSizes / 4 * 3;
            int okFiles = maxFiles <= 0 ? Integer.MAX_VALUE : maxFiles / 4 * 3;

            // If evicting through the index cannot reach the targets because lruKeys ran out,
            // trimFiles deletes files by age straight from the directory.
            evictUntil(okFiles, okSize);
            if (this.fileCount > okFiles || this.totalSize > okSize) {
                trimFiles(okFiles, okSize);
            }
        }
    }

    /**
     * Drops the least recently used key and deletes its file. It returns false only when lruKeys
     * or fileIndex is empty, which ends evictUntil. A key with no index entry still counts as
     * progress.
     */
    private boolean evictOne() {
        boolean moved = false;
        if (!lruKeys.isEmpty() && !fileIndex.isEmpty()) {
            final String key = lruKeys.remove(0);
            final String path = fileIndex.remove(key);
            if (TextUtils.isEmpty(path)) {
                moved = true;
            } else {
                File file = new File(rootDir, path);
                if (file.exists()) {
                    fileCount = Math.max(0, fileCount - 1);
                    totalSize = Math.max(0, totalSize - file.length());
                    FileUtils.deleteRecursively(file);
                }
                moved = true;
            }
        }
        return moved;
    }

    private void evictUntil(int okFiles, long okSize) {
        while ((this.fileCount > okFiles || this.totalSize > okSize) && evictOne())
            ;
    }

    /**
     * Sorts all files in the root newest first, deletes from the oldest end until both targets
     * hold, and sets the totals from what is left. Unindexed files count too. Index entries for
     * deleted files stay in place, and getFile's existence check turns them into misses.
     */
    private void trimFiles(int okFiles, long okSize) {
        File[] files = this.rootDir.listFiles();
        if (files != null) {
            Arrays.sort(files, FILE_ORDER);
            long totalBytes = 0;
            for (File f : files) {
                totalBytes += f == null ? 0 : f.length();
            }

            int keep = files.length;
            while (keep > 0 && (totalBytes > okSize || keep > okFiles)) {
                keep--;
                File f = files[keep];
                totalBytes -= f == null ? 0 : f.length();
                f.delete();
            }

            totalSize = Math.max(0, totalBytes);
            fileCount = Math.max(0, keep);
        } else {
            totalSize = 0;
            fileCount = 0;
        }
    }

    /**
     * Runs queued trims on the store's looper. After a trim, any trim requests still queued are
     * removed, since that pass has just brought the store under its targets.
     */
    private class ThumbStoreHandler extends Handler {
        private static final int MSG_TRIM = 1;

        public ThumbStoreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TRIM: {
                trim();
                removeMessages(MSG_TRIM);
                break;
            }
            default: {
                super.handleMessage(msg);
                break;
            }
            }
        }
    }
}
