package cybemex.project.common.model;

/**
 * One line of a voice room's message list: a system notice, a member's chat line, a gift, a
 * small game's score, or a spy game's result (a title over a text). position is the seat, counted
 * from 1; user is the member the line is about, where there is one.
 */
public class SystemMessageItem {

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_MEMBER = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_SCORE = 3;
    public static final int TYPE_SPY_GAME = 4;

    public int type;
    public int color;
    public int position;
    public String name;
    public String message;
    public String giftType;
    public int points;
    public String title;
    public int gravity;
    public EnterRoomResult.EnterRoomUserItem user;

    public static SystemMessageItem createSystemMessage(int color, String message) {
        SystemMessageItem item = new SystemMessageItem();
        item.type = TYPE_SYSTEM;
        item.color = color;
        item.message = message;
        return item;
    }

    public static SystemMessageItem createMemberMessage(int color, int position, String name, String message) {
        SystemMessageItem item = new SystemMessageItem();
        item.type = TYPE_MEMBER;
        item.color = color;
        item.position = position;
        item.name = name;
        item.message = message;
        return item;
    }

    public static SystemMessageItem createGiftMessage(int color, int position, String message, String giftType, String name) {
        SystemMessageItem item = createMemberMessage(color, position, name, message);
        item.type = TYPE_GIFT;
        item.giftType = giftType;
        return item;
    }

    public static SystemMessageItem createScoreMessage(int position, int points, String name) {
        SystemMessageItem item = new SystemMessageItem();
        item.type = TYPE_SCORE;
        item.position = position;
        item.points = points;
        item.name = name;
        return item;
    }

    /** gravity is one of android.view.Gravity's, for the text. */
    public static SystemMessageItem createSpyGameMessage(String title, String message, int gravity) {
        SystemMessageItem item = new SystemMessageItem();
        item.type = TYPE_SPY_GAME;
        item.title = title;
        item.message = message;
        item.gravity = gravity;
        return item;
    }

    public void setUser(EnterRoomResult.EnterRoomUserItem user) {
        this.user = user;
    }
}
