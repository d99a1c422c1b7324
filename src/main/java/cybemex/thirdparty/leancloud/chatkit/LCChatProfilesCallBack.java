package cybemex.thirdparty.leancloud.chatkit;

import java.util.List;

/**
 * callback for get multiple users' profile
 */
public interface LCChatProfilesCallBack {
    /**
     * Receives the profiles from one fetch; e carries any failure.
     */
    void done(List<LCChatKitUser> userList, Exception e);
}
