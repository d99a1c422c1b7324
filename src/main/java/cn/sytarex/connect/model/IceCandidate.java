/*
 * Carries one ICE candidate between the WebRTC library type and this message form. setCandidate
 * copies sdp, sdpMid and sdpMLineIndex from an org.webrtc.IceCandidate into the nested Candidate.
 * getIceCandidate rebuilds a new org.webrtc.IceCandidate from those same three fields, so the two
 * methods undo each other. Room, user and connector id are set separately through their own
 * setters.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;

public class IceCandidate extends BaseModel { 
	
	private String action = "iceCandidate"; 
	private RoomInfo roomInfo;
	private User userInfo;
	private Candidate candidate;
	private int connectorId;
	
	public class Candidate{
		String candidate;
		int sdpMLineIndex; 
		String sdpMid; 
		
		public String getSdp(){
			return candidate;
		} 
	}
	
	public void setCandidate(org.webrtc.IceCandidate candidate) {
		this.candidate = new Candidate();
		this.candidate.candidate = candidate.sdp;
		this.candidate.sdpMid = candidate.sdpMid;
		this.candidate.sdpMLineIndex = candidate.sdpMLineIndex;
	}
	
	public void setConnectorId(int connectorId){
		this.connectorId = connectorId;
	}
	
	public void setRoomInfo(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	} 
	
	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
	
	/**
	 * Throws NullPointerException when no Candidate has been set; it builds a fresh object on
	 * every call.
	 */
	public org.webrtc.IceCandidate getIceCandidate(){
		return new org.webrtc.IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.candidate);
	} 
	
	public int getConnectorId(){
		return connectorId;
	} 
	
}
