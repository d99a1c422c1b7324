/*
 * Flat record describing one conference room: identifiers, title, urls, schedule, owner, attached
 * file and image, and its participants. Every field is public and mutable. Status, counts, index,
 * expiry and validity are numeric, the watched flag is boolean, and the rest are text, including
 * the lookback flag. The nested ParticipantInfo record describes a single participant, and both
 * classes build readable toString output for logging.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ConferenceInfo implements Serializable {
    public String interview_id;
    public String title;
    public String room_url;
    public String room_name;
    public String room_id;
    public String password;
    public String room_category;
    public String room_type;
    public String meeting_url;
    public String wx_url;
    public String wx_qrcode;
    /**
     * start_time is text while expire_time below is a long, so relating the two needs parsing.
     */
    public String start_time;
    public int status;
    public String speaker;
    public String owner_name;
    public String file_url;
    public String file_name;
    public long expire_time;
    public String owner_id;
    public int pcount;
    public String push_url;
    public String description;
    public String owner_head_image;
    public String image_name;
    public String image_url;
    public String image_id;
    /**
     * Kept as a String, unlike the boolean is_watched and the int is_valid.
     */
    public String is_lookback;
    public int participant_count;
    public String file_id;
    public ArrayList<String> participants_info;
    public int index;
    public boolean is_watched;
    /**
     * Structured participant records, separate from the plain strings in participants_info; each
     * list is null until assigned.
     */
    public ArrayList<ParticipantInfo> participants;
    public ArrayList<String> names;
    public ArrayList<String> images;
    public int is_valid;

    /**
     * Static nested, so instances can be created and serialized without any enclosing
     * ConferenceInfo.
     */
    public static class ParticipantInfo implements Serializable {
        public String user_id;
        public String name;
        public String head_image;
        public String email;
        public String status;
        public String phone;

        @Override
        public String toString() {
            return "ParticipantInfo{" +
                    "user_id='" + user_id + '\'' +
                    ", name='" + name + '\'' +
                    ", head_image='" + head_image + '\'' +
                    ", email='" + email + '\'' +
                    ", status='" + status + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }

    /**
     * Nested lists print through ArrayList.toString, so participants appear as bracketed,
     * comma-separated ParticipantInfo.toString output; an unassigned list prints as null.
     */
    @Override
    public String toString() {
        return "ConferenceInfo{" +
                "interview_id='" + interview_id + '\'' +
                ", title='" + title + '\'' +
                ", room_url='" + room_url + '\'' +
                ", room_name='" + room_name + '\'' +
                ", room_id='" + room_id + '\'' +
                ", password='" + password + '\'' +
                ", room_category='" + room_category + '\'' +
                ", room_type='" + room_type + '\'' +
                ", meeting_url='" + meeting_url + '\'' +
                ", wx_url='" + wx_url + '\'' +
                ", wx_qrcode='" + wx_qrcode + '\'' +
                ", start_time='" + start_time + '\'' +
                ", status=" + status +
                ", speaker='" + speaker + '\'' +
                ", owner_name='" + owner_name + '\'' +
                ", expire_time=" + expire_time +
                ", owner_id='" + owner_id + '\'' +
                ", pcount=" + pcount +
                ", push_url='" + push_url + '\'' +
                ", description='" + description + '\'' +
                ", owner_head_image='" + owner_head_image + '\'' +
                ", image_name='" + image_name + '\'' +
                ", image_url='" + image_url + '\'' +
                ", image_id='" + image_id + '\'' +
                ", file_name='" + file_name + '\'' +
                ", file_url='" + file_url + '\'' +
                ", file_id='" + file_id + '\'' +
                ", is_lookback='" + is_lookback + '\'' +
                ", participant_count=" + participant_count +
                ", participants_info=" + participants_info +
                ", index=" + index +
                ", is_watched=" + is_watched +
                ", participants=" + participants +
                ", names=" + names +
                ", images=" + images +
                '}';
    }
}
