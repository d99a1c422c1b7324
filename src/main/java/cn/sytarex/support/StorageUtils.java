/*
 * Finds writable storage volumes. It lists the children of /storage, or of /mnt when /storage does
 * not exist, and keeps each one in which a probe directory can be created and then removed.
 */
package cn.sytarex.support;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class StorageUtils {
    private static final File MNT_ROOT = new File("/mnt");
    private static final File STORAGE_ROOT = new File("/storage");

    public static List<File> listWritableVolumes() {
        File root = STORAGE_ROOT.exists() ? STORAGE_ROOT : MNT_ROOT;
        File[] volumes = root.listFiles();
        // listFiles returns null when the root cannot be listed, which gives an empty list.
        List<File> volumeList = new ArrayList<File>(volumes != null ? volumes.length : 0);
        if (volumes != null) {
            for (File volume : volumes) {
                if (isWritableDir(volume)) {
                    volumeList.add(volume);
                }
            }
        }
        return volumeList;
    }

    public static boolean isWritableDir(File dir) {
        boolean mounted = false;

        if (dir != null && dir.exists()) {
            // Test the dir write permission.
            File test = new File(dir, "." + System.currentTimeMillis());
            // The check fails if the probe name already exists, since mkdir then returns false.
            mounted = test.mkdir();
            if (mounted) {
                // Delete the test dir if really write.
                mounted = test.delete();
            }
        }

        return mounted;
    }
}
