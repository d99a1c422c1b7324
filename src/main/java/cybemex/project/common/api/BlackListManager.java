package cybemex.project.common.api;

import android.content.Context;

import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.PreferenceHelper;

import com.datasource.GlobalUserState;

import java.util.HashSet;
import java.util.Set;

/**
 * The users the signed-in user has blocked, kept on the device per signed-in user, so that no
 * friend request or chat goes to them.
 */
public class BlackListManager {

    private static final String PREFERENCES = "BLACK_LIST";

    public static boolean isInBlackList(String userId) {
        return userId != null && load().contains(userId);
    }

    public static synchronized void add(String userId) {
        if (userId == null) {
            return;
        }
        Set<String> list = new HashSet<>(load());
        list.add(userId);
        PreferenceHelper.saveStringSet(PREFERENCES, context(), owner(), list);
    }

    private static Set<String> load() {
        Set<String> list = PreferenceHelper.getStringSet(PREFERENCES, context(), owner());
        return list == null ? new HashSet<>() : list;
    }

    /** The key of the signed-in user's list. */
    private static String owner() {
        return "user_" + GlobalUserState.getGlobalState().getUserId();
    }

    private static Context context() {
        return SytarexApplication.getInstance();
    }
}
