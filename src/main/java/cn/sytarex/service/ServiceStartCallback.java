/*
 * Callback with a single argument-free onReady notification.
 */
package cn.sytarex.service;

public interface ServiceStartCallback {
	/**当IntviuService被启动完成的时候被回调*/
	void onReady();
}
