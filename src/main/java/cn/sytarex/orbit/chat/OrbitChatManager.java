/*
 * Keeps at most one ChatRoomConnection per room id in a map. createChatRoom must come first;
 * connect, send and disconnect do nothing for an unknown id. The listener built for each room
 * calls onReady once connected, which sends the initial GetAll request. Incoming room messages can
 * be forwarded as EVENT_ROOM_MESSAGE events.
 */
package cn.sytarex.orbit.chat;

import cn.sytarex.orbit.manager.OrbitEventListener;
import cn.sytarex.orbit.manager.OrbitEvents;
import cn.sytarex.service.fireolive.FireOliveSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 管理聊天室连接，同一个房间只有一个连接对象
 */
public enum OrbitChatManager {
	INSTANCE;

	// 保存创建的聊天室连接对象
	private Map<String, ChatRoomConnection> chatRoomManager = new HashMap<String, ChatRoomConnection>();

	/**
	 * 创建连接
	 * 
	 * @param supportForwardMessage
	 *            是否向onEvent传递消息
	 * @param serverUrl
	 *            服务器地址
	 * @param roomKeyPrefix
	 *            聊天室键值前缀
	 * @param roomId
	 *            房间号
	 * @param listener
	 *            监听器，用于转发
	 */
	public void createChatRoom(final boolean supportForwardMessage,
			final String serverUrl, final String roomKeyPrefix,
			final String roomId, final OrbitEventListener listener) {
		// A second create for the same roomId is ignored, even with a different server, prefix or
		// listener, and the existing connection is kept.
		if (!chatRoomManager.containsKey(roomId)) {

			ChatRoomListener connectionListener = new ChatRoomListener() {
				@Override
				public void onUsers(ArrayList message) {
				}

				@Override
				public void onMessage(String message) {

					// Messages are forwarded only when forwarding was requested at creation and a
					// listener was given; otherwise they are dropped.
					if (supportForwardMessage && listener != null) {
						listener.onEvent(OrbitEvents.EVENT_ROOM_MESSAGE,
								message);
					}

				}

				@Override
				public void onError() {
				}

				@Override
				public void onDisconnected() {
				}

				@Override
				public void onConnected(FireOliveSocket connection) {
					// This makes the connection send its GetAll request as soon as the socket
					// connects.
					connection.onReady();
				}
			};
			ChatRoomConnection conn = new ChatRoomConnection(serverUrl,
					connectionListener, roomKeyPrefix, roomId);

			// Creating only registers the connection; connectChatRoom has to be called to open it.
			chatRoomManager.put(roomId, conn);
		}
	}

	public void connectChatRoom(final String roomId) {
		ChatRoomConnection conn = chatRoomManager.get(roomId);
		if (conn != null) {
			conn.connect();
		}
	}

	/**
	 * 断开聊天室
	 * 
	 * @param roomId
	 *            房间号
	 */
	public void disconnectChatRoom(final String roomId) {
		ChatRoomConnection conn = chatRoomManager.get(roomId);
		if (conn != null) {
			conn.disconnect();
			// Removing the entry after disconnect lets a later createChatRoom build a fresh
			// connection for that id.
			chatRoomManager.remove(roomId);
		}
	}

	/**
	 * 向聊天室发送信息
	 */
	public void sendMessageToRoom(final String roomId, final String message) {
		ChatRoomConnection conn = chatRoomManager.get(roomId);
		if (conn != null) {
			conn.send(message);
		}
	}

	public static OrbitChatManager getInstance() {
		return INSTANCE;
	}
}
