/*
 * Fetches profiles for the given user ids and hands them back through a callback.
 */
package cybemex.thirdparty.leancloud.chatkit;

import java.util.List;

public interface LCChatProfileProvider {
    void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callBack);
}
