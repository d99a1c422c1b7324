/*
 * Response wrapper giving a room's name, category, type and whether a password is required.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class RoomTypeResult extends ResponseResult {
    public RoomType data;

    /**
     * Non-static inner class; direct construction needs an enclosing RoomTypeResult.
     */
    public class RoomType implements Serializable{
        public String room_name;
        public String room_category;
        public String room_type;
        public boolean password_required;
    }
}
