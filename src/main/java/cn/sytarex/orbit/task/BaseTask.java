/*
 * Base for server tasks. execute optionally checks the network, then registers a
 * ManagedServiceCaller. When that service connects, the subclass's onExecute gets the action code
 * and the original args. onExecute therefore runs later and asynchronously, not during the execute
 * call.
 */
package cn.sytarex.orbit.task;

import cn.sytarex.orbit.manager.OrbitManager;
import cn.sytarex.service.ManagedServiceCaller;
import cn.sytarex.service.ServiceCaller;
import cn.sytarex.support.NetworkUtils;

/**
 * <p>
 * 作为一个Task基类
 * </p>
 */
abstract class BaseTask {
	public static final int CODE_CANCELLED = -1;
	public static final int CODE_FAILED = -2;

	abstract void onExecute(final int action, final ServiceCaller caller,
			final Object... args);

	protected boolean execute(final int action, final Object... args) {
		return executeChecked(true, action, args);
	}

	/**
	 * 执行此代码，根据参数requireNetworkEnabled是否提早通知是否执行回调
	 */
	protected boolean executeChecked(final boolean requireNetworkEnabled,
			final int action, final Object... args) {
		// When the network is unavailable, this returns false and onExecute is never called.
		// Callers that ignore the return value get no further callback.
		if (requireNetworkEnabled
				&& !NetworkUtils.isNetworkAvailable(OrbitManager.getInstance().getAppContext())) {
			// 网络不可用时
			return false;
		}

		ServiceCaller.registerCaller(new ManagedServiceCaller() {
			@Override
			public void onConnected() {
				onExecute(action, caller, args);
			}
		});

		// True only means the request was registered, not that the action succeeded.
		return true;
	}
}
