/*
 * Static helpers for Android file handling: finding, creating and sizing the app cache and files
 * directories, deleting, copying and moving files and trees, splitting path strings, turning
 * content and file Uris into paths, bytes and MIME types, and decoding scaled thumbnails. The
 * external cache and files paths are computed once per process and kept in static fields guarded
 * by one lock. getCacheSubDir reaches the cache path through getAvailableCacheDir and
 * getCacheDirectory. moveFile falls back to copyRecursively, which calls copyFile for each regular
 * file, and deletion works through deleteRecursively and deleteContents calling each other. Uri
 * helpers chain getPath, getFile and readFileBytes, and openReadable checks the file before it is
 * opened.
 */
package cn.sytarex.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 文件系统工具类
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Name of the scratch directory that isWritable creates and then removes to prove that a
     * directory accepts writes.
     */
    private static final String VOLUME_TEST_NAME = ".volume_test";

    /**
     * Android/data under external storage, resolved once when the class loads; the per-package
     * paths and the .nomedia marker are placed relative to it.
     */
    private static final File externalDataDir =
            new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");

    /**
     * Guards the lazy setup and creation of appCacheDir and appFilesDir, so concurrent callers
     * share one cached path.
     */
    private static final Object LOCK = new Object();

    /**
     * Set by the first getExternalCacheDir call and reused afterwards, so the package name of the
     * first Context passed in decides it.
     */
    private static File appCacheDir;

    /**
     * Set by the first getExternalFilesDir call and reused afterwards, in the same way as
     * appCacheDir.
     */
    private static File appFilesDir;

    /**
     * Returns application external cache directory from SDCard/Android/data/[appPackage]/cache
     * 
     * @param packageName {@link Context#getPackageName() Application package name}
     * @return SDCard/Android/data/<package name>/cache
     */
    public static File getPackageCacheDir(String packageName) {
        // Builds the path only; nothing is created or checked on disk. For package "pkg.name" the
        // result is <external storage>/Android/data/pkg.name/cache.
        return new File(new File(externalDataDir, packageName), "cache");
    }

    /**
     * Returns application external private directory from SDCard/Android/data/[appPackage]/files
     * 
     * @param packageName {@link Context#getPackageName() Application package name}
     * @return SDCard/Android/data/<package name>/files
     */
    public static File getPackageFilesDir(String packageName) {
        return new File(new File(externalDataDir, packageName), "files");
    }

    /**
     * 获取可使用的缓存目录的子目录
     * 
     * @param context 上下文对象
     * @param subDir 子目录
     * @param external 是否使用外部存储
     * @return 子目录
     */
    public static File getCacheSubDir(Context context, String subDir, boolean external) {
        // Stays null when no cache directory is available or the sub-directory cannot be made, so
        // callers must check the result for null.
        File typeCache = null;
        File cache = getAvailableCacheDir(context, external);
        if (cache != null) {
            // We now have the cache directory so just create the sub-directory
            typeCache = new File(cache, subDir);
            if (!typeCache.exists()) {
                typeCache.mkdirs();
                // The path is tested again instead of trusting the mkdirs result, because mkdirs
                // also returns false when the directory appeared in the meantime.
                if (!typeCache.exists() || !typeCache.isDirectory()) {
                    Log.w(TAG, "Unable to create cache directory:" + typeCache);
                    // 目标目录既不存在，也无法创建，返回null
                    typeCache = null;
                }
            }
        }
        return typeCache;
    }

    /**
     * 获取可用的缓存目录
     * 
     * @param context {@link Context} to use to access directories.
     * @param external 是否使用外部存储
     * @return The cache directory.
     */
    public static File getAvailableCacheDir(Context context, boolean external) {
        // checkWrite is fixed to true, so the external branch returns null rather than a path that
        // could not be created.
        return getCacheDirectory(context, external, true);
    }

    /**
     * Returns the application cache directory: the external one when preferExternal is set,
     * otherwise {@link Context#getCacheDir() Context.getCacheDir()}.
     * 
     * @param context Application context
     * @param preferExternal Whether to use the external location for cache
     * @param checkWrite Return null if the external directory can't be created.
     * @return Cache {@link File directory}. <br />
     *         <b>NOTE:</b> Can be null if the external directory can't be created.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal,
            boolean checkWrite) {
        // checkWrite matters only on the external branch, where it becomes createIfMissing; the
        // internal directory comes straight from the Context.
        return preferExternal ? getExternalCacheDir(context, checkWrite) : context.getCacheDir();
    }

    /**
     * Recursively delete everything contents.
     * 
     * @param file the file to delete
     * @return {@code true} if successful
     */
    public static boolean deleteContents(File file) {
        // Null, missing or non-directory input counts as nothing to delete and reports true.
        boolean success = true;
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // deleteRecursively is called before success is read, so every child is tried
                    // even after an earlier failure; the flag still ends false if any child
                    // failed.
                    success = deleteRecursively(child) && success;
                }
            }
        }
        return success;
    }

    /**
     * Recursively delete file or directory.
     * 
     * @param file {@link File}, can be file or directory
     */
    public static boolean deleteRecursively(File file) {
        boolean result = true;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // A directory is emptied first because File.delete fails on a non-empty one; the
                // result of emptying is not used, so a child left behind shows up only as the
                // final delete failing.
                deleteContents(file);
            }
            // Null or missing input skips the delete and returns true.
            result &= file.delete();
        }
        return result;
    }

    /**
     * 移动文件，同一文件系统内采用重命名，不同文件系统采用复制后删除的策略
     * 
     * @param src 源文件
     * @param dst 目标文件
     * @return 是否成功
     */
    public static boolean moveFile(File src, File dst) {
        // An existing dst leaves success false and src untouched, so a move never overwrites.
        boolean success = false;
        if (HashUtils.equalsSafe(src, dst)) {
            success = true;
        } else if (!dst.exists()) {
            File parent = dst.getParentFile();
            // The mkdirs result is not used; the next check tests the parent again.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (parent.exists() && parent.isDirectory() && parent.canWrite()) {
                // 先尝试重命名，假设目标文件不存在
                try {
                    // Read before the rename because src no longer names the entry afterwards; the
                    // timestamp is then applied to dst.
                    long lastModified = src.lastModified();
                    // renameTo works only within one file system, so a move across volumes fails
                    // here and takes the copy path below.
                    success = src.renameTo(dst);
                    if (success) {
                        dst.setLastModified(lastModified);
                    }
                } catch (Exception e) {
                }
                if (success) {
                    // 重命名成功，退出
                    return true;
                } else {
                    // 重命名失败，复制后删除源文件
                    success = copyRecursively(src, dst);
                    if (success) {
                        success = deleteRecursively(src);
                    }
                }
            }
        }
        return success;
    }

    /**
     * 复制文件或目录
     * 
     * @param src 源文件
     * @param dst 目标文件
     * @return 是否成功
     */
    public static boolean copyRecursively(File src, File dst) {
        // Copying a path onto itself reports success without touching the disk.
        if (HashUtils.equalsSafe(src, dst)) {
            return true;
        }
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }
            // Checked again after mkdirs because mkdirs can fail, or dst may already exist as a
            // plain file.
            if (!dst.exists() || !dst.canWrite() || !dst.isDirectory()) {
                return false;
            }
            File[] children = src.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                // Returns false at the first child that fails, leaving the children already copied
                // in place.
                if (!copyRecursively(child, new File(dst, child.getName()))) {
                    return false;
                }
            }
            return true;
        } else {
            File parent = dst.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if (!parent.exists() || !parent.canWrite()) {
                // destination must exists and is writeable
                return false;
            }
            // A file cannot replace an existing directory at dst.
            if (dst.exists() && !dst.isFile()) {
                return false;
            }
            // -1 asks copyFile for the whole file.
            return copyFile(src, dst, -1);
        }
    }

    /**
     * 复制文件
     * 
     * @param src 源文件
     * @param dst 目标文件
     * @param size 复制的最大文件长度，小于0时复制整个文件
     * @return 是否成功
     */
    public static boolean copyFile(File src, File dst, long size) {
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        FileLock lock = null;
        try {
            // A negative size means the whole file. A size beyond the file length copies up to end
            // of file, because the loop stops at EOF.
            if (size < 0) {
                size = src.length();
            }
            // The copy is skipped when both paths resolve to the same file. That counts as success
            // only when the whole file is requested.
            if (!src.getCanonicalFile().equals(dst.getCanonicalFile())) {
                in = new FileInputStream(src);
                // Opening the output truncates any existing dst before the lock is taken.
                out = new FileOutputStream(dst);
                // An exclusive lock on the destination is held for the whole copy and released in
                // finally.
                lock = ((FileOutputStream) out).getChannel().lock();
                // Transfer bytes from in to out
                byte[] buf = new byte[8192];
                long total = 0;
                do {
                    // Asks for at most the remaining part of size: for size 20000 the reads
                    // request 8192, 8192 and then 3616 bytes. The int cast cannot overflow because
                    // the minimum is at most 8192.
                    int len = in.read(buf, 0, (int) Math.min(buf.length, size - total));
                    if (len >= 0) {
                        out.write(buf, 0, len);
                        total += len;
                    } else {
                        // End of file before size bytes ends the copy early, and it still counts
                        // as success.
                        break;
                    }
                } while (total < size);
                success = true;
            } else {
                success = size >= src.length();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed copy \"" + src + "\" to \"" + dst + "\"", e);
        } finally {
            try {
                // When the lock was never taken, lock is null; that exception is swallowed
                // together with any release failure.
                lock.release();
            } catch (Throwable e) {
            }
            IoUtils.closeQuietly(TAG, in);
            IoUtils.closeQuietly(TAG, out);
            // The source timestamp is copied only when the lengths match, so a partial or failed
            // copy keeps its own modification time.
            if (dst.length() == src.length()) {
                dst.setLastModified(src.lastModified());
            }
        }
        return success;
    }

    /**
     * Returns true when the path is already a directory or mkdirs creates it. Null or empty input
     * gives false, and a plain file at the path makes mkdirs return false.
     */
    public static boolean ensureDirectory(String directory) {
        boolean created = true;
        if (TextUtils.isEmpty(directory)) {
            return false;
        }
        File storageRoot = new File(directory);
        if (!storageRoot.exists() || !storageRoot.isDirectory()) {
            created = storageRoot.mkdirs();
        }
        return created;
    }

    /**
     * Replaces the file's contents with everything left in stream up to end of stream, under an
     * exclusive lock. The caller's stream is not closed here.
     */
    public static void writeStreamToFile(InputStream stream, File file) throws IOException {
        FileOutputStream fstream = null;
        FileLock lock = null;
        try {
            fstream = new FileOutputStream(file);
            lock = fstream.getChannel().lock();
            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = stream.read(buf)) >= 0) {
                fstream.write(buf, 0, len);
            }
        } finally {
            try {
                // lock is null when opening or locking failed; that exception is swallowed.
                lock.release();
            } catch (Throwable e) {
            }
            IoUtils.closeQuietly(TAG, fstream);
        }
    }

    /**
     * Writes the whole file into stream. Only the FileInputStream opened here is closed, and
     * stream stays open for the caller.
     */
    public static void copyFileToStream(File file, OutputStream stream) throws IOException {
        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = fstream.read(buf)) >= 0) {
                stream.write(buf, 0, len);
            }
        } finally {
            IoUtils.closeQuietly(TAG, fstream);
        }
    }

    /**
     * Returns number of bytes available on the file system at the given path
     */
    public static long getAvailableSpace(String sdcardPath) {
        StatFs stat = new StatFs(sdcardPath);
        // Uses the int block getters; the product is taken in long, so 1000 free blocks of 4096
        // bytes give 4096000.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取文件大小
     * 
     * @param file 文件
     * @return 文件大小
     */
    public static long getFileSize(File file) {
        // Null or missing input gives 0.
        long size = 0;
        if (file != null && file.exists()) {
            // A directory's own length is counted too, and then the sizes of all its entries are
            // added recursively.
            size = file.length();
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        size += getFileSize(child);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取 SDCard/Android/data/[app_package_name]/cache 目录
     * 
     * @param context 上下文对象
     * @param createIfMissing 目标目录无法创建时返回null
     * @return The cache directory.
     */
    public static File getExternalCacheDir(Context context, boolean createIfMissing) {
        // The whole method runs under LOCK, so the field is set once and concurrent callers do not
        // race on creating the directory.
        synchronized (LOCK) {
            if (appCacheDir == null) {
                appCacheDir = FileUtils.getPackageCacheDir(context.getPackageName());
            }
            if (!appCacheDir.exists()) {
                try {
                    // The .nomedia marker goes into Android/data itself, not into the package
                    // directory. A failure is ignored because the marker only keeps media scanners
                    // out.
                    new File(externalDataDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    // ignore
                }
                appCacheDir.mkdirs();
                // With createIfMissing false, the cached path is returned even when it could not
                // be created.
                if (createIfMissing) {
                    if (!appCacheDir.exists() || !appCacheDir.isDirectory()) {
                        Log.w(TAG, "Unable to create external cache directory");
                        return null;
                    }
                }
            }
            return appCacheDir;
        }
    }

    /**
     * 获取 SDCard/Android/data/[app_package_name]/files 目录
     * 
     * @param context 上下文对象
     * @param createIfMissing 目标目录无法创建时返回null
     * @return The files directory.
     */
    public static File getExternalFilesDir(Context context, boolean createIfMissing) {
        synchronized (LOCK) {
            if (appFilesDir == null) {
                appFilesDir = FileUtils.getPackageFilesDir(context.getPackageName());
            }
            if (!appFilesDir.exists()) {
                try {
                    new File(externalDataDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    // ignore
                }
                // Here the mkdirs return value decides, while getExternalCacheDir tests the path
                // again instead.
                if (!appFilesDir.mkdirs()) {
                    if (createIfMissing) {
                        Log.w(TAG, "Unable to create external cache directory");
                        return null;
                    }
                }
            }
            return appFilesDir;
        }
    }

    /**
     * This calls the framework's hidden android.os.FileUtils through reflection. It returns -1 if
     * the class or method cannot be reached.
     */
    public static int setPermissions(String file, int mode, int uid, int gid) {
        int result = -1;
        try {
            // Any exception from finding the class or making the call is logged, and the -1
            // default is returned.
            Class<?> clazz = Class.forName("android.os.FileUtils");
            result =
                    (Integer) ReflectUtil.invokeStatic(clazz, "setPermissions", new Object[] {
                            file, mode, uid, gid});
        } catch (Exception e) {
            Log.e(TAG, "Failed set Permissions for file: " + file);
        }
        return result;
    }

    public static int getFatVolumeId(String path) {
        int result = -1;
        try {
            // Reached by reflection in the same way as setPermissions; any exception is logged and
            // -1 is returned.
            Class<?> clazz = Class.forName("android.os.FileUtils");
            result = (Integer) ReflectUtil.invokeStatic(clazz, "getFatVolumeId", new Object[] {
                    path});
        } catch (Exception e) {
            Log.e(TAG, "Failed get VolumeId from: " + path);
        }
        return result;
    }

    public static boolean isWritable(File dir) {
        boolean isWritable = false;
        // Rejects null, missing or read-only directories before touching the disk.
        if (dir == null || !dir.exists() || !dir.canWrite()) {
            return false;
        }
        File file = new File(dir, VOLUME_TEST_NAME);
        try {
            // The non-short-circuit & makes mkdir run even when clearing an old test entry
            // reported false, and on the next line delete always runs, so the probe is removed.
            // The directory counts as writable only when both mkdir and delete succeed.
            boolean created = deleteRecursively(file) & file.mkdir();
            isWritable = file.delete() & created;
        } catch (Throwable th) {
            Log.w(TAG, "Exception when writable testing on volume");
        }
        return isWritable;
    }

    public static boolean isAncestor(String ancestor, String filePath) {
        boolean result = false;

        if (!TextUtils.isEmpty(ancestor) && !TextUtils.isEmpty(filePath)) {
            try {
                File anc = new File(ancestor);

                File file = new File(filePath);
                // Walks up the parent chain, comparing File paths without resolving them, so both
                // strings must use the same form. For example, ancestor "/sdcard" and
                // "/sdcard/x/y.txt" match at the second parent; a path equal to the ancestor also
                // counts.
                while (file != null) {
                    if (anc.equals(file)) {
                        return true;
                    }
                    file = file.getParentFile();
                }

            } catch (Exception e) {
                return false;
            }
        }

        return result;

    }
    /**
     * 使用 modifiedTimeComparator 按修改时间对指定目录中的文件排序，删除最旧的文件，只保留最新的 maxCount 个
     * 
     * @param dir 目标路径
     * @param maxCount 要保留的文件个数
     */
    public static void trimCache(File dir, int maxCount) {
        // A null, missing or non-directory dir is left alone.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files != null && files.length > maxCount) {
            // Sorts oldest first, so the leading entries are the ones removed. With 10 entries and
            // maxCount 3, indices 0 to 6 are deleted and the 3 newest stay.
            Arrays.sort(files, modifiedTimeComparator);
            for (int i = 0; i < files.length - maxCount; i++) {
                if (files[i] != null) {
                    // A subdirectory counts as one entry and is deleted with everything in it.
                    deleteRecursively(files[i]);
                }
            }
        }
    }

    /**
     * Orders by lastModified, oldest first; null sorts before any file.
     */
    private static final Comparator<? super File> modifiedTimeComparator = new Comparator<Object>() {

        @Override
        public int compare(Object object1, Object object2) {
            return compareFiles((File) object1, (File) object2);
        }

        public int compareFiles(File s1, File s2) {
            if (HashUtils.equalsSafe(s1, s2)) {
                return 0;
            } else if (s1 == null) {
                return -1;
            } else {
                if (s2 == null) {
                    return 1;
                }
                // Only the sign of the long difference is returned, which avoids truncating a
                // large time gap to int.
                long diff = s1.lastModified() - s2.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
    };

    /**
     * 计算文件个数
     */
    public static int countFiles(String dirName) {
        // A missing path gives 0.
        File dir = new File(dirName);
        if (!dir.exists()) {
            return 0;
        }
        return countVisibleFiles(dir);
    }

    /**
     * Counts number of visible entries in directory.
     */
    public static int countVisibleFiles(File dir) {
        // Counts only direct entries that File.isHidden does not flag; on Unix-like systems that
        // excludes names starting with a dot.
        int visibleFiles = 0;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isHidden()) {
                        visibleFiles++;
                    }
                }
            }
        }
        return visibleFiles;
    }

    public static String getParentPath(String path) {
        String parentPath = "";
        // "/a/b.txt" gives "/a"; a path without a slash gives ""; "/x" also gives "".
        int slash = path.lastIndexOf('/');
        if (slash != -1) {
            parentPath = path.substring(0, slash);
        }
        return parentPath;
    }

    public static String getFileName(String path) {
        String name = path;
        // "/a/b.txt" gives "b.txt"; a path ending in "/" gives "".
        int slash = name.lastIndexOf('/');
        if (slash != -1) {
            name = name.substring(slash + 1);
        }
        return name;
    }

    public static String getNameWithoutExtension(String path) {
        String name = path;
        // Searches the whole string, so a dot in a directory name counts: "dir/photo.jpg" gives
        // "dir/photo", but "d.x/file" gives "d".
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        return name;
    }

    public static String getExtension(String name) {
        String extension = "";
        // The last dot wins: "a.tar.gz" gives "gz"; a name without a dot gives "".
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            extension = name.substring(dot + 1);
        }
        return extension;
    }

    public static String getExtensionOfPath(String path) {
        // Taking the file name first keeps a dot in a directory name from being read as an
        // extension.
        String name = getFileName(path);
        return getExtension(name);
    }

    public static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        int widthScale = originalWidth / width;
        int heightScale = originalHeight / height;
        // Takes the smaller ratio so the decoded image stays at least as large as the target on
        // both sides: 4000x3000 for 200x200 gives 20 and 15, so 15.
        int scale = widthScale < heightScale ? widthScale : heightScale;
        // A target larger than the image gives 0, which is raised to 1 to decode at full size.
        scale = scale > 0 ? scale : 1;

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap image = BitmapFactory.decodeFile(path, options);
        // Produces a bitmap of exactly width by height; OPTIONS_RECYCLE_INPUT recycles the
        // intermediate full decode.
        Bitmap thumbnail =
                ThumbnailUtils
                        .extractThumbnail(image, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumbnail;
    }

    /**
     * A name counts as long beyond 50 characters; null does not.
     */
    public static boolean isLongName(String name) {
        return name != null && name.length() > 50;
    }

    /**
     * Get a file path from a Uri. This will get the path for media provider documents,
     * as well as the _data field for the MediaStore and other file-based ContentProviders.
     * 
     * @param context The context.
     * @param uri The Uri to query.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }

        // Document Uris exist only from KitKat on; below that, the document branch is skipped.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // MediaProvider
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Media document ids take the form type:id, so "image:42" gives type "image" and
                // row id "42", which is looked up as _id in the matching MediaStore table.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    return queryDataColumn(context,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                            new String[] {split[1]});
                } else if ("video".equals(type)) {
                    return queryDataColumn(context,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?",
                            new String[] {split[1]});
                } else if ("audio".equals(type)) {
                    return queryDataColumn(context,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?",
                            new String[] {split[1]});
                }
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {

            // Any other content Uri is queried directly for its _data column.
            return queryDataColumn(context, uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri carries its path directly.
            return uri.getPath();
        }

        // Document Uris from other providers, and media documents of other types, end here.
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        // Only the _data column is read. The first row's value is returned, null when there is no
        // cursor or no row, and the cursor is closed in finally.
        String[] projection = new String[] {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    public static File getFile(Context context, Uri uri) {
        String path = FileUtils.getPath(context, uri);
        // A null or empty path gives null instead of a File.
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new File(path);
        }
    }

    public static String getMimeType(Context context, Uri uri) {
        final String defaultMimeType = "application/octet-stream";

        String mimeType = null;

        // The MIME type is guessed only from the extension of the resolved name; an unresolved Uri
        // or an unknown extension falls back to application/octet-stream.
        File file = getFile(context, uri);

        if (file != null) {
            final String path = file.getName();
            String extension = FileUtils.getExtension(path);
            mimeType = MimeTypes.getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
        }

        if (mimeType == null) {
            mimeType = defaultMimeType;
        }

        return mimeType;
    }

    public static String getMimeTypeFromPath(String path) {
        final String defaultMimeType = "application/octet-stream";

        String mimeType = null;

        // The same octet-stream fallback applies to an empty path, an empty name or an unknown
        // extension.
        if (!TextUtils.isEmpty(path)) {
            final String filename = FileUtils.getFileName(path);
            if (!TextUtils.isEmpty(filename)) {
                String extension = FileUtils.getExtension(filename);
                mimeType = MimeTypes.getMimeTypeFromExtension(extension);
                if (mimeType != null) {
                    return mimeType;
                }
            }
        }

        if (mimeType == null) {
            mimeType = defaultMimeType;
        }

        return mimeType;
    }

    public static byte[] readBytes(Context context, Uri uri) throws IOException {
        // A Uri that resolves to no file gives an empty array; a resolved file that cannot be read
        // throws from openReadable.
        byte[] buffer = new byte[0];

        File file = getFile(context, uri);

        if (file != null) {
            buffer = readFileBytes(file);
        }

        return buffer;
    }

    private static byte[] readFileBytes(File file) throws IOException {
        InputStream in = null;
        try {
            in = FileUtils.openReadable(file);
            long result = file.length();
            int size = 0;
            // Java arrays are indexed by int, so files over Integer.MAX_VALUE bytes are rejected.
            if (result > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Size cannot be greater than Integer max value: "
                        + result);
            } else {
                size = (int) result;
            }

            if (size == 0) {
                return new byte[0];
            }

            byte[] buffer = new byte[size];

            int offset = 0;
            int readed = 0;
            // read may return fewer bytes than asked for, so reading continues until the buffer is
            // full or the stream ends.
            while (offset < size && (readed = in.read(buffer, offset, size - offset)) != -1) {
                offset += readed;
            }
            // check if all was read
            if (offset != size) {
                throw new IOException("Unexpected read size. current: " + offset + ", expected: "
                        + size);
            }

            return buffer;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private static FileInputStream openReadable(File file) throws IOException {
        // The checks run in this order so the message names the first reason the file cannot be
        // opened.
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file + "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        }
        return new FileInputStream(file);
    }
}
