/*
 * An answer message with action "meidaAnswer" carrying room, user and SDP answer text. The
 * constructor sets only those three, so on objects built that way connectorId reads 0 and role
 * stays null.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

public class MediaAnswer extends BaseModel {
	private String action = "meidaAnswer";
	private RoomInfo roomInfo;
	private User userInfo;
	private int connectorId;
	private String role;
	private String sdpAnswer;

	public MediaAnswer(RoomInfo roomInfo, User userInfo, String sdpAnswer) {
		this.roomInfo = roomInfo;
		this.userInfo = userInfo;
		this.sdpAnswer = sdpAnswer;
	}

	public int getConnectorId() {
		return connectorId;
	}
	
	public String getSdpAnswer(){
		return sdpAnswer;
	}
}
