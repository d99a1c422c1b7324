package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * The user accepted a room invitation in a chat: the room to enter, its password and game type.
 */
public class SytarexRoomEvent {
    public String roomId;
    public String password;
    public String gameType;

    public SytarexRoomEvent(String roomId, String password, String gameType) {
        this.roomId = roomId;
        this.password = password;
        this.gameType = gameType;
    }
}
