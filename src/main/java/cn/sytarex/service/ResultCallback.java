/*
 * Single-method callback through which a Result is delivered.
 */
package cn.sytarex.service;

public interface ResultCallback {
	void onResult(Result result);
}
