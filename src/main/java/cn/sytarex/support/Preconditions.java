/*
 * Static checks that throw a RuntimeException carrying the given message when an object is
 * non-null, when it is null, or when a string is null or empty.
 */
package cn.sytarex.support;

import android.text.TextUtils;

public class Preconditions {
    public static void requireNull(Object instance, String msg) {
        if (instance != null) {
            throw new RuntimeException(msg);
        }
    }

    public static void requireNonNull(Object instance, String msg) {
        if (instance == null) {
            throw new RuntimeException(msg);
        }
    }

    public static void requireNotEmpty(String text, String msg) {
        if (TextUtils.isEmpty(text)) {
            throw new RuntimeException(msg);
        }
    }
}
