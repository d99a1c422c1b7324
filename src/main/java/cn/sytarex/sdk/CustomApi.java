/*
 * Wraps form-encoded HTTPS POST calls to the push and room services. Each method builds a
 * SytarexHttpRequest for one URI from CustomApiDefines and adds its form fields. It then passes
 * the request to the inherited exec with the expected result class, runs assertResult on the
 * parsed result and returns it. The methods keep no state of their own, so they can be called in
 * any order, and each call stands alone.
 */
package cn.sytarex.sdk;

import android.content.Context;

import cn.sytarex.sdk.model.AppClientResult;
import cn.sytarex.sdk.model.CustomCreateRoomResult;
import cn.sytarex.sdk.model.PushResult;
import cn.sytarex.sdk.model.RegisteCodeResult;
import cn.sytarex.support.DigestUtil;
import cn.sytarex.support.SdkInfo;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public final class CustomApi extends CustomApiDefines {
	public CustomApi(Context context) {
		super(context);
	}

	/**
	 * App客户端注册
	 * 
	 * @param peer
	 *            设备号
	 * @param token
	 *            设备Token
	 */
	public AppClientResult appRegister(String peer, String token) throws Exception {

		// Register and unregister send the same four fields and differ only in the URI. The
		// platform and app values are fixed constants, so the caller supplies just the device
		// number and token.
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_APP_REGISTER);
		request.addNameValuePair(new BasicNameValuePair(PARAM_TOKEN, token));
		request.addNameValuePair(new BasicNameValuePair(PARAM_PEER, peer));
		request.addNameValuePair(new BasicNameValuePair(PARAM_PLATFORM, PLATFORM));
		request.addNameValuePair(new BasicNameValuePair(PARAM_APP, APP));
		AppClientResult result = exec(request, AppClientResult.class);
		assertResult(result);
		return result;
	}

	/**
	 * App客户端反注册
	 * 
	 * @param peer
	 *            设备号
	 * @param token
	 *            设备Token
	 */
	public AppClientResult appUnRegister(String peer, String token) throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_APP_UNREGISTER);
		request.addNameValuePair(new BasicNameValuePair(PARAM_TOKEN, token));
		request.addNameValuePair(new BasicNameValuePair(PARAM_PEER, peer));
		request.addNameValuePair(new BasicNameValuePair(PARAM_PLATFORM, PLATFORM));
		request.addNameValuePair(new BasicNameValuePair(PARAM_APP, APP));
		AppClientResult result = exec(request, AppClientResult.class);
		assertResult(result);
		return result;
	}

	/***
	 * 创建多人房间
	 *
	 * @param category
	 *            房间类型
	 * @param account
	 *            账号
	 */
	public CustomCreateRoomResult createConference(String category, String account) throws Exception {

		// The access token is built on the client from the device name and the account, not issued
		// by the server. For device name X and account alice, the string passed to
		// DigestUtil.digest is X_alice.
		String deviceName = SdkInfo.getDeviceName();
		String token = DigestUtil.digest(deviceName + "_" + account);
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_CREATE_CONFERENCE);
		request.addNameValuePair(new BasicNameValuePair(PARAM_CATEGORY, category));
		request.addNameValuePair(new BasicNameValuePair(PARAM_ACCOUNT, account));
		request.addNameValuePair(new BasicNameValuePair(PARAM_ACCESS_TOKEN, token));
		CustomCreateRoomResult data = exec(request, CustomCreateRoomResult.class);
		assertResult(data);
		return data;
	}

	/**
	 * 获取注册码
	 * 
	 * @param phone
	 *            注册手机号
	 */
	public String getRegisteCode(String phone) throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_REGISTE_CODE);
		request.addNameValuePair(new BasicNameValuePair(PARAM_PHONE, phone));
		RegisteCodeResult result = exec(request, RegisteCodeResult.class);
		assertResult(result);
		// Only the code string from the nested data object is returned, not the whole result. A
		// result whose data field is null would throw NullPointerException here.
		return result.data.code;
	}

	/**
	 * 推送消息
	 * 
	 * @param accessToken
	 *            系统用于校验权限的token
	 * @param peers
	 *            投递设备列表
	 * @param peerTag
	 *            投递设备标签
	 * @param payload
	 *            投递数据
	 * @param type
	 *            消息类型
	 */
	public PushResult pushMsg(String accessToken, ArrayList<String> peers, String peerTag, String payload, String type) throws Exception {
		// The peer list is sent as one form field holding a JSON array string. Peers a and b
		// become ["a","b"], and an empty list becomes []. A null list throws NullPointerException
		// in the loop before any request is built.
		JSONArray mPeersResult = new JSONArray();
		for (String per : peers) {
			mPeersResult.put(per);
		}
		String peersString = mPeersResult.toString();

		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_PUSH);
		request.addNameValuePair(new BasicNameValuePair(PARAM_ACCESS_TOKEN, accessToken));
		request.addNameValuePair(new BasicNameValuePair(PARAM_PEERS, peersString));
		// Every field is added whether or not its value is null, so each push carries both the
		// peers array and the tag.
		request.addNameValuePair(new BasicNameValuePair(PARAM_PEER_TAG, peerTag));
		request.addNameValuePair(new BasicNameValuePair(PARAM_PAYLOAD, payload));
		request.addNameValuePair(new BasicNameValuePair(PARAM_TYPE, type));
		PushResult result = exec(request, PushResult.class);
		assertResult(result);
		return result;
	}

}
