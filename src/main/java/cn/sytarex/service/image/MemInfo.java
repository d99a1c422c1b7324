/*
 * Parses total, free and cached memory from /proc/meminfo into byte counts. read() loads at most
 * the first 1024 bytes of the file with one call, walks them line by line, and stops after three
 * matching lines or at the end of the bytes read. For the duration of the read, StrictMode
 * disk-read checks are relaxed through reflection, and the earlier thread policy is restored
 * afterwards. An I/O failure leaves the fields at 0, and the getters report 0 until the next read.
 */
package cn.sytarex.service.image;

import android.os.Build;

import cn.sytarex.support.ReflectUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MemInfo {
    byte[] buffer = new byte[1024];

    private long memTotal, memFree, cached;

    /**
     * read() only calls this at the start of a line. It requires at least one byte after the
     * pattern.
     */
    private boolean startsWithAt(byte[] data, int offset, String pattern) {
        boolean matches = false;

        int length = pattern.length();
        if (offset + length < data.length) {
            int i;
            for (i = 0; i < length; i++) {
                if (data[offset + i] != pattern.charAt(i)) break;
            }
            if (i == length) matches = true;
        }

        return matches;
    }

    /**
     * Skips to the first digit on the line, reads the run of digits and converts kB to bytes. For
     * example, ":  2048000 kB" gives 2048000 * 1024 = 2097152000. A line with no digits gives 0.
     */
    private long parseKilobytes(byte[] data, int offset) {
        while (offset < data.length && data[offset] != '\n') {
            if (data[offset] >= '0' && data[offset] <= '9') {
                int end = offset + 1;
                while (end < data.length && data[end] >= '0' && data[end] <= '9') end++;
                // This constructor takes each byte as the low 8 bits of a char, with the high byte
                // set to 0, which is enough for ASCII digits.
                String str = new String(data, 0, offset, end - offset);
                return Integer.parseInt(str) * 1024l;
            }
            offset++;
        }
        return 0;
    }

    public void read() {
        Object policy = permitDiskReads();
        try {
            memTotal = 0;
            memFree = 0;
            cached = 0;
            FileInputStream inputStream = new FileInputStream("/proc/meminfo");
            int length = inputStream.read(buffer);
            inputStream.close();

            int i = 0, n = buffer.length, matchedCount = 0;
            while (i < length && matchedCount < 3) {
                if (startsWithAt(buffer, i, "MemTotal")) {
                    // Skips the key so that number parsing starts after it.
                    i += 8;
                    memTotal = parseKilobytes(buffer, i);
                    matchedCount++;
                } else if (startsWithAt(buffer, i, "MemFree")) {
                    i += 7;
                    memFree = parseKilobytes(buffer, i);
                    matchedCount++;
                } else if (startsWithAt(buffer, i, "Cached")) {
                    i += 6;
                    cached = parseKilobytes(buffer, i);
                    matchedCount++;
                }

                // Moves past the rest of the current line, and the increment below moves past its
                // newline.
                while (i < n && buffer[i] != '\n') {
                    i++;
                }
                i++;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            restoreThreadPolicy(policy);
        }
    }

    public long getMemTotal() {
        return memTotal;
    }

    public long getMemFree() {
        return memFree;
    }

    public long getCached() {
        return cached;
    }

    private static Object permitDiskReads() {
        // StrictMode exists from API level 9. allowThreadDiskReads returns the previous policy,
        // which is handed back after the read.
        return Build.VERSION.SDK_INT >= 9 ? ReflectUtil.invoke("android.os.StrictMode", "allowThreadDiskReads") : null;
    }

    private static void restoreThreadPolicy(Object original) {
        // A null policy skips the restore.
        if (Build.VERSION.SDK_INT >= 9 && original != null) {
            ReflectUtil.invoke("android.os.StrictMode", "setThreadPolicy", original);
        }
    }
}
