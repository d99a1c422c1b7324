package com.datasource;

/**
 * The signed-in user as the whole app sees it: who the user is (id, name, sex, icon, experience,
 * tourist or not, location), the token every request sends, and where the user is now (the room,
 * its game type and password, whether a game is running, the chat that is open). The lobby fills
 * it on login; the rooms and chats update it as the user moves.
 */
public class GlobalUserState {

    private static final GlobalUserState GLOBAL_STATE = new GlobalUserState();

    public static GlobalUserState getGlobalState() {
        return GLOBAL_STATE;
    }

    private volatile String userId = "";
    private volatile String userName = "";
    private volatile int userSex;
    private volatile String userIcon = "";
    private volatile int userExp;
    private volatile boolean tourist;
    private volatile String userLocation = "";
    private volatile String token = "";

    private volatile boolean gaming;
    private volatile String curRoomId = "";
    private volatile String curGameType = "";
    private volatile String password = "";
    private volatile String curConversationId = "";
    private volatile String curChatUserId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getUserExp() {
        return userExp;
    }

    public void setUserExp(int userExp) {
        this.userExp = userExp;
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isGaming() {
        return gaming;
    }

    public void setGaming(boolean gaming) {
        this.gaming = gaming;
    }

    public String getCurRoomId() {
        return curRoomId;
    }

    public void setCurRoomId(String curRoomId) {
        this.curRoomId = curRoomId;
    }

    public String getCurGameType() {
        return curGameType;
    }

    public void setCurGameType(String curGameType) {
        this.curGameType = curGameType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCurConversationId(String curConversationId) {
        this.curConversationId = curConversationId;
    }

    public void setCurChatUserId(String curChatUserId) {
        this.curChatUserId = curChatUserId;
    }
}
