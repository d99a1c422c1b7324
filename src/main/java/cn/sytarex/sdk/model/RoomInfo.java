/*
 * Room description built by the client: id, name and type are set through constructors, and title,
 * start time, category, status and interview id are read through getters. An optional Args block
 * carries rtmp location, bandwidth and encoding settings. The four-argument constructor fills Args
 * only when an rtmp location is given, and setArgs can replace it later.
 */
package cn.sytarex.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

public class RoomInfo implements Serializable {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    /**
     * String values, not numbers, so compare with equals.
     */
    public static final String SERVER_CONNECT = "0";
    public static final String DIRECT_CONNECT = "1";
    public static final String TYPE_WX_LIVE = "wx_live";

    String id;
    String name;
	String type;
	String currentCount;
    String title;
    String start_time;
    String interview_id;
    String category;
    int status;
    Args args;
    public String rtmp_location;
    public String room_type;
    public String room_category;


    /**
     * Static nested and serializable, so it is serialized along with its RoomInfo.
     */
    public static class Args implements Serializable {
        public String rtmp_location;
        public String type;
        public int bandwidth;
        public int min_encoding_bitrate;
        public String video_encoding;
    }

    public void setID(String id) {
        this.id = id;
    }


    /**
     * Replaces any Args built by the constructor; the top-level rtmp_location is not updated to
     * match.
     */
    public void setArgs(Args args) {
        this.args = args;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Declaring constructors removes the implicit no-arg one, so every RoomInfo needs at least id,
     * name and type.
     */
    public RoomInfo(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * rtmp_location is stored even when empty, but Args is created only for a non-empty value. For
     * example, null or an empty string leaves args null, while a non-empty location yields args
     * holding the same location and the type VIDEO_LIVE_BRIDGE.
     */
    public RoomInfo(String id, String name, String type,String rtmpLocation) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rtmp_location = rtmpLocation;
        if (!TextUtils.isEmpty(rtmpLocation)) {
            this.args = new Args();
            this.args.rtmp_location = rtmpLocation;
            this.args.type = "VIDEO_LIVE_BRIDGE";
        }
    }

    public String getCategory(){
        return category;
    }

    public int getStatus() {
        return status;
    }

    public String getInterviewID() {
        return interview_id;
    }

	public String getId() {
		return id;
	}

	public String getName() {
        return name;
	}

	public String getType() {
        return type;
	}

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return start_time;
    }

    /**
     * args prints in Object's default class-and-hash form because Args defines no toString.
     */
    @Override
    public String toString() {
        return "RoomInfo{" +
                "rtmp_location='" + rtmp_location + '\'' +
                ", room_type='" + room_type + '\'' +
                ", room_category='" + room_category + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", currentCount='" + currentCount + '\'' +
                ", title='" + title + '\'' +
                ", start_time='" + start_time + '\'' +
                ", interview_id='" + interview_id + '\'' +
                ", category='" + category + '\'' +
                ", status=" + status +
                ", args=" + args +
                '}';
    }

}
