/*
 * Models the result of entering a room: the seat the user got, the room's state and configuration,
 * the seated users and observers, and the media server details. The nested types describe room
 * configuration, themes, export cost and per-user entries, and most of them implement Serializable
 * so the whole tree can go through Java serialization. EnterRoomUserItem can be built from a
 * server enter message and sorted by seat bucket and entry time.
 */
package cybemex.project.common.model;

import android.support.annotation.NonNull;

import cn.sytarex.sdk.model.AudioServerInfo;

import com.garteria.transport.Transportable;
import com.data.model.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.model.VoiceRoomConfigBean;

/**
 * Every type reached through a field must also be Serializable, or writing an instance throws
 * NotSerializableException. That rule covers types from other packages too, such as
 * AudioServerInfo and UnderCoverConfig.
 */
public class EnterRoomResult implements Transportable, Model, Serializable {
    /**
     * Starts at -1 and keeps that value unless a caller or deserializer sets it. is_observer
     * likewise stays false.
     */
    public int position = -1;
    public EnterRoomMessage room;
    public long block_upseat_duration = 0;
    public boolean is_observer = false;
    /**
     * Stays null unless set, so readers must check it before use.
     */
    public EnterRoomResult.RoomServerMessage media_server;

    public EnterRoomResult() {
    }

    @Override
    public String toString() {
        return "EnterRoomResult{" +
                "room=" + room +
                '}';
    }


    /**
     * Groups the media server string and server type with a standby relay, a list of turn servers
     * and a relay_only flag; each relay and turn server is an AudioServerInfo.
     */
    public static class RoomServerMessage implements Model, Serializable {
        public int type;
        public AudioServerInfo standby_relay;
        public ArrayList<AudioServerInfo> turn_servers;
        public String server_type;
        public String media_server;
        public boolean relay_only;

        @Override
        public String toString() {
            return "RoomServerMessage{" +
                    "type=" + type +
                    ", standby_relay=" + standby_relay +
                    ", turn_servers=" + turn_servers +
                    ", relay_only=" + relay_only +
                    ", server_type='" + server_type + '\'' +
                    ", media_server='" + media_server + '\'' +
                    '}';
        }
    }

    /**
     * Room state shared with RestoreResult.room_info: user limits, title, type strings, theme,
     * locked seats, config, and the users and observers maps.
     */
    public static class EnterRoomMessage implements Serializable {
        public String room_id;
        /**
         * Starts as an empty string, not null, until set.
         */
        public String password = "";
        public int min_user;
        public int max_user;
        public String title;
        public String export_type;
        public String child_type;
        public Theme theme;
        public int likeCount;
        public List<Integer> locked_positions;
        /**
         * Both user maps are keyed by Integer, and because EnterRoomUserItem implements
         * Comparable, their values can be sorted by seat bucket and entry time.
         */
        public HashMap<Integer, EnterRoomUserItem> users;
        public EnterRoomResult.RoomConfig config;
        public HashMap<Integer, EnterRoomUserItem> observers;
        public boolean can_cut_speaker;

        public boolean isPlaying;

        @Override
        public String toString() {
            return "EnterRoomMessage{" +
                    "room_id='" + room_id + '\'' +
                    ", min_user=" + min_user +
                    ", max_user=" + max_user +
                    ", title='" + title + '\'' +
                    ", export_type='" + export_type + '\'' +
                    ", child_type='" + child_type + '\'' +
                    ", theme=" + theme +
                    ", likeCount=" + likeCount +
                    ", locked_positions=" + locked_positions +
                    ", users=" + users +
                    ", isPlaying=" + isPlaying +
                    ", can_cut_speaker=" + can_cut_speaker +
                    ", config=" + config +
                    '}';
        }
    }


    /**
     * The null defaults and the boxed Boolean let an unset field be told apart from false or an
     * empty password.
     */
    public static class RoomConfigChange implements Model, Serializable {
        public RoomTheme theme;
        public String password = null;
        public Boolean enable_share_image = null;
    }

    /**
     * Full room setup covering the role map, rule switches, level and user limits, theme, export
     * cost and the configs for the mini game and undercover modes. night_speak and
     * enable_share_image are written out as false, the same value every other boolean here gets by
     * default.
     */
    public static class RoomConfig implements Model, Serializable {
        public String type;
        public int level;
        public List<Integer> level_limitations;
        public HashMap<String, Integer> role_map;
        public RoomConfigRoleSets high_king;
        public int lock_start;
        public int active_count;
        public int can_save_self;
        public boolean has_sheriff;
        public boolean can_cut_speaker;
        public boolean night_speak = false;
        public boolean enable_share_image = false;
        public boolean can_boom;
        public boolean kill_all;
        public RoomConfigRoomInfo room_info;
        public Map<String, Integer> experience;
        public int max_user;
        public int min_user;
        public int min_level;
        public int max_level;
        public boolean show_role_if_dead;
        public RoomTheme theme;
        public ExportConfig export_request;
        /**
         * 是否迷你模式
         */
        public boolean mini_mode;
        /**
         * Holds only the mini game's url, which stays null unless set.
         */
        public MiniGameRoomConfig mini_game;
        public VoiceRoomConfigBean.UnderCoverConfig undercover;
        public boolean purchase_room;
    }

    public static class MiniGameRoomConfig implements Model, Serializable {
        public String url;
    }

    public static class ExportCostConfig implements Serializable {
        public String type;
        public int value;
    }

    /**
     * Pairs an int level with a cost, which is given as a type string and an int value.
     */
    public static class ExportConfig implements Serializable {
        public int level;
        public EnterRoomResult.ExportCostConfig cost;
    }

    /**
     * All four strings default to empty, so a missing value reads as an empty string rather than
     * null.
     */
    public static class RoomTheme implements Model, Serializable {
        public String title = "";
        public String description = "";
        public String tag_color = "";
        public String tag = "";
    }

    /**
     * Room metadata where owner_type, password and owner_id default to empty strings. Here level
     * is a String, unlike the int RoomConfig.level.
     */
    public static class RoomConfigRoomInfo implements Serializable {
        public String owner_type = "";
        public String server;
        public String room_id;
        public String level;
        public EnterRoomResult.RoomConfigRoomInfoBackGround background;
        public String password = "";
        public String status;
        public String owner_id = "";

        @Override
        public String toString() {
            return "RoomConfigRoomInfo{" +
                    "owner_type='" + owner_type + '\'' +
                    ", server='" + server + '\'' +
                    ", room_id='" + room_id + '\'' +
                    ", level='" + level + '\'' +
                    ", password='" + password + '\'' +
                    ", status='" + status + '\'' +
                    ", owner_id='" + owner_id + '\'' +
                    '}';
        }
    }

    /**
     * The background's url, type and image_id all default to empty strings.
     */
    public static class RoomConfigRoomInfoBackGround implements Model, Serializable {
        public String url = "";
        public String type = "";
        public String image_id = "";
    }

    /**
     * Holds two string parts, one for people and one for werewolves, both empty by default.
     */
    public static class RoomConfigRoleSets implements Serializable {
        public String people_parts = "";
        public String werewolf_parts = "";
    }

    /**
     * blur starts true, and it is the only boolean in this file with a true default.
     */
    public static class Theme implements Model, Serializable {
        public int version;
        public boolean blur = true;
        public String background;

        @Override
        public String toString() {
            return "Theme{" +
                    "version='" + version + '\'' +
                    ", background='" + background + '\'' +
                    '}';
        }
    }

    /**
     * One user in a room. It is Comparable, so a sort puts zero positions first, then positions up
     * to the maximum chair number, then higher positions, and breaks ties by enter_time.
     */
    public static class EnterRoomUserItem implements Serializable, Comparable<EnterRoomUserItem> {
        public String id;
        public int uid;
        public String name = "";
        public String avatar;
        public String mini_game_title = "";
        public int level;
        public int sex;
        public String experience;
        public SerializableObject store;
        public SerializableObject binded_actions;
        public String status;
        public String state;
        public boolean isOut;
        public boolean isOffline;
        public boolean prepared;
        public boolean is_master;
        public String enter_time;
        public int position;
        public boolean is_observer = false;
        public boolean is_leaved;
        public boolean is_disconnected;
        public boolean speaking;
        public boolean canSpeak;
        public String signature;
        public UserInfoResult.UserActiveInfo active;

        /**
         * 判断用户禁言状态
         */
        public boolean isBanMic() {
            // Calls equals on the constant, so a null state returns false instead of throwing.
            return "limit".equals(state);
        }

        /**
         * True only when state is exactly "free"; a null state gives false.
         */
        public boolean isFreeStyle() {
            return "free".equals(state);
        }

        /**
         * Copies a ServerMessageEnterResultUser field by field into a new item, converting the
         * String level to an int.
         */
        public static EnterRoomUserItem TurnIntoEnterUserItem(ServerMessageEnterResult.ServerMessageEnterResultUser user) {
            EnterRoomUserItem enterRoomUserItem = new EnterRoomUserItem();
            enterRoomUserItem.active = user.active;
            enterRoomUserItem.name = user.name;
            enterRoomUserItem.avatar = user.avatar;
            enterRoomUserItem.id = user.id;
            // Integer.parseInt throws NumberFormatException if level is null or not a plain
            // decimal, so a malformed level aborts the whole conversion.
            enterRoomUserItem.level = Integer.parseInt(user.level);
            enterRoomUserItem.sex = user.sex;
            enterRoomUserItem.experience = user.experience;
            enterRoomUserItem.store = user.store;
            enterRoomUserItem.binded_actions = user.binded_actions;
            enterRoomUserItem.status = user.status;
            enterRoomUserItem.signature = user.signature;
            enterRoomUserItem.prepared = user.prepared;
            enterRoomUserItem.is_master = user.is_master;
            enterRoomUserItem.enter_time = user.enter_time;
            enterRoomUserItem.position = user.position;
            enterRoomUserItem.is_observer = user.is_observer;
            enterRoomUserItem.signature = user.signature;
            return enterRoomUserItem;
        }

        @Override
        public String toString() {
            return "EnterRoomUserItem{" +
                    "id='" + id + '\'' +
                    ", uid=" + uid +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", level=" + level +
                    ", sex=" + sex +
                    ", experience='" + experience + '\'' +
                    ", store=" + store +
                    ", binded_actions=" + binded_actions +
                    ", status='" + status + '\'' +
                    ", state='" + state + '\'' +
                    ", isOut=" + isOut +
                    ", isOffline=" + isOffline +
                    ", prepared=" + prepared +
                    ", is_master=" + is_master +
                    ", enter_time='" + enter_time + '\'' +
                    ", position=" + position +
                    ", is_leaved=" + is_leaved +
                    ", is_disconnected=" + is_disconnected +
                    ", speaking=" + speaking +
                    ", canSpeak=" + canSpeak +
                    ", signature='" + signature + '\'' +
                    ", active=" + active +
                    '}';
        }

        /**
         * Sorts by seat bucket, then by entry time. Let M be VoiceRoomConfig.getMaxChairNumber().
         * If M is 8, positions 0, 5 and 12 sort as 0, 5, 12, while two items at positions 3 and 6
         * are ordered by enter_time alone.
         */
        @Override
        public int compareTo(@NonNull EnterRoomUserItem another) {
            // result starts at -1, so a zero position on this item returns -1 unless the other
            // position is also zero, which gives 0.
            int result = -1;
            if (position != 0) {
                if (another.position == 0) {
                    result = 1;
                } else if (position <= VoiceRoomConfig.getMaxChairNumber() && another.position > VoiceRoomConfig.getMaxChairNumber()) {
                    result = -1;
                } else if (position > VoiceRoomConfig.getMaxChairNumber() && another.position <= VoiceRoomConfig.getMaxChairNumber()) {
                    result = 1;
                } else {
                    // compareToIgnoreCase orders enter_time as text, not as numbers or dates, and
                    // throws NullPointerException if either value is null.
                    result = enter_time.compareToIgnoreCase(another.enter_time);
                }
            } else if (another.position == 0) {
                result = 0;
            }
            return result;
        }
    }
}
