/*
 * Combines the room info, reusing EnterRoomMessage, with one player's game state. That state
 * covers role, words, sheriff and other seat fields, teammates, linked pairs, deaths,
 * applications, the current speech, the day phase and death details. RestoreResult itself is not
 * Serializable, but all five of its nested types are.
 */
package cybemex.project.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cybemex.project.voice.model.VoiceWords;

public class RestoreResult {

    public RestoreRoleMessage game_info;
    public EnterRoomResult.EnterRoomMessage room_info;

    @Override
    public String toString() {
        return "RestoreResult{" +
                "room_info=" + room_info +
                ", game_info=" + game_info +
                '}';
    }

    public static class RestoreRoleMessage implements Serializable {
        public String role;
        public VoiceWords words;
        /**
         * sheriff, king and demon start at -1 and keep that value unless assigned, which lets an
         * unset field be told apart from a real 0.
         */
        public int sheriff = -1;
        public int king = -1;
        public int demon = -1;
        public List<Integer> teammates;
        /**
         * A map from integer to Boolean, the same shape as LinkResult.lovers.
         */
        public Map<Integer, Boolean> linked;
        public List<Integer> death;
        public List<Integer> apply;
        /**
         * speech_info, day_info and death_info stay null unless set, so readers must check them
         * first.
         */
        public SpeechInfo speech_info;
        public DayInfo day_info;
        public ArrayList<GameInfoDeathInfo> death_info;
        public boolean boomable;

        @Override
        public String toString() {
            return "RestoreRoleMessage{" +
                    "role='" + role + '\'' +
                    ", words=" + words +
                    ", sheriff=" + sheriff +
                    ", teammates=" + teammates +
                    ", king=" + king +
                    ", linked=" + linked +
                    ", death=" + death +
                    ", speech_info=" + speech_info +
                    ", day_info=" + day_info +
                    ", death_info=" + death_info +
                    ", boomable=" + boomable +
                    ", apply=" + apply +
                    '}';
        }
    }

    /**
     * Pairs an integer position with a role string.
     */
    public static class GameInfoDeathInfo implements Serializable {
        public int position;
        public String role;

        @Override
        public String toString() {
            return "GameInfoDeathInfo{" +
                    "position=" + position +
                    ", role='" + role + '\'' +
                    '}';
        }
    }

    /**
     * Holds a duration plus a SpeechInfoCurrent record.
     */
    public static class SpeechInfo implements Serializable {
        public int duration;
        public SpeechInfoCurrent current;

        @Override
        public String toString() {
            return "SpeechInfo{" +
                    "duration=" + duration +
                    ", current=" + current +
                    '}';
        }
    }

    /**
     * Holds an appended flag, a position and two long time fields.
     */
    public static class SpeechInfoCurrent implements Serializable {
        public boolean appended;
        public int position;
        public long start_time;
        public long last_time;

        @Override
        public String toString() {
            return "SpeechInfoCurrent{" +
                    "appended=" + appended +
                    ", position=" + position +
                    ", start_time=" + start_time +
                    ", last_time=" + last_time +
                    '}';
        }
    }

    /**
     * Holds the day index, a night flag, a duration, and a can_speak flag with its own duration.
     */
    public static class DayInfo implements Serializable {
        public int day_index;
        public boolean is_night;
        public int duration;
        public boolean can_speak;
        public int can_speak_duration;

        @Override
        public String toString() {
            return "DayInfo{" +
                    "day_index=" + day_index +
                    ", is_night=" + is_night +
                    ", duration=" + duration +
                    '}';
        }
    }
}
