/*
 * Logs each task lifecycle callback at error level, prefixing the optional name so output from
 * several listeners can be told apart.
 */
package cn.sytarex.task;

import android.util.Log;

public class SimpleTaskListener implements TaskListener {
	private static final String TAG = "SimpleTaskListener";

	/**
	 * Empty by default, so the no-argument listener logs bare messages.
	 */
	protected String name = "";

	public SimpleTaskListener() {

	}

	public SimpleTaskListener(String name) {
		this.name = name;
	}

	@Override
	public void onStart() {
		Log.e(TAG, name + " onTaskStart()~~~~~~~");
	}

	@Override
	public void onFailed(Exception e) {
		Log.e(TAG, name + " onTaskFailed()~~~~~~~", e);
	}

	@Override
	public void onSuccess() {
		Log.e(TAG, name + " onTaskSuccess()~~~~~~~");
	}
}
