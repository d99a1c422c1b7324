/*
 * Resolves a display name for a conversation and passes it to the callback. The callback runs at
 * once unless a profile fetch is needed, in which case it runs when the fetch answers.
 */
package cybemex.thirdparty.leancloud.chatkit.utils;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.Collections;
import java.util.List;

import cybemex.thirdparty.leancloud.chatkit.LCChatKit;
import cybemex.thirdparty.leancloud.chatkit.LCChatKitUser;

public class LCIMConversationUtils {

    /**
     * The conversation's own name; a nameless two-member conversation is named after the other
     * member, through the profile provider when one is set, else by id.
     */
    public static void getConversationName(AVIMConversation conversation, final AVCallback<String> callback) {
        String name = conversation.getName();
        List<String> members = conversation.getMembers();
        // A named conversation, or any conversation with other than two members, returns its
        // stored name as is. For a nameless group that name is null.
        if (!isEmpty(name) || members.size() != 2) {
            callback.internalDone(name, null);
            return;
        }
        // If the first member is the current user, the peer is the second member. Otherwise the
        // peer is the first member, even when neither member is the current user.
        String peerId = members.get(0).equals(LCChatKit.getInstance().getCurrentUserId()) ? members.get(1) : members.get(0);
        if (LCChatKit.getInstance().getProfileProvider() == null) {
            callback.internalDone(peerId, null);
            return;
        }
        // A null or empty profile list, or an empty user name, falls back to the peer id. The
        // fetch error is not used, so every path passes a null error to the callback.
        LCChatKit.getInstance().getProfileProvider().fetchProfiles(Collections.singletonList(peerId), (users, e) -> {
            if (users != null && !users.isEmpty()) {
                LCChatKitUser user = users.get(0);
                callback.internalDone(isEmpty(user.getUserName()) ? peerId : user.getUserName(), null);
            } else {
                callback.internalDone(peerId, null);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
