/*
 * Client for the main room and login service. Each method builds a SytarexHttpRequest, adds form
 * fields or params, and hands it to the inherited exec, which returns either a parsed result of
 * the given class or, for downloads, a File. The tourist-login and refresh calls run assertResult
 * and then pass the returned api token to the inherited setToken. The app-token call also passes
 * its returned token to setToken.
 */
package cn.sytarex.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.multipart.DownloadCallback;
import cn.sytarex.sdk.model.ContactInfo;
import cn.sytarex.sdk.model.CreateRoomResult;
import cn.sytarex.sdk.model.GetAudioServerResult;
import cn.sytarex.sdk.model.LoginResult;
import cn.sytarex.sdk.model.TokenInfoResult;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SytarexApi extends SytarexApiDefines {
	private static final String TAG = "SytarexApi";
	protected Context mContext;

	public SytarexApi(Context context) {
		super(context);
		mContext = context;
	}

	public GetAudioServerResult getMediaServer() throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.GET, ServerConfig.SERVER_URL);
		GetAudioServerResult data = exec(request, GetAudioServerResult.class);
		assertResult(data);
		return data;
	}

	/**
	 * The request goes through the exec overload that takes a local path, with the callback
	 * attached to the request itself. No assertResult call follows.
	 */
	public File downloadFile(String localPath, String url, DownloadCallback callback) throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.GET, url, callback);
		File data = exec(request, localPath);
		return data;
	}

	public CreateRoomResult createConference(String title, String room_category, String roomType, String start_time, long expireTime, String password, String description, String imageName, String fileName, ArrayList<String> participantIds, ArrayList<ContactInfo> contacts, String paramSpeaker,
			boolean isLookBack) throws Exception {
		// Both arrays are built but sent only when their source list is non-empty. A null or empty
		// participant or contact list leaves the field out entirely rather than sending [].
		JSONArray JSONArrayResult = new JSONArray();
		if (participantIds != null && participantIds.size() > 0) {
			for (String id : participantIds) {
				JSONArrayResult.put(id);
			}
		}

		// 手机通讯录
		JSONArray jsonArrayB = new JSONArray();
		if (contacts != null && contacts.size() > 0) {
			for (ContactInfo c : contacts) {
				// Each contact becomes an object with phone and name keys, for example
				// {"phone":"123","name":"Ann"}.
				JSONObject object = new JSONObject();
				object.put("phone", c.phone);
				object.put("name", c.name);
				jsonArrayB.put(object);
			}
		}

		// The flag is sent as text: "1" when look-back is allowed and "0" otherwise, matching
		// ALLOW_LOOK_BACK and NOT_ALLOW_LOOK_BACK.
		String temp_option = "0";
		if (isLookBack) {
			temp_option = "1";
		}

		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_CREATE_CONFERENCE);
		request.addNameValuePair(new BasicNameValuePair(PARAM_TITLE, title));
		request.addNameValuePair(new BasicNameValuePair(PARAM_ROOM_CATEGORY, room_category));
		// start_time is already a String, so String.valueOf passes it through and turns only null
		// into the text null. expireTime is a long sent in decimal, so 3600 becomes "3600".
		request.addNameValuePair(new BasicNameValuePair(PARAM_START_TIME, String.valueOf(start_time)));
		request.addNameValuePair(new BasicNameValuePair(PARAM_EXPIRE_TIME, String.valueOf(expireTime)));
		request.addNameValuePair(new BasicNameValuePair(PARAM_DESCRIPTION, description));
		request.addNameValuePair(new BasicNameValuePair(PARAM_IMAGE_NAME, imageName));
		request.addNameValuePair(new BasicNameValuePair(PARAM_FILE_NAME, fileName));
		request.addNameValuePair(new BasicNameValuePair(PARAM_ROOM_TYPE, roomType));
		if (participantIds != null && participantIds.size() > 0) {
			request.addNameValuePair(new BasicNameValuePair(PARAM_PARTICIPANT_IDS, JSONArrayResult.toString()));
		}
		if (contacts != null && contacts.size() > 0) {
			request.addNameValuePair(new BasicNameValuePair(PARAM_UNREGISTERED_USERS, jsonArrayB.toString()));
		}
		request.addNameValuePair(new BasicNameValuePair(PARAM_SPEAKER, paramSpeaker));
		request.addNameValuePair(new BasicNameValuePair(PARAM_IS_LOOKBACK, temp_option));
		// A password is attached only when it is non-null and non-empty, and type is then set to
		// on as well. Without a password, neither field is sent.
		if (!TextUtils.isEmpty(password)) {
			request.addNameValuePair(new BasicNameValuePair(PARAM_PASSWORD, password));
			request.addNameValuePair(new BasicNameValuePair(PARAM_TYPE, "on"));
		}
		CreateRoomResult data = exec(request, CreateRoomResult.class);
		assertResult(data);
		return data;
	}

	/**
	 * 根据roomName construct a GetAudioServer request.
	 *
	 * @param roomName
	 *            房间号
	 */
	public GetAudioServerResult getAudioServer(String roomName) throws Exception {

		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, ServerConfig.ROOM_URL);
		// The room name is added through putParam under the room_name key rather than as a
		// name-value pair. The request targets ServerConfig.ROOM_URL instead of an API constant.
		request.putParam(ROOM_NAME, roomName);
		GetAudioServerResult data = exec(request, GetAudioServerResult.class);
		assertResult(data);
		return data;
	}

	/**
	 * 根据设备标识刷新api token
	 * 
	 * @param cid
	 *            设备标识
	 */
	public LoginResult refreshApi(String cid) throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_V1_REFRESH_TOKEN);
		request.addNameValuePair(new BasicNameValuePair(PARAM_CID, cid));
		LoginResult result = exec(request, LoginResult.class);
		assertResult(result);
		// The token is stored only after assertResult returns. v1TouristLogin follows the same
		// steps, posting the same cid field to a different URI.
		setToken(result.data.getApiToken());

		return result;
	}

	/**
	 * 游客登录
	 * 
	 * @param cid
	 *            设备标识
	 */
	public LoginResult v1TouristLogin(String cid) throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_V1_TOURIST_LOGIN);
		request.addNameValuePair(new BasicNameValuePair(PARAM_CID, cid));
		LoginResult result = exec(request, LoginResult.class);
		assertResult(result);
		setToken(result.data.getApiToken());
		return result;
	}

	public TokenInfoResult setAppToken(String token) throws Exception {
		SytarexHttpRequest request = new SytarexHttpRequest(SytarexHttpRequest.HttpMethod.POST, URI_GET_TOKEN);
		request.addNameValuePair(new BasicNameValuePair(PARAM_APP_TOKEN, token));
		TokenInfoResult result = exec(request, TokenInfoResult.class);
		// The app token is sent under the hyphenated app-token key. The api token from the
		// response is passed to setToken without an assertResult call first.
		setToken(result.data.getApiToken());
		return result;
	}
}
