package cybemex.thirdparty.leancloud.chatkit.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * The conversations on screen now: messages of these raise no notification.
 */
public class LCIMNotificationUtils {

    private static final Set<String> tags = new HashSet<>();

    public static synchronized void addTag(String tag) {
        tags.add(tag);
    }

    public static synchronized void removeTag(String tag) {
        tags.remove(tag);
    }

    public static synchronized boolean isShowNotification(String tag) {
        return !tags.contains(tag);
    }
}
