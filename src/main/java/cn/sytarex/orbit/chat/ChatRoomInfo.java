package cn.sytarex.orbit.chat;

/**
 * Plain package-private holder of chat room fields, with no behavior.
 */
public class ChatRoomInfo {
	String serverUrl;
	String userName;
	String token;
	String nodeName;
	String roomId;
	String roomName;
}
