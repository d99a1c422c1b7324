/*
 * An incoming notice carrying an action and a connector id; only the id has a getter.
 */
package cn.sytarex.connect.model;

public class ReleasePeer {
	
	private String action;	
	private int connectorId;
	
	public int getConnectorId(){
		return connectorId;
	}

}
