/*
 * Callback for room creation: onStart first, then either onError with a status and message or
 * onSuccess with the room id.
 */
package cn.sytarex.orbit.task;

public interface CreateRoomCallback {
	/**
	 * 开始
	 */
	void onStart();

	/**
	 * 失败
	 */
	void onError(final int status, final String error);

	/**
	 * 创建成功
	 */
	void onSuccess(final String roomId);
}
