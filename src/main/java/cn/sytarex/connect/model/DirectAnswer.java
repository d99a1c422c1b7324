/*
 * A reply with action "directAnswers" that wraps the given SDP text in an SDP typed "answer";
 * connectorId stays 0 until setConnectorId is called.
 */
package cn.sytarex.connect.model;

public class DirectAnswer extends BaseModel {
	String action = "directAnswers";
	int connectorId;
	SDP answer = new SDP();
	public DirectAnswer(String sdp) {
		answer.sdp = sdp;
		answer.type = "answer";
	}

	public void setConnectorId(int connectorId) {
		this.connectorId = connectorId;
	}
	
}
