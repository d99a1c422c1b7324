/*
 * A message with action "userLeave" whose LeaveInfo holds the departing User, a user list and a
 * uid.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.User;

import java.util.ArrayList;

public class UserLeave extends BaseModel{
	String action = "userLeave";
	LeaveInfo user_info;
	
	public class LeaveInfo{
		User leaveUser;
		ArrayList<User> list;
		String uid;
	}
	
	/**
	 * Throws NullPointerException when user_info is absent.
	 */
	public User getLeaveUser(){
		return user_info.leaveUser;
	}
}
