/*
 * Immutable holder of an integer result code; the negative constants name the cancelled, failed
 * and timed-out outcomes.
 */
package cn.sytarex.orbit;

/**
 * <p>
 * 一些Orbit返回的结果码
 * </p>
 * 
 */
public class ResultCode {
	public static final int CODE_CANCELLED = -1;
	public static final int CODE_FAILED = -2;
	public static final int CODE_TIMEOUT = -3;
	private int code = 0;

	public ResultCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
