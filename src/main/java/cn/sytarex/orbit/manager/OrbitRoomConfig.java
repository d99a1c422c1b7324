/*
 * Mutable container for a room's connection details, filled in step by step, for example by
 * ServerTask, and then handed to the upper layer. setMeetingServerType also derives the coarser
 * meetingType. That is the only way meetingType changes, since it has no setter.
 */
package cn.sytarex.orbit.manager;

import cn.sytarex.connect.model.ScreenShareMessage;
import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.sdk.model.User;

import java.util.ArrayList;

/**
 * * 房间的基本信息的容器，用于传到上层使用。
 *
 */
public class OrbitRoomConfig {
    public static final int MEETING_TYPE_ONE = 1;
    public static final int MEETING_TYPE_TWO = 2;
    public static final int MEETING_TYPE_THREE = 3;
    public static final int MEETING_TYPE_FOUR = 4;

    /**
     * Raw list that stays null until set; ServerTask fills it with a single AudioServerInfo only
     * when the UDP check reports TCP-only.
     */
    private ArrayList turnServers = null;
    private String roomId;
    private String roomServer;
    private String rtmpLocation;
    private String chatRoomServer;
    private int meetingServerType;
    private User user;
    private String roomCategory;
    private ScreenShareMessage screenShareMessage;
    private AudioServerInfo audioServerInfo;
    /**
     * Stays MEETING_TYPE_ONE until setMeetingServerType runs.
     */
    private int meetingType = 1;

    public AudioServerInfo getAudioServerInfo() {
        return audioServerInfo;
    }

    public void setAudioServerInfo(AudioServerInfo audioServerInfo) {
        this.audioServerInfo = audioServerInfo;
    }

    public ScreenShareMessage getScreenShareMessage() {
        return screenShareMessage;
    }

    public void setScreenShareMessage(ScreenShareMessage screenShareMessage) {
        this.screenShareMessage = screenShareMessage;
    }

    public String getRoomCategory() {
        return roomCategory;
    }

    public void setRoomCategory(String roomCategory) {
        this.roomCategory = roomCategory;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRtmpLocation() {
        return rtmpLocation;
    }

    public void setRtmpLocation(String rtmpLocation) {
        this.rtmpLocation = rtmpLocation;
    }

    public String getRoomServer() {
        return roomServer;
    }

    public void setRoomServer(String roomServer) {
        this.roomServer = roomServer;
    }

    public String getChatRoomServer() {
        return chatRoomServer;
    }

    public void setChatRoomServer(String chatServerServer) {
        this.chatRoomServer = chatServerServer;
    }

    public int getMeetingServerType() {
        return meetingServerType;
    }

    public int getMeetingType() {
        return meetingType;
    }

    /**
     * 设置房间类型
     */
    public void setMeetingServerType(int meetingServerType) {
        // Server type 7 maps to type one, 6 to three, and 4 to four; any other value, including 0,
        // maps to type two. For example, ServerTask passes 4, which gives MEETING_TYPE_FOUR.
        if (meetingServerType == 7) {
            this.meetingType = MEETING_TYPE_ONE;
        } else if (meetingServerType == 6) {
            this.meetingType = MEETING_TYPE_THREE;
        } else if (meetingServerType == 4) {
            this.meetingType = MEETING_TYPE_FOUR;
        } else {
            this.meetingType = MEETING_TYPE_TWO;
        }
        // The raw server type is kept too, so getMeetingServerType returns the input unchanged.
        this.meetingServerType = meetingServerType;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList getTurnServers() {
        return turnServers;
    }

    public void setTurnServers(ArrayList turnServers) {
        this.turnServers = turnServers;
    }

    /**
     * audioServerInfo and meetingType are left out of this text.
     */
    @Override
    public String toString() {
        return "OrbitRoomConfig{" +
                "turnServers=" + turnServers +
                ", roomId='" + roomId + '\'' +
                ", roomServer='" + roomServer + '\'' +
                ", rtmpLocation='" + rtmpLocation + '\'' +
                ", chatRoomServer='" + chatRoomServer + '\'' +
                ", meetingServerType=" + meetingServerType +
                ", user=" + user +
                ", roomCategory='" + roomCategory + '\'' +
                ", screenShareMessage=" + screenShareMessage +
                '}';
    }
}
