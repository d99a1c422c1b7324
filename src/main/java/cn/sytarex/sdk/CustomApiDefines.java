/*
 * Holds the fixed endpoints, form field names and client identity values used by CustomApi. The
 * URIs are joined once, at class load, from the ServerConfig hosts.
 */
package cn.sytarex.sdk;

import android.content.Context;

class CustomApiDefines extends RequestHeadManager {
	protected static final String APP = "showcome";
	protected static final String PLATFORM = "android";
	protected static final String ROOM_NAME = "room_name";

	/**
	 * Room creation goes to ServerConfig.HOST, while the register, unregister, SMS and push
	 * endpoints use ServerConfig.PUSH_HOST. This URI_CREATE_CONFERENCE is separate from the
	 * constant of the same name in SytarexApiDefines, which has a different path.
	 */
	protected static final String URI_CREATE_CONFERENCE = "https://" + ServerConfig.HOST + "/v1/room/create";
	protected static final String URI_APP_REGISTER = "https://" + ServerConfig.PUSH_HOST + "/v1/push/register";
	protected static final String URI_APP_UNREGISTER = "https://" + ServerConfig.PUSH_HOST + "/v1/push/unregister";
	protected static final String URI_REGISTE_CODE = "https://" + ServerConfig.PUSH_HOST + "/v1/sms";
	protected static final String URI_PUSH = "https://" + ServerConfig.PUSH_HOST + "/v1/push";

	/**
	 * Form keys for the requests; PARAM_ACCESS_TOKEN serves both the room call and the push call.
	 */
	protected static final String PARAM_TOKEN = "token";
	protected static final String PARAM_PEER = "peer";
	protected static final String PARAM_PLATFORM = "platform";
	protected static final String PARAM_APP = "app";
	protected static final String PARAM_CATEGORY = "category";
	protected static final String PARAM_ACCOUNT = "account";
	protected static final String PARAM_ACCESS_TOKEN = "access_token";
	protected static final String PARAM_PHONE = "phone";
	protected static final String PARAM_PEERS = "peers";
	protected static final String PARAM_PEER_TAG = "peer_tag";
	protected static final String PARAM_PAYLOAD = "payload";
	protected static final String PARAM_TYPE = "type";

	public CustomApiDefines(Context context) {
		super(context);
	}

}
