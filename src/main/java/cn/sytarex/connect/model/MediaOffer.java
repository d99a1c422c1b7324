/*
 * An offer message with action "mediaOffer" that wraps the given type and SDP text in a new SDP
 * object alongside room and user. connectorId is 0 until setConnectorId is called.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

public class MediaOffer extends BaseModel{
	private String action = "mediaOffer";
	private RoomInfo roomInfo;
	private User userInfo;
	private int connectorId;
	private SDP sdpOffer;
	
	public MediaOffer(RoomInfo roomInfo, User userInfo, String type, String sdp){
		this.roomInfo = roomInfo;
		this.userInfo = userInfo;
		this.sdpOffer = new SDP();
		this.sdpOffer.type = type;
		this.sdpOffer.sdp = sdp;
	}
	
	public void setConnectorId(int connectorId){
		this.connectorId = connectorId;
	}
}
