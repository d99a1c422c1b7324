/*
 * Reads total device memory from MemInfo once and caches it. A failed read stores 0, and a stored
 * 0 is never read again.
 */
package cn.sytarex.service.image;

public final class DeviceMemory {
    private static long totalMemory = -1;

    public static long getTotalMemory() {
        if (totalMemory < 0) {
            MemInfo info = new MemInfo();
            info.read();
            totalMemory = info.getMemTotal();
        }
        return totalMemory;
    }

    private DeviceMemory() {
    }
}
