/*
 * Message with a fixed type string and nested data. In that data, state and room_id default to
 * empty strings, while game_type starts as null.
 */
package cybemex.project.minigame.model;

import com.common.api.Keepable;

public class MiniGameRoomDestroy implements Keepable {

    public String type = "mg_wt_st";

    public MiniGameRoomDestroyData data;

    public static class MiniGameRoomDestroyData implements Keepable {
        public String state = "";

        public String game_type;

        public String room_id = "";
    }

}
