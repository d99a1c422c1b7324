/*
 * Carries a user record and a position; EnterRoomUserItem.TurnIntoEnterUserItem turns the user
 * into a room entry.
 */
package cybemex.project.common.model;

public class ServerMessageEnterResult {
    public ServerMessageEnterResultUser user;
    public int position;

    public static class ServerMessageEnterResultUser {
        public String id;
        public int uid;
        public String name;
        public String avatar;
        /**
         * level is a String here and gets parsed to an int during that conversion, so it must hold
         * a decimal integer.
         */
        public String level;
        public int sex;
        public String experience;
        public String signature;
        public SerializableObject store;
        public SerializableObject binded_actions;
        public String status;
        public boolean is_master;
        public boolean prepared;
        public String enter_time;
        public int position;
        public boolean is_observer;
        public UserInfoResult.UserActiveInfo active;
    }
}
