/*
 * Adds package-private errcode and errmsg text, without accessors, alongside the inherited code
 * and message.
 */
package cn.sytarex.sdk.model;

public class PushResult extends ResponseResult {
	String errcode;
	String errmsg;
}
