package cybemex.project.common.system;

import android.text.TextUtils;

import com.datasource.GlobalUserState;

import cybemex.project.common.engine.GlobalSocketEngine;

/**
 * Clears what the app keeps for a logged-in user when that user logs out.
 */
public class SystemController {

    public static void clear(String userId) {
        GlobalSocketEngine.INSTANCE.destroy();
        GlobalUserState state = GlobalUserState.getGlobalState();
        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, state.getUserId())) {
            state.setToken("");
            state.setUserId("");
            state.setTourist(false);
        }
    }
}
