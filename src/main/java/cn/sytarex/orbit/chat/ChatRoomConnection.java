/*
 * Chat room channel on top of FireOliveSocket, bound to one room key. When the socket is ready it
 * requests the room's stored data with a GetAllCommand. Outgoing text is wrapped in a "set" packet
 * for the same key. Incoming JSON frames for the "showcome" table are passed to the
 * ChatRoomListener, except the first one.
 */
package cn.sytarex.orbit.chat;

import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.connector.WebSocket;
import cn.sytarex.service.fireolive.FireOliveSocket;
import cn.sytarex.service.fireolive.GetAllCommand;
import cn.sytarex.service.fireolive.Packet;
import cn.sytarex.support.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * 聊天室连接
 */
public class ChatRoomConnection extends FireOliveSocket {
	private static final String TYPE_MIDI = "midi";
	private HashSet<String> seenUsers;

	private final String roomId;
	private String roomKey;
	/**
	 * Set true only at construction and cleared by the first showcome frame, so reconnecting the
	 * same object does not skip again.
	 */
	private boolean skipInitial = true;

	public ChatRoomConnection(String serverUrl,
			ChatRoomListener connectionListener, String roomKeyPrefix,
			final String roomId) {
		super(serverUrl, connectionListener);
		this.roomId = roomId;
		// 组成聊天室键值
		roomKey = new StringBuffer(roomKeyPrefix).append(roomId).toString();
		seenUsers = new HashSet<String>();
	}

	@Override
	public String getDbName() {
		return TYPE_MIDI;
	}

	@Override
	public void onOpen() {
		super.onOpen();
	}

	@Override
	public void onClose(WebSocket.WebSocketCloseNotification code, String reason) {
		super.onClose(code, reason);
	}

	@Override
	public void onTextMessage(String text) {
		Log.i("ChatFireOlive", "text = " + text);
		try {
			JSONObject object = new JSONObject(text);
			// Frames with no "table" field, or with another table, are ignored. Invalid JSON or a
			// missing "message" field only prints a stack trace.
			if (object.has("table")) {
				String table = object.getString("table");
				if (TextUtils.equals(table, "showcome")) {
					// 跳过第一条消息
					if (skipInitial == false) {
						// The constructor accepts only a ChatRoomListener, so this cast holds
						// while the base class returns the listener it was given.
						ChatRoomListener listener = (ChatRoomListener) getListener();
						listener.onMessage(object.getString("message")
								.toString());
					}

					if (skipInitial) {
						skipInitial = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReady() {
		GetAllCommand getAll = new GetAllCommand(roomKey);
		String str = JsonUtils.getGson().toJson(getAll);
		Log.i("ChatFireOlive", "receive = " + str);
		// Goes through super.send so the command goes out as is; this class's own send would wrap
		// it in a set packet.
		super.send(str);
	}

	@Override
	public void send(String message) {
		// 组成set消息
		Packet packet = new Packet("set", roomKey);
		// The text goes into the packet's tag, and the packet is serialized with Gson before the
		// base send.
		packet.setTag(message);
		String msg = JsonUtils.getGson().toJson(packet).toString();
		Log.i("ChatFireOlive", msg);
		super.send(msg);
	}
}
