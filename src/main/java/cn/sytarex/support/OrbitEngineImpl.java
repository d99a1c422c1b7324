package cn.sytarex.support;

import android.content.Context;

import java.io.File;

/**
 * Hands out temporary files in a named cache subdirectory, on external storage when asked and
 * available, otherwise in the internal cache. Each file is released once its user is done.
 */
public class OrbitEngineImpl {
    private final File dir;

    private OrbitEngineImpl(File dir) {
        this.dir = dir;
    }

    public static OrbitEngineImpl create(Context context, boolean external, String dirName) {
        File dir = FileUtils.getCacheSubDir(context, dirName, external);
        if (dir == null) {
            dir = FileUtils.getCacheSubDir(context, dirName, false);
        }
        return new OrbitEngineImpl(dir);
    }

    /**
     * A new, not yet existing file path in the directory.
     */
    public File getFile() {
        return new File(dir, "temp_" + IdGenerator.nextId() + ".tmp");
    }

    /**
     * Deletes the file if it is still there.
     */
    public void release(File file) {
        FileUtils.deleteRecursively(file);
    }
}
