/*
 * Plain mutable holder of the signed-in user's identity and room state. Values come in through
 * setters and go out through getters. No method checks or derives anything, so each getter returns
 * exactly what the last matching setter stored. Before any set, a getter returns the Java default:
 * null, 0 or false.
 */
package cybemex.project.common.model;

/**
 * The signed-in user as a member of the room being played: seat, role and state (speaking,
 * mic banned, free style, out of the game, offline, prepared), besides who the user is and the
 * room's id, game type and password. PersonalDataHolder keeps the one of the current room.
 */
public class PersonalData {
    private String userId;
    private String userName;
    private int userSex;
    private int userExp;
    private String imageUrl;
    private String token;
    private String roomId;
    private String gameType;
    private String curPassword;

    /**
     * Starts at 0 until set, so a reader here cannot tell an unset seat from a seat stored as 0.
     */
    private int selfPosition;
    /**
     * Stays null until setSelfRole is called.
     */
    private String selfRole;
    /**
     * speaking and canSpeak are separate flags, and setting one never changes the other, so
     * callers must keep the pair consistent themselves.
     */
    private boolean speaking;
    private boolean canSpeak;
    private boolean banMic;
    private boolean freeStyle;
    /**
     * out, offline and prepared all start false, so a fresh instance reads as still in play,
     * online and not prepared until the setters say otherwise.
     */
    private boolean out;
    private boolean offline;
    private boolean prepared;

    /**
     * Like every accessor below, it reads or writes its field directly, with no null or range
     * check.
     */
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

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public void setUserExp(int userExp) {
        this.userExp = userExp;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setCurPassword(String curPassword) {
        this.curPassword = curPassword;
    }

    public int getSelfPosition() {
        return selfPosition;
    }

    public void setSelfPosition(int selfPosition) {
        this.selfPosition = selfPosition;
    }

    public String getSelfRole() {
        return selfRole;
    }

    public void setSelfRole(String selfRole) {
        this.selfRole = selfRole;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public void setCanSpeak(boolean canSpeak) {
        this.canSpeak = canSpeak;
    }

    public boolean isBanMic() {
        return banMic;
    }

    public void setBanMic(boolean banMic) {
        this.banMic = banMic;
    }

    public boolean isFreeStyle() {
        return freeStyle;
    }

    public void setFreeStyle(boolean freeStyle) {
        this.freeStyle = freeStyle;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
