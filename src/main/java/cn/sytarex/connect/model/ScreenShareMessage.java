/*
 * A message whose ShareInfo data holds a room id and a User.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.User;

public class ScreenShareMessage {
	public String action;
	public String type;
	public ShareInfo data;
	
	public class ShareInfo{
		User userInfo;
		public String roomId; 
		
		public User getUserInfo(){
			return userInfo;
		}
	}
}
