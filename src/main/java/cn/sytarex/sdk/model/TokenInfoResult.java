/*
 * Response wrapper whose data payload is a Token record.
 */
package cn.sytarex.sdk.model;

public class TokenInfoResult extends ResponseResult {
	public Token data;
}
