package cybemex.project.common.api;

/**
 * What the app does once the backend has put a user on the block list.
 */
public class BlackListHelper {

    public static void onAdded(String userId) {
        BlackListManager.add(userId);
    }
}
