/*
 * Turns a byte count into a short readable string with a B, KB, MB or GB suffix, using the default
 * locale's number format.
 */
package cn.sytarex.support;

public class SizeFormatter {

    private static final long BYTES_PER_KB = 1024;
    private static final long BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;
    private static final long BYTES_PER_GB = BYTES_PER_MB * BYTES_PER_KB;

    public static String formatSize(long bytes) {
        float formattedValue = bytes;
        String suffix;
        // Units switch at 1000 of the smaller unit but divide by 1024, so values just past a
        // switch fall below one. For example, 1000 bytes becomes 0.977 KB and prints as 1.0 KB.
        if (bytes >= (1000 * BYTES_PER_MB)) {
            suffix = "GB";
            formattedValue /= BYTES_PER_GB;
        } else if (bytes >= (1000 * BYTES_PER_KB)) {
            suffix = "MB";
            formattedValue /= BYTES_PER_MB;
        } else if (bytes >= 1000) {
            suffix = "KB";
            formattedValue /= BYTES_PER_KB;
        } else {
            suffix = "B";
        }

        // Values of 10 or more print with no decimals, and smaller positive ones print with one,
        // so 1,500,000 bytes is 1.43 MB and prints 1.4 MB. Zero and negative counts reach the
        // final branch, so 0 gives 0 B and -5 gives -5 B.
        if (formattedValue >= 10) {
            return String.format("%.0f %s", formattedValue, suffix);
        } else if (bytes >= 1) {
            return String.format("%.1f %s", formattedValue, suffix);
        } else if (bytes > 0) {
            return String.format("%.2f %s", formattedValue, suffix);
        } else {
            return String.format("%.0f %s", formattedValue, suffix);
        }
    }
}
