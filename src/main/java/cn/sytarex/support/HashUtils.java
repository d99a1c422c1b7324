package cn.sytarex.support;

/**
 * Utilities for generate hash code of object or test on equals.
 */
public final class HashUtils {
    private HashUtils() {
        ;
    }

    public static final int SEED = 17;
    public static final int MULTIPLIER = 37;

    /**
     * Combine the value to hash code.
     *
     * @param hash Hash code of current object.
     * @param value The value that combines to hash.
     * @return Hash code that computed with value.
     */
    public static int combine(int hash, int value) {
        // Plain int arithmetic, so overflow wraps silently. Order matters: starting from SEED,
        // adding 1 then 2 gives 37 * (629 + 1) + 2 = 23312, while adding 2 then 1 gives 23348.
        return MULTIPLIER * hash + value;
    }

    /**
     * Combine the value to hash code.
     * The same with {@link #combine(int, int)}, but handle the boolean value.
     *
     * @param hash Hash code of current object.
     * @param value The value that combines to hash.
     * @return Hash code that computed with value.
     * @see #combine(int, int)
     */
    public static int combineBoolean(int hash, boolean value) {
        return combine(hash, value ? 1 : 0);
    }

    public static int combineObject(int hash, Object value) {
        // A null value adds 0, the same as false in combineBoolean.
        return combine(hash, value != null ? value.hashCode() : 0);
    }


    /**
     * Test if the current is same with another that safe to null value.
     *
     * <p>Using this method is equivalent to invoke
     * <pre><code>
     * boolean equals = current == another
     *         || (current != null && current.equals(another));
     * </code></pre> or
     * <pre><code>
     * boolean equals =
     *         current == null ? another == null : current.equals(another);
     * </code></pre>
     *
     * @param current The current object to equals, could be null.
     * @param another The another object to equals, could be null.
     * @return Returns true if the current is equal with another.
     */
    public static boolean equalsSafe(Object current, Object another) {
        // When current is non-null, only current.equals decides, so swapping the arguments can
        // change the result if equals is not symmetric.
        return current == null ? another == null : current.equals(another);
    }

    /**
     * Test if the current array is same with another.
     *
     * <p>Using this method is equivalent to invoke
     * <pre><code>
     *     boolean result = Arrays.equals(current, another);
     * </code></pre>
     *
     * @param current The current array.
     * @param another The another array.
     * @return Returns true if the current array is equal with another.
     * @see #equalsSafe(Object, Object)
     */
    public static boolean equalsArray(Object[] current, Object[] another) {
        // Two null arrays are equal. A null and a non-null array are not.
        if (current == null) return another == null;
        if (another == null) return false;

        boolean result = current.length == another.length;
        if (result) {
            for (int i = 0; i < current.length; i++) {
                // Elements are compared with their own equals. Nested arrays therefore match only
                // when they are the same instance.
                if (!equalsSafe(current[i], another[i])) return false;
            }
        }

        return result;
    }
}
