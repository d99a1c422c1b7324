package cn.sytarex.orbit.task;

import cn.sytarex.orbit.manager.OrbitRoomConfig;

/**
 * onServerReady is called even when no TURN server was set.
 */
public interface ServerCallback {
	void onStart();

	void onServerReady(OrbitRoomConfig config); // 返回连接服务器数据

	void onError(final int status, final String error); // 错误信息
}
