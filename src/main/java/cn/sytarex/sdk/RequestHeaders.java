/*
 * Builds one set of HTTP headers that describe the device and app, and copies them onto outgoing
 * requests. The constructor reads most values from ConstInfo through the given Context. putHeader
 * and setUserId add or replace entries, and applyHeaders adds every stored header to a request.
 * Headers reach the request in HashMap iteration order, not in the order they were put.
 */
package cn.sytarex.sdk;

import android.content.Context;

import cn.sytarex.support.ConstInfo;
import cn.sytarex.support.ConstInfo.ConstKey;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

public class RequestHeaders {

	public static final String HEADER_OS = "iv-os";// 系统类型
	public static final String HEADER_APP_VERSION = "iv-av";// 应用版本号
	public static final String HEADER_APP_VERSION_LEGACY = "AppVersion";//移动访问使用的版本号
	public static final String HEADER_SDK_VERSION = "iv-ov";// SDK版本号
	public static final String HEADER_CHANNEL = "iv-ch";// 渠道号
	public static final String HEADER_DEVICE_ID = "iv-did";// 设备ID
	public static final String HEADER_DEVICE_NAME = "iv-dname";// 设备名称
	public static final String HEADER_USER_AGENT_SHORT = "U-A";// 用户浏览器代理
	public static final String HEADER_USER_AGENT = "user-agent";
	public static final String HEADER_APP_ID = "iv-aid";// 应用包名
	public static final String HEADER_USER_ID = "iv-uid";// 用户ID
	public static final String HEADER_LANGUAGE = "iv-lg";// 系统语言
	public static final String HEADER_API = "iv-api";//接口版本号
	public static final String HEADER_CID = "cid";

	/** 操作系统类型 */
	private static final String PLATFORM_ANDROID = "android";

	// 系统类型
	public static final String HEADER_PLATFORM = "iv-p";

	/**
	 * Keyed by header name, so putting a header whose name is already present replaces the earlier
	 * one instead of adding a second.
	 */
	private final HashMap<String, Header> headers = new HashMap<String, Header>();

	public RequestHeaders(Context context) {
		putHeader(new BasicHeader(HEADER_OS, PLATFORM_ANDROID));
		putHeader(new BasicHeader(HEADER_APP_VERSION, ConstInfo.getValue(context,
				ConstKey.APP_VERSION)));
		putHeader(new BasicHeader(HEADER_SDK_VERSION, ConstInfo.getValue(context,
				ConstKey.SDK_VERSION)));
		// Sends the same APP_VERSION value as iv-av under a second header name.
		putHeader(new BasicHeader(HEADER_APP_VERSION_LEGACY, ConstInfo.getValue(context,
				ConstKey.APP_VERSION)));
		putHeader(new BasicHeader(HEADER_CHANNEL, ConstInfo.getValue(context,
				ConstKey.CHANNEL)));
		putHeader(new BasicHeader(HEADER_DEVICE_ID, ConstInfo.getValue(context,
				ConstKey.DEVICE_ID)));
		putHeader(new BasicHeader(HEADER_DEVICE_NAME, ConstInfo.getValue(context,
				ConstKey.DEVICE_MODEL)));
		putHeader(new BasicHeader(HEADER_APP_ID, ConstInfo.getValue(context,
				ConstKey.APP_PACKAGE)));
		putHeader(new BasicHeader(HEADER_LANGUAGE, ConstInfo.getValue(context,
				ConstKey.PHONE_LANGUAGE)));
		// Fixed values that do not depend on the Context.
		putHeader(new BasicHeader(HEADER_USER_AGENT, "mobile"));
		putHeader(new BasicHeader(HEADER_API, "1"));
	}
	
	public void putHeader(Header header){
		// A null header is ignored without error.
		if(header!=null)
			headers.put(header.getName(), header);
	}
	
	/**
	 * Calling this again replaces the previous user id. It must run before applyHeaders for the id
	 * to be sent.
	 */
	public void setUserId(String userId){
		putHeader(new BasicHeader(HEADER_USER_ID, userId));
	}
	
	public void applyHeaders(HttpClient client, HttpUriRequest request){
		// Uses addHeader, so applying twice to one request, or to a request that already has one
		// of these names, leaves duplicate headers.
		for ( Header header:headers.values()) {
            request.addHeader(header);
        }
	}
}
