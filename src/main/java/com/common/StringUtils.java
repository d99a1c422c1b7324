package com.common;

/** String checks. */
public final class StringUtils {
    private StringUtils() {
    }

    /** True when text is non-empty and holds only letters and digits (any script). */
    public static boolean isValid(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!Character.isLetterOrDigit(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }
}
