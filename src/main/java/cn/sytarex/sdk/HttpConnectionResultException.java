package cn.sytarex.sdk;

import java.io.IOException;

public class HttpConnectionResultException extends IOException {
	private int errorCode;

	/**
	 * Construct a HttpConnectionResultException with the specified error code. The error code from http connection is also stored so the caller may retrieve it.
	 * 
	 * @param errorCode
	 *            The http connection error code.
	 */
	public HttpConnectionResultException(int errorCode) {
		super("" + errorCode);
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "Connect error " + super.getMessage();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
