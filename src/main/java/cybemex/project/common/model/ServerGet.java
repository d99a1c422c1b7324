/*
 * Describes a server assignment: a type, a server string, room id and password, user images, a
 * level, invite extras, and optional mini game and opponent details.
 */
package cybemex.project.common.model;

import com.data.model.Model;

import java.util.ArrayList;

import cybemex.project.minigame.model.MiniGameTip;

public class ServerGet implements Model {
    public String type;
    public String server;
    public ServerGetExtra extra;
    public ArrayList<String> user_images;
    public String level;
    /**
     * room_id and password start empty and password_needed starts false, so absent fields read as
     * empty strings and false rather than null.
     */
    public String room_id = "";
    public boolean password_needed = false;
    public String password = "";
    public String extraData;
    public ServerGetMiniGame mini_game;
    public MiniGameOpponent oppo;

    public static class MiniGameOpponent implements Model {
        public String id;
        public String name;
        public String avatar;
        public int sex;
    }

    public static class ServerGetMiniGame implements Model {
        public String name;
        public String url;
        public String download = "";
        public String icon;
        /**
         * landscape stays false and download stays empty unless set.
         */
        public boolean landscape = false;
        public ArrayList<MiniGameTip> tips;
    }

    public static class ServerGetExtra implements Model {
        public String inviter;
        public String invitee;
    }
}
