/*
 * Mutable per-session state: connected flag, room config, known peer ids, room listener and RTC
 * client. Nothing here is synchronized, and getIds returns the live list, so changes a caller
 * makes to it change this state.
 */
package cn.sytarex.orbit.manager;

import java.util.ArrayList;
import java.util.List;

import org.appspot.apprtc.AppRTCClient;

public class OrbitState {
    private boolean connected = false; // 是否连接状态
    private OrbitRoomConfig roomConfig = null; // 房间信息
    /**
     * Starts empty, never null.
     */
    private List<Integer> ids = new ArrayList<Integer>(); // 保存PeerId的列表
    private RoomListener roomListener = null; // 房间监听者
    private AppRTCClient appRtcClient; // rtc client

    public List<Integer> getIds() {
        return ids;
    }

    /**
     * Appends with no duplicate check, so adding the same id twice stores it twice.
     */
    public void addId(Integer id) {
        ids.add(id);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean isConnected) {
        this.connected = isConnected;
    }

    public OrbitRoomConfig getRoomConfig() {
        return roomConfig;
    }

    public void setRoomConfig(OrbitRoomConfig config) {
        this.roomConfig = config;
    }

    public AppRTCClient getRtcClient() {
        return appRtcClient;
    }

    public void setRtcClient(AppRTCClient client) {
        this.appRtcClient = client;
    }

    public RoomListener getRoomListener() {
        return this.roomListener;
    }

    public void setRoomListener(RoomListener listener) {
        this.roomListener = listener;
    }
}
