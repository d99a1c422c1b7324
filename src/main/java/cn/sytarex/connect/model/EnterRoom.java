/*
 * A message with action "enterRoom" that pairs a room with the sending user.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

public class EnterRoom extends BaseModel {
	private String action = "enterRoom";
	public RoomInfo roomInfo;
	private User userInfo;

	public EnterRoom(RoomInfo roomInfo, User userInfo) {
		this.roomInfo = roomInfo;
		// This keeps what userInfo.clone() returns, not the caller's reference; userInfo must be
		// non-null or this line throws.
		this.userInfo = userInfo.clone();
	}

	public User getUserInfo() {
		return userInfo;
	} 


}
