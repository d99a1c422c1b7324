/*
 * A message whose data list pairs an mslabel string with a User in each entry.
 */
package cn.sytarex.connect.model;

import cn.sytarex.sdk.model.User;

import java.util.ArrayList;

public class MultiVideoMap {
	public String action;
	public String type;
	public ArrayList<PairInfo> data;

	public class PairInfo {
		public String mslabel;
		User userInfo;

		public User getUserInfo() {
			return userInfo;
		}
	}
}
