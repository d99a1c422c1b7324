package cn.sytarex.orbit.chat;

import cn.sytarex.service.fireolive.ConnectionListener;

import java.util.ArrayList;

public interface ChatRoomListener extends ConnectionListener {
	/**
	 * Receives the message field of each showcome record after the first one.
	 */
	public void onMessage(String message);

	public void onUsers(ArrayList message);
}
