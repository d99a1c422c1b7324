/*
 * Callbacks a Task invokes: start, then success or failure.
 */
package cn.sytarex.task;

interface TaskListener {

	public void onStart();

	public void onFailed(Exception e);

	public void onSuccess();
}
