/*
 * Stores and reads byte blobs as files in a voice_files folder under the app's cache directory,
 * one file per key, named by the hex MD5 of the key. getInstance lazily creates one shared
 * instance. loadFile and saveFile are synchronized on that instance, so a read through this class
 * never overlaps a write. Failures are swallowed: a load returns null and a save stores nothing.
 */
package cybemex.project.voice.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cybemex.project.MainApplication;

/**
 * Files downloaded once (emotion GIFs, share images, the emotion list) kept in the app's cache
 * directory, named by the MD5 of their key (usually the url).
 */
public class FileCache {

    private static FileCache instance;

    private final File dir;

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache(new File(MainApplication.getInstance().getCacheDir(), "voice_files"));
        }
        return instance;
    }

    private FileCache(File dir) {
        this.dir = dir;
    }

    private File fileOf(String key) {
        return new File(dir, md5(key));
    }

    /** The stored bytes for key, or null when nothing is stored. */
    public synchronized byte[] loadFile(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length up front. The loop keeps reading because one
        // read call may return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // A negative count means the stream ended before the expected length, so a partly
                // filled buffer is never returned.
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void saveFile(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        // The directory is created on the first save. If it is missing and cannot be made, the
        // data is silently not stored.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // FileOutputStream truncates an existing file, so saving the same key again replaces the
        // old bytes.
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives a
                // 32-character name. %02x keeps the leading zero, so byte 0x0a gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Falls back to the key's hashCode as a decimal string if MD5 or UTF-8 is unavailable.
            // Unsupported UTF-8 is an IOException subclass, which is why IOException is caught
            // here.
            return String.valueOf(key.hashCode());
        }
    }
}
