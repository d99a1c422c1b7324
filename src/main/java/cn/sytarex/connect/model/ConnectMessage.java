/*
 * An action and type over a list of ConnectInfo entries, each with a status, uuid and user_id.
 */
package cn.sytarex.connect.model;

import java.util.ArrayList;

public class ConnectMessage { 
	String action; 
	String type;
	public ArrayList<ConnectInfo> data;
	
	public class ConnectInfo{
		public int status;
		public String uuid;
		public String user_id;
	}
}
