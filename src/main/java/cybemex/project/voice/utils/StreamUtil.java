/*
 * Byte-stream helpers for reading an InputStream fully into a byte array, closing several stream
 * and connection types without throwing, and formatting an int as fixed-width uppercase hex.
 */
package cybemex.project.voice.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.net.ssl.HttpsURLConnection;

/**
 * 流处理工具类<br>
 */
public class StreamUtil {

    /**
     * 该类只可以通过静态方法调用
     */
    private StreamUtil() {
    }

    /**
     * 读取输入流<br>
     */
    public static byte[] readStream(InputStream is) {
        // Stays null when the stream is null or a read fails, so callers get null instead of an
        // exception; the input stream itself is not closed here.
        byte[] out = null;
        if (is != null) {
            byte[] b = new byte[128];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int length = 0;
                while ((length = is.read(b)) != -1) {
                    baos.write(b, 0, length);
                }
                out = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out;
    }

    public static void close(Object closeAble) {
        try {
            if (closeAble != null) {
                // Dispatches on the runtime type; objects of any other type are left untouched,
                // and an IOException from close is swallowed.
                if (closeAble instanceof InputStream) {
                    ((InputStream) closeAble).close();
                } else if (closeAble instanceof OutputStream) {
                    ((OutputStream) closeAble).close();
                } else if (closeAble instanceof Reader) {
                    ((Reader) closeAble).close();
                } else if (closeAble instanceof Writer) {
                    ((Writer) closeAble).close();
                } else if (closeAble instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) closeAble).disconnect();
                }
            }
        } catch (IOException e) {

        }
    }

    public static String toHex(int i, int stringLength) {
        String hex = Integer.toHexString(i).toUpperCase();

        // Pads with leading zeros or keeps only the lowest digits: toHex(255, 4) gives "00FF" and
        // toHex(0x12345, 4) gives "2345"; a negative int starts as eight digits, so toHex(-1, 2)
        // gives "FF".
        if (hex.length() < stringLength) {
            while (hex.length() < stringLength) {
                hex = "0" + hex;
            }
        } else if (hex.length() > stringLength) {
            hex = hex.substring(hex.length() - stringLength);
        }
        return hex;
    }

    public static byte[] streamToBytes(InputStream input) throws IOException, OutOfMemoryError {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream toByteOutputStream = new ByteArrayOutputStream();
        int len = 0;
        // Read errors propagate to the caller, while a failure of the later close is only printed.
        while ((len = input.read(buffer)) != -1) {
            toByteOutputStream.write(buffer, 0, len);
        }

        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toByteOutputStream.toByteArray();
    }
}
