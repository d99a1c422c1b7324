package cybemex.project.common.exhibition;

import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

/**
 * Either count and value or message is set, depending on the constructor. The fields left out stay
 * at 0 or null.
 */
public class GiftSender {
    private UserData user;
    private int count;
    private int value;
    private String giftId;
    private String message;

    public GiftSender(String giftId, int count, int value, UserData user) {
        this.giftId = giftId;
        this.count = count;
        this.value = value;
        this.user = user;
    }

    public GiftSender(String giftId, String message, UserData user) {
        this.giftId = giftId;
        this.user = user;
        this.message = message;
    }

    public UserData getUser() {
        return user;
    }

    public int getCount() {
        return this.count;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }

    /**
     * Requires a non-null user.
     */
    public String getUserId() {
        return user.userId;
    }

    public String getGiftId() {
        return giftId;
    }
}
