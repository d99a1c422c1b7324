/*
 * Creates a room in two phases. createRoom reports onStart and queues the action; once the service
 * connects, onExecute sends a detailed conference request with the given name, the description and
 * the current time. The result is mapped to exactly one of onError, carrying CODE_FAILED, or
 * onSuccess. If execute returns false because the network is unavailable, onStart has already
 * fired and no other callback follows.
 */
package cn.sytarex.orbit.task;

import cn.sytarex.sdk.model.CreateRoomServerResult;
import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.service.ServiceCaller;

/**
 * <p>
 * 创建房间的Task，外部仅需要提供{@linkplain CreateRoomCallback}
 * </p>
 * 
 */
public class CreateRoomTask extends BaseTask {
	private CreateRoomCallback callback;

	public CreateRoomTask(final CreateRoomCallback callback) {
		this.callback = callback;
	}

	/**
	 * 传入creatorName creatorDescription 创建房间
	 */
	public void createRoom(final String name, final String des) {
		if (callback != null)
			callback.onStart();
		execute(ACTION_CREATE_ROOM, name, des);
	}

	/*
	 * 执行开始
	 */
	@Override
	void onExecute(int action, ServiceCaller caller, Object... args) {
		switch (action) {
		case ACTION_CREATE_ROOM:
			// The room takes the name as its title and the description, and starts now.
			caller.getOrbitCaller().createConferenceDetailed((String) args[0], (String) args[1], null, null,
					cn.sytarex.support.SdkInfo.formatTime(System.currentTimeMillis()), 0, null, null, null, null, true, null,
					new ResultCallback() {
						@Override
						public void onResult(Result result) {

							if (result.getError() != null) {
								if (callback != null)
									callback.onError(BaseTask.CODE_FAILED,
											result.getError().getMessage());

							} else {
								// The result is assumed to be a CreateRoomServerResult; success
								// needs every nested level down to data to be non-null.
								CreateRoomServerResult crsr = (CreateRoomServerResult) result
										.getResult();
								if (crsr != null
										&& crsr.createRoomResult != null
										&& crsr.createRoomResult.data != null) {
									if (callback != null)
										callback.onSuccess(crsr.createRoomResult.data.room_name);
								}

								else {

									if (callback != null)
										callback.onError(BaseTask.CODE_FAILED,
												"create failed return data error");
								}
							}

						}
					});
			break;
		}

	}

	private static final int ACTION_CREATE_ROOM = 1;
}
