package cn.sytarex.support;

/**
 * Boolean switches read from system properties, so they can be set on a device with
 * "adb shell setprop KEY true" without a rebuild.
 */
public class BoolConfig {

    /**
     * The value of the system property key, or defaultValue when it is unset or unreadable.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = ReflectUtil.invoke("android.os.SystemProperties", "getBoolean", key, defaultValue);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
