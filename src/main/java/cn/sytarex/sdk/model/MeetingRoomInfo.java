/*
 * Room summary record; debug_level is a boxed Integer, so it stays null when unset, unlike the int
 * status, which defaults to zero.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class MeetingRoomInfo implements Serializable {
    public String room_name;
    public String title;
    public String owner_id;
    public String room_url;
    public String room_type;
    public String room_category;
    public String start_time;
    public int status;
    public String owner_name;
    public String interview_id;
    public Integer debug_level;
    public String pwd_flag;
}
