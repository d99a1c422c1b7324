/*
 * Lists the device's storage volumes and converts file paths to and from a volume plus a path
 * relative to its root. listVolumes first queries StorageManager through reflective methods
 * resolved once in the static block. On any throwable it falls back to scanning /storage, or /mnt
 * when /storage is absent. Each mounted volume gets a stable id read from, or written to, a
 * .volume file at its root, and volumes sharing an id are listed once.
 */
package cn.sytarex.support;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public class VolumeUtils {
    private static final String TAG = "VolumeUtils";

    private static final File MNT_DIR = new File("/mnt");
    private static final File STORAGE_DIR = new File("/storage");

    private static final File EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory();

    private static final String VOLUME_ID_FILE_NAME = ".volume";

    /**
     * Sorts the external storage directory ahead of every other entry and orders the rest by name,
     * ignoring case, so in the file scan it receives the first storage id.
     */
    private static final Comparator<File> VOLUME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            if (HashUtils.equalsSafe(EXTERNAL_STORAGE_DIR, lhs)) {
                return -1;
            } else if (HashUtils.equalsSafe(EXTERNAL_STORAGE_DIR, rhs)) {
                return 1;
            } else {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    };

    /**
     * Plain data for one volume. A descriptionId of 0 means no label resource, the file scan reads
     * a fatId of -1 as not mounted, and volumeId stays null until loadVolumeId stores one.
     */
    public static class VolumeInfo {
        public int storageId;

        public boolean primary = false;

        public String path;

        private int descriptionId = 0;

        public String state;

        public boolean removable = true;

        public int fatId = -1;

        public String volumeId = null;

        /**
         * Uses the label resource when one is set, else the last path segment; for example,
         * "/storage/sdcard1" gives "sdcard1".
         */
        public String getDescription(Context context) {
            return descriptionId == 0 ? new File(path).getName() : context.getString(descriptionId);
        }

        /**
         * True for an empty description or one containing "usb" in any case; for example, path
         * "/mnt/USB_disk" with no label resource gives true.
         */
        public boolean isUsbVolume(Context context) {
            String desc = getDescription(context);
            return TextUtils.isEmpty(desc) || desc.toLowerCase().contains("usb");
        }

        /**
         * Compares every field except primary.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof VolumeInfo) {
                VolumeInfo other = (VolumeInfo) o;
                return storageId == other.storageId
                        && TextUtils.equals(path, other.path)
                        && descriptionId == other.descriptionId
                        && removable == other.removable
                        && TextUtils.equals(state, other.state)
                        && fatId == other.fatId
                        && TextUtils.equals(volumeId, other.volumeId);
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("VolumeInfo [");
            sb.append("mStorageId=").append(storageId);
            sb.append(", mPath=").append(path);
            sb.append(", mDescriptionId=").append(descriptionId);
            sb.append(", mState=").append(state);
            sb.append(", mRemovable=").append(removable);
            sb.append(", mFatId=").append(fatId);
            sb.append(", mVolumeId=").append(volumeId);
            sb.append("]");

            return sb.toString();
        }

        /**
         * Locking on the instance keeps two calls from deriving and writing an id at once. The
         * first line of an existing non-empty .volume file wins; otherwise a UUID is built,
         * written to that file, and kept only if the write succeeds.
         */
        private synchronized void loadVolumeId() {
            String volumeId = null;

            File volumeFile = new File(path, ".volume");
            if (volumeFile.exists() && volumeFile.length() > 0) {
                Reader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(volumeFile));
                    volumeId = ((BufferedReader) reader).readLine();
                } catch (IOException e) {
                    Log.w(TAG, "Failed read volume id.", e);
                }
                finally {
                    IoUtils.closeQuietly(TAG, reader);
                }
            }

            if (!TextUtils.isEmpty(volumeId)) {
                this.volumeId = volumeId;
            } else {
                // Removable volumes use 0 as the high half, so their id rests on the FAT id alone;
                // fatId 0x1234 gives 00000000-0000-0000-0000-000000001234. A fixed volume with
                // storageId 0x00010001 and fatId -1 gives 00000000-0001-0001-ffff-ffffffffffff.
                long mostSig = removable ? 0 : storageId;
                long leastSig = fatId;
                // With neither a high half nor a FAT id, the high half is filled from storageId,
                // or from IdGenerator when storageId is 0.
                if (mostSig == 0 && leastSig == -1) {
                    mostSig = (storageId == 0)
                            ? IdGenerator.nextId()
                            : storageId;
                }
                volumeId = new UUID(mostSig, leastSig).toString();

                try {
                    FileUtils.writeStreamToFile(
                            new ByteArrayInputStream(volumeId.getBytes()), volumeFile);
                    this.volumeId = volumeId;
                } catch (Exception e) {
                    Log.e(TAG, "Failed save volume id.", e);
                    // A failed write leaves volumeId null, and de-duplication by id always keeps
                    // such a volume.
                    this.volumeId = null;
                }
            }
        }
    }

    /**
     * Locates a file as a volume plus a path under its root. volume is null for a path under no
     * known volume, and relativePath then holds the absolute path.
     */
    public static class VolumePath {
        public final VolumeInfo volume;

        public final String relativePath;

        public final String absolutePath;

        private VolumePath(VolumeInfo volume, String path) {
            this.volume = volume;
            this.relativePath = path;
            absolutePath = computeAbsolutePath();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof VolumePath) {
                VolumePath other = (VolumePath) o;
                return TextUtils.equals(relativePath, other.relativePath)
                        && HashUtils.equalsSafe(volume, other.volume);
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{").append(volume == null ? null : volume.volumeId).append("}");
            sb.append(File.separator).append(relativePath);
            return sb.toString();
        }

        /**
         * Joins the volume root and relativePath, so "/mnt/usb" and "ab/c" give "/mnt/usb/ab/c". A
         * relativePath starting with the separator is returned unchanged, and relativePath must be
         * non-null whenever volume is set.
         */
        private String computeAbsolutePath() {
            return (volume == null || relativePath.startsWith(File.separator))
                    ? relativePath
                    : new File(volume.path, relativePath).getAbsolutePath();
        }
    }

    /**
     * Null when the platform lacks this method; the file scan then keeps the primary volume's
     * default removable value of true.
     */
    private static final Method IS_EXTERNAL_STORAGE_REMOVABLE_METHOD
    = findMethod(Environment.class, "isExternalStorageRemovable");

    private static final Method GET_VOLUME_LIST_METHOD;
    private static final Method GET_VOLUME_STATE_METHOD;
    private static final Method GET_STORAGE_ID_METHOD;
    private static final Method GET_PATH_METHOD;
    private static final Method GET_DESCRIPTION_ID_METHOD;
    private static final Method IS_REMOVABLE_METHOD;

    static {
        // Each handle stays null when its class or method is missing, because findMethod returns
        // null for a null class. A null handle makes the manager path throw, which sends
        // listVolumes to the file scan.
        Class<?> storageManagerClass = classForName("android.os.storage.StorageManager");
        GET_VOLUME_LIST_METHOD = findMethod(storageManagerClass, "getVolumeList");
        GET_VOLUME_STATE_METHOD = findMethod(storageManagerClass, "getVolumeState", String.class);

        Class<?> storageVolumeClass = classForName("android.os.storage.StorageVolume");
        GET_STORAGE_ID_METHOD = findMethod(storageVolumeClass, "getStorageId");
        GET_PATH_METHOD = findMethod(storageVolumeClass, "getPath");
        GET_DESCRIPTION_ID_METHOD = findMethod(storageVolumeClass, "getDescriptionId");
        IS_REMOVABLE_METHOD = findMethod(storageVolumeClass, "isRemovable");
    }

    /**
     * Logs and returns null on any throwable, so a missing class cannot abort static
     * initialization.
     */
    private static Class<?> classForName(String name) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (Throwable e) {
            Log.w(TAG, e);
        }
        return clazz;
    }

    private static Method findMethod(Class<?> clazz, String name,
            Class<?>... parameterTypes) {
        Method m = null;
        if (clazz != null) {
            try {
                m = clazz.getMethod(name, parameterTypes);
            } catch (Throwable e) {
                Log.w(TAG, e);
            }
        }
        return m;
    }

    /**
     * Never returns null; an empty or missing list becomes a zero-length array.
     */
    public static VolumeInfo[] getVolumes(Context context) {
        ArrayList<VolumeInfo> volumes = listVolumes(context);

        if (volumes != null && volumes.size() > 0) {
            return volumes.toArray(new VolumeInfo[volumes.size()]);
        }

        return new VolumeInfo[0];
    }

    /**
     * Drops every volume whose state is not exactly MEDIA_MOUNTED, so read-only volumes are
     * excluded too.
     */
    public static VolumeInfo[] getMountedVolumes(Context context) {
        ArrayList<VolumeInfo> volumes = listVolumes(context);

        if (volumes != null) {
            Iterator<VolumeInfo> iterator = volumes.iterator();
            while (iterator.hasNext()) {
                if (!TextUtils.equals(iterator.next().state, Environment.MEDIA_MOUNTED)) {
                    iterator.remove();
                }
            }
        }

        if (volumes != null && volumes.size() > 0) {
            return volumes.toArray(new VolumeInfo[volumes.size()]);
        }

        return new VolumeInfo[0];
    }

    /**
     * A null input returns null, while an array with no mounted entries gives an empty array.
     */
    private static VolumeInfo[] filterMounted(VolumeInfo[] volumes) {
        if (volumes == null) {
            return null;
        }

        ArrayList<VolumeInfo> mounteds = new ArrayList<VolumeInfo>();
        for (VolumeInfo volume : volumes) {
            if (TextUtils.equals(volume.state, Environment.MEDIA_MOUNTED)) {
                mounteds.add(volume);
            }
        }
        return mounteds.toArray(new VolumeInfo[mounteds.size()]);
    }

    /**
     * Returns the first volume flagged primary, else the first one listed, else null when the list
     * is empty or missing.
     */
    public static VolumeInfo getPrimaryVolume(Context context) {
        ArrayList<VolumeInfo> volumes = listVolumes(context);
        if (volumes == null) {
            return null;
        }

        for (VolumeInfo volume : volumes) {
            if (volume.primary) {
                return volume;
            }
        }

        return (volumes.size() > 0) ? volumes.get(0) : null;
    }

    private static VolumeInfo findPrimary(VolumeInfo[] volumes) {
        if (volumes != null) {
            for (VolumeInfo volume : volumes) {
                if (volume.primary) {
                    return volume;
                }
            }

            return (volumes.length > 0) ? volumes[0] : null;
        }

        return null;
    }

    /**
     * Any throwable from the manager path, including its own IllegalAccessException, triggers the
     * file scan. A null result from the manager is returned as is, without that fallback.
     */
    private static ArrayList<VolumeInfo> listVolumes(Context context) {
        ArrayList<VolumeInfo> manager = null;
        try {
            manager = listVolumesFromManager(context);
        } catch (Throwable e) {
            manager = listVolumesFromFiles(context);
        }
        return manager;
    }

    private static ArrayList<VolumeInfo> listVolumesFromFiles(Context context) {
        // Every directory entry becomes a candidate volume; null is returned when the listing is
        // empty or fails.
        File volDir = STORAGE_DIR.exists() ? STORAGE_DIR : MNT_DIR;
        File[] files = volDir.listFiles();
        if (files != null && files.length > 0) {
            // Storage ids start at 0x00010001 and step by 0x00010000, so after sorting the third
            // entry gets 0x00030001.
            int id = 0x00010001;

            ArrayList<VolumeInfo> volumes = new ArrayList<VolumeInfo>();
            HashSet<String> volumeIds = new HashSet<String>();

            Arrays.sort(files, VOLUME_COMPARATOR);

            for (File file : files) {
                VolumeInfo volume = new VolumeInfo();
                volume.path = file.getAbsolutePath();

                volume.storageId = id;
                id += 0x00010000;

                volume.fatId = FileUtils.getFatVolumeId(volume.path);

                // Only the entry equal to the external storage directory is primary. Its state
                // comes from Environment, and removable stays true when the reflective call is
                // missing or fails.
                volume.primary = HashUtils.equalsSafe(file, EXTERNAL_STORAGE_DIR);
                if (volume.primary) {
                    if (IS_EXTERNAL_STORAGE_REMOVABLE_METHOD != null) {
                        try {
                            volume.removable
                            = (Boolean) IS_EXTERNAL_STORAGE_REMOVABLE_METHOD.invoke(null);
                        } catch (Throwable e) {
                            Log.d(TAG, "Failed to call isExternalStorageRemovable.", e);
                        }
                    }
                    volume.state = Environment.getExternalStorageState();
                } else {
                    // Other entries count as mounted with a FAT id and write access, as read-only
                    // with a FAT id alone, and as removed without one.
                    volume.state = (volume.fatId != -1 && FileUtils.isWritable(file))
                            ? Environment.MEDIA_MOUNTED
                            : (volume.fatId != -1)
                                    ? Environment.MEDIA_MOUNTED_READ_ONLY
                                    : Environment.MEDIA_REMOVED;
                }

                if (TextUtils.equals(volume.state, Environment.MEDIA_MOUNTED)) {
                    volume.loadVolumeId();
                }

                // Keeps the first volume for each id, so one volume reachable under two names is
                // listed once. Volumes with a null id are always kept.
                if (volume.volumeId == null || !volumeIds.contains(volume.volumeId)) {
                    volumes.add(volume);
                    volumeIds.add(volume.volumeId);
                }
            }

            return volumes;
        }

        return null;
    }

    /**
     * Throws IllegalAccessException when the storage service or getVolumeList is missing, so
     * listVolumes falls back to the file scan. Returns null when getVolumeList yields null.
     */
    private static ArrayList<VolumeInfo> listVolumesFromManager(Context context)
            throws NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException,
            ClassNotFoundException {

        Object objStorageMgr = context.getSystemService(Context.STORAGE_SERVICE);
        if (objStorageMgr != null && GET_VOLUME_LIST_METHOD != null) {
            Object[] volumes = (Object[]) GET_VOLUME_LIST_METHOD.invoke(objStorageMgr);
            if (volumes != null) {
                ArrayList<VolumeInfo> result = new ArrayList<VolumeInfo>();
                HashSet<String> volumeIds = new HashSet<String>();
                String externalPath = EXTERNAL_STORAGE_DIR.getAbsolutePath();

                for (Object obj : volumes) {
                    VolumeInfo volume = new VolumeInfo();
                    volume.storageId = ((Integer) GET_STORAGE_ID_METHOD.invoke(obj)).intValue();
                    volume.path = (String) GET_PATH_METHOD.invoke(obj);
                    // Primary is decided by path string equality with the external storage
                    // directory.
                    volume.primary = TextUtils.equals(externalPath, volume.path);
                    volume.descriptionId
                    = ((Integer) GET_DESCRIPTION_ID_METHOD.invoke(obj)).intValue();
                    volume.removable = ((Boolean) IS_REMOVABLE_METHOD.invoke(obj)).booleanValue();

                    volume.state
                    = (String) GET_VOLUME_STATE_METHOD.invoke(objStorageMgr, volume.path);

                    // The FAT id must be read before loadVolumeId, because the derived UUID uses
                    // it.
                    volume.fatId = FileUtils.getFatVolumeId(volume.path);
                    if (TextUtils.equals(Environment.MEDIA_MOUNTED, volume.state)) {
                        volume.loadVolumeId();
                    }

                    if (volume.volumeId == null || !volumeIds.contains(volume.volumeId)) {
                        result.add(volume);
                        volumeIds.add(volume.volumeId);
                    }
                }

                return result;
            }
            return null;
        }

        throw new IllegalAccessException(
                "Failed call android.os.storage.StorageManager.getVolumeList()");
    }

    /**
     * Lists the volumes afresh on every call before mapping the file.
     */
    public static VolumePath resolveVolumePath(Context context, File file) {
        VolumeInfo[] volumes = getVolumes(context);
        return toVolumePath(file, volumes);
    }

    /**
     * An absolute relativePath is used directly. Otherwise the path is joined to the matching
     * volume's root, and since the loop never stops early, the last match wins. Returns null when
     * no volume has the id, and volumes must be non-null in that branch.
     */
    public static File getVolumeFile(String volumeId, String relativePath,
            VolumeInfo[] volumes) {
        File vfile = null;

        if (relativePath != null && relativePath.startsWith(File.separator)) {
            vfile = new File(relativePath);
        } else {
            for (VolumeInfo volume : volumes) {
                if (TextUtils.equals(volume.volumeId, volumeId)) {
                    vfile = new File(volume.path, relativePath);
                }
            }
        }

        return vfile;
    }

    /**
     * Picks the first volume in array order whose path equals the file's path or is a prefix
     * followed by "/", so "/mnt/usb" does not match "/mnt/usb2". With no match, or with a null or
     * empty array, volume is null and relativePath is the absolute path.
     */
    public static VolumePath toVolumePath(File file, VolumeInfo[] volumes) {
        if (volumes != null && volumes.length > 0) {
            String path = file.getAbsolutePath();
            VolumeInfo matchedVolume = null;

            String relativePath = path;
            for (VolumeInfo volume : volumes) {
                if (TextUtils.equals(path, volume.path)
                        || path.startsWith(volume.path + "/")) {
                    int len = volume.path.length();
                    relativePath = (path.length() > len)
                            ? path.substring(len + 1) // /mnt/usb/ab
                            : path.substring(len); // /mnt/usb
                    matchedVolume = volume;
                    break;
                }
            }

            return new VolumePath(matchedVolume, relativePath);
        }

        return new VolumePath(null, file.getAbsolutePath());
    }

    /**
     * A relative path is attached to the primary volume chosen by findPrimary, and null is
     * returned when there is none.
     */
    public static VolumePath toVolumePath(String path, VolumeInfo[] volumes) {
        if (path.startsWith(File.separator)) {
            return toVolumePath(new File(path), volumes);
        }

        VolumeInfo volume = findPrimary(volumes);
        return volume != null ? new VolumePath(volume, path) : null;
    }

    /**
     * A relative path yields one VolumePath per mounted volume in array order, and an empty array
     * when no volume is mounted.
     */
    public static VolumePath[] toVolumePaths(String path, VolumeInfo[] volumes) {
        if (path.startsWith(File.separator)) {
            return new VolumePath[] { toVolumePath(new File(path), volumes) };
        }

        volumes = filterMounted(volumes);

        VolumePath[] vpaths = new VolumePath[volumes.length];

        for (int i = 0; i < volumes.length; ++i) {
            vpaths[i] = new VolumePath(volumes[i], path);
        }

        return vpaths;
    }
}
