/*
 * Computes the MD5 digest of a string's default-charset bytes and renders it as uppercase hex, two
 * digits per byte, giving 32 characters. md5 returns an empty string if hashing throws, including
 * when the input is null.
 */
package cybemex.project.common.pay.wechat;

import java.security.MessageDigest;

public class Md5Util {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static String md5(String str) {
        String md5Str = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] byteArray = messageDigest.digest(str.getBytes());
            md5Str = toHexString(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    public static String toHexString(byte b[]) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int value = b[i];
            // Shifts signed bytes into 0–255, so -1 becomes 255 and prints as FF; values below 16
            // get a leading zero.
            if (value < 0) {
                value += 256;
            }
            if (value < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(value));
        }
        return buffer.toString().toUpperCase();
    }
}
