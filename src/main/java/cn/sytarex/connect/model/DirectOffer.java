/*
 * An incoming offer: a public SDP plus a connector id read through getConnectorId.
 */
package cn.sytarex.connect.model;

public class DirectOffer {
	String action;
	int connectorId;
	public SDP offer;
	
	public int getConnectorId() {
		return connectorId;
	}
}
