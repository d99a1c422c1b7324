/*
 * A reply carrying SDP answer text and its connector id; action has no getter.
 */
package cn.sytarex.connect.model;

public class Answer {
	String action;
	String answer; 
	int connectorId; 
	
	public int getConnectorId() {
		return connectorId;
	}
	
	public String getSdpAnswer() {
		return answer;
	}
	
}
