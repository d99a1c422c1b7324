/*
 * Prepares the server configuration needed before joining a room, in two chained actions.
 * INIT_SERVER fills in fixed room and chat server addresses and meeting server type 4, then queues
 * FETCH_TURN. FETCH_TURN registers with the UDP checker. When the checker reports TCP-only it
 * stores the returned TURN server, and then passes the config to onServerReady. An observer must
 * be set before start.
 */
package cn.sytarex.orbit.task;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sytarex.orbit.manager.OrbitRoomConfig;
import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.service.ServiceCaller;
import cn.sytarex.service.connection.UDPCheckerService;

import java.util.ArrayList;

/**
 * <p>
 * 作为进入房间的前驱，负责准备房间服务器配置和TURN服务器
 * </p>
 */
public class ServerTask extends BaseTask {
	private ServerCallback observer; // 回调函数
	private OrbitRoomConfig roomConfig = null; // 保存房间数据
	private String roomId = null; // 房间号

	public ServerTask(String roomId) {
		this.roomId = roomId;
	}

	public void setObserver(ServerCallback observer) {
		// Only the first non-null observer is kept; later calls are ignored.
		if (this.observer == null) {
			this.observer = observer;
		}
	}

	public void start() {
		if (observer == null) {
			throw new RuntimeException(
					"You have not set Observer for this Helper");
		}

		// With a null or empty room id, nothing happens and no callback fires.
		if (!TextUtils.isEmpty(roomId)) {
			// Each start builds a fresh config, replacing any earlier one.
			roomConfig = new OrbitRoomConfig();

			roomConfig.setRoomId(roomId);
			if (observer != null)
				observer.onStart();

			execute(ACTION_INIT_SERVER, roomId);
		}
	}

	private static final int ACTION_FETCH_TURN = 3;
	private static final int ACTION_INIT_SERVER = 2;

	@Override
	void onExecute(int action, ServiceCaller caller, Object... args) {
		switch (action) {
		case ACTION_INIT_SERVER: {
			// 默认房间服务器
			roomConfig.setRoomServer("wss://room.example:3800/media");
			// 默认聊天室服务器
			roomConfig.setChatRoomServer("wss://chat.example:4703/chat");

			// Type 4 sets meetingType to MEETING_TYPE_FOUR.
			roomConfig.setMeetingServerType(4);

			// The second step registers another service caller. If the network is unavailable at
			// this point, onServerReady never arrives.
			executeChecked(true, ACTION_FETCH_TURN);
		}
			break;
		case ACTION_FETCH_TURN:
			caller.getUdpCheckerCaller().addCallback(new ResultCallback() {
				@Override
				public void onResult(Result result) {
					// Only a TCP-only result stores a TURN server; otherwise turnServers stays
					// null.
					if (result.getResult() == UDPCheckerService.TurnStatus.ONLY_TCP) {
						Bundle bundle = result.getBundle();
						// The bundle is expected to hold an AudioServerInfo under "turn_server".
						AudioServerInfo turnMessage = (AudioServerInfo) bundle
								.getSerializable("turn_server");
						ArrayList<AudioServerInfo> turnServers = new ArrayList<AudioServerInfo>();
						turnServers.add(turnMessage);
						roomConfig.setTurnServers(turnServers);
					}
					// Fires for any checker status, so the config is delivered whether or not a
					// TURN server was added.
					if (observer != null)
						observer.onServerReady(roomConfig);
				}

			});
			break;
		}
	}
}
