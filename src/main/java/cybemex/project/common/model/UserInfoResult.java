package cybemex.project.common.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import cybemex.project.common.family.model.FamilyInfo;

/**
 * Answer of /user/info: a user's profile (names, image, sex, signature, popularity), the game
 * record, the activity level, roles, family, gifts received and photos, the relation to the
 * signed-in user, and the room the user is in now. Serializable, so that a profile can be handed
 * to PersonalInfoActivity in an Intent.
 */
public class UserInfoResult implements Serializable {
    public String id;
    /** The short numeric id shown on the profile; null when the user has none. */
    public Integer uid;
    public String name;
    public String image;
    public int sex;
    public String signature;
    public int popular;
    public boolean is_friend;
    public boolean isBlock;
    public UserGameInfo game;
    public UserActiveInfo active;
    public UserRole role;
    public FamilyInfo group;
    public ArrayList<GiftItem> gift;
    public ArrayList<PhotoItem> photos;
    public UserRoom room;
    /** The user's balance: gold coins and diamonds. */
    public UserMoney money;

    public String getRoomId() {
        return room == null ? null : room.room_id;
    }

    public String getRoomType() {
        return room == null ? null : room.type;
    }

    /**
     * The rooms a profile lets others follow the user into: game and voice rooms, not a private
     * room (entered by invitation only) nor a mini game.
     */
    public boolean isCanEnterRoomType() {
        String type = getRoomType();
        return !TextUtils.isEmpty(type) && !"privacy".equals(type) && !"mini_game".equals(type);
    }

    public static class UserGameInfo implements Serializable {
        public int win;
        public int lose;
        public int escape;
        public int level;
    }

    /** Activity level: its type (which badge), title, index in the ranks, stars and points. */
    public static class UserActiveInfo implements Serializable {
        public String type;
        public String title;
        public int index;
        public int star;
        public int experience;
    }

    /** type 1: manager, 2: teacher, 3: both; custom: a title of the user's own. */
    public static class UserRole implements Serializable {
        public int type;
        public String custom;
    }

    public static class GiftItem implements Serializable {
        public String type;
        public int count;
    }

    public static class PhotoItem implements Serializable {
        public String url;
    }

    public static class UserMoney implements Serializable {
        public long gold;
        public long dim;
    }

    public static class UserRoom implements Serializable {
        public String room_id;
        public String type;
    }
}
