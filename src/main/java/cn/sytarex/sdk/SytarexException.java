/*
 * Carries a numeric error code alongside the message; isAutExpired treats code -1 as an expired
 * authorization.
 */
package cn.sytarex.sdk;

public class SytarexException extends Exception implements ResultCodes {

	private int mErrorCode;

	public SytarexException(int errorCode, String detailMessage) {
		super(detailMessage);
		mErrorCode = errorCode;
	}

	public boolean isAutExpired() {
		return mErrorCode == -1;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
