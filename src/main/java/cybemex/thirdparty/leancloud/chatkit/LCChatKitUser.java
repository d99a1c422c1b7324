/*
 * Holds a user profile of id, display name and avatar url, set once in the constructor and never
 * changed; the constructor does not check them for null.
 */
package cybemex.thirdparty.leancloud.chatkit;

/**
 * A user's profile as a LCChatProfileProvider gives it.
 */
public class LCChatKitUser {
    private final String userId;
    private final String userName;
    private final String avatarUrl;

    public LCChatKitUser(String userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
