/*
 * Describes a room join request: the target room, password, token, the joining user's profile, and
 * extra fields including inviter and invitee.
 */
package cybemex.project.common.model;

public class GameEnterRoom {
    public String password;
    public String type;
    public String room_id;
    public String token;
    public GameEnterRoomItem user;
    public GameExtra extra;
    /**
     * from defaults to an empty string, unlike the other strings, which start null.
     */
    public String from = "";

    public static class GameEnterRoomItem {
        public String id;
        public String name;
        public String avatar;
        public int experience;
        public int level;
        public int sex;
    }

    public static class GameExtra {
        public String invitee;
        public String inviter;
        public String tz;
        public String pt;
        public String lg;
        public int v;
        public int sv;
    }
}
