package cn.sytarex.sdk;

import android.content.Context;

import cn.sytarex.support.BoolConfig;

class SytarexApiDefines extends RequestHeadManager {

	protected static final String PATH_API_V1 = "/api/v1";
	protected static final String PATH_AUTH = "/auth";
	protected static final String PATH_INTERVIEW = "/interview";
	protected static final String PATH_STATUS = "/status";
	protected static final String PATH_MOBILE = "/mobile";

	/**
	 * Push type values, split by call or notice and by single or group target.
	 */
	public static final String PUSH_TYPE_CALL_ONES = "call_ones";
	public static final String PUSH_TYPE_CALL_GROUP = "call_group";
	public static final String PUSH_TYPE_NOTICE_ONES = "notice_ones";
	public static final String PUSH_TYPE_NOTICE_GROUP = "notice_group";

	public static final String LIVE_STATUS_NEW = "new"; // 直播状态：未直播
	public static final String LIVE_STATUS_ONGOING = "ongoing";// 直播状态：正在直播
	public static final String LIVE_STATUS_END = "end"; // 直播状态: 结束直播不能回放
	public static final String LIVE_STATUS_PAUSE = "pause"; // 直播状态: 结束直播可回放
	public static final String LIVE_STATUS_RESTART = "restart"; // 直播状态: 直播再次打开
	public static final String LIVE_STATUS_EXPIRED = "expired";// 直播状态: 结束直播可回放,超过可回放时间

	protected static final String STATUS_SUCCESS = "success"; // 联系人回执状态成功

	protected static final String PARAM_PEER_ID = "peer_id";
	protected static final String PARAM_PEER_TAG = "peer_tag";
	protected static final String PARAM_INTERVIEW_STATUS = "interview_status";
	/**
	 * ROOM_NAME is the snake_case room_name key that getAudioServer sends. It is distinct from
	 * PARAM_ROOM_NAME below, which is the camelCase roomName.
	 */
	public static final String ROOM_NAME = "room_name";

	protected static final String PARAM_CANDIDATE_INTERVIEW_ID = "candidate_interview_id";
	protected static final String PARAM_QUESTION_ID = "question_id";

	protected static final String PARAM_INVITE_CODE = "invite_code";

	public static final String REGISTER_TYPE_PERSONAL = "personal"; // 个人注册
	public static final String REGISTER_TYPE_COMPANY = "company"; // 团队注册

	public static final String PARAM_APPID = "appid";
	/**
	 * PARAM_CID and PARAM_DEVICE_ID both map to the cid key, so either constant produces the same
	 * form field.
	 */
	public static final String PARAM_CID = "cid";
	public static final String PARAM_CONTACT_STATUS = "status";
	public static final String PARAM_ROOM_ID = "room_id";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_START_TIME = "start_time";
	public static final String PARAM_ROOM_CATEGORY = "room_category";
	public static final String PARAM_EXPIRE_TIME = "expire_time";
	public static final String PARAM_DESCRIPTION = "description";
	public static final String PARAM_IMAGE_NAME = "image_name";
	public static final String PARAM_FILE_NAME = "file_name";
	public static final String PARAM_SPEAKER = "speaker";
	public static final String PARAM_ROOM_TYPE = "room_type";
	public static final String PARAM_PARTICIPANT_IDS = "participant_ids";// 邀请的多个联系人交互面试ID列表
	public static final String PARAM_UNREGISTERED_USERS = "unregistered_users";// 通讯录好友的对象数组
	public static final String PARAM_IS_LOOKBACK = "is_lookback";

	public static final String PARAM_ROOM_NAME = "roomName";
	public static final String PARAM_ROOM_PASSWORD = "roomPass";

	// =================User===========================//
	public static final String PARAM_PHONE_KEY = "phone_key";
	public static final String PARAM_LAST_TIME = "last_time";
	protected static final String PARAM_SYSTEM = "system";
	public static final String PARAM_OPERATION = "opt";
	/**
	 * PARAM_TYPE is also sent, with the value on, when createConference adds a password.
	 */
	public static final String PARAM_TYPE = "type";

	/**
	 * These are the same strings createConference sends for is_lookback: "1" when look-back is
	 * allowed.
	 */
	public static final String NOT_ALLOW_LOOK_BACK = "0";
	public static final String ALLOW_LOOK_BACK = "1";

	public static final String UPDATE_TYPE_MOBILE_CONTACT = "mobile_contact";
	public static final String UPDATE_TYPE_UPLOAD_MOBILE_CONTACT = "upload_mobile_contact";

	protected static final String PARAM_ACCESS_TOKEN = "access_token";
	/**
	 * Unlike the PARAM_ keys around it, Set-Cookie is an HTTP header name, not a form field.
	 * PARAM_APP_TOKEN uses a hyphen (app-token) where most keys use underscores.
	 */
	public static final String PARRAM_SET_COOKIE = "Set-Cookie";
	public static final String PARAM_APP_TOKEN = "app-token";
	protected static final String PARAM_VIDEO = "video";
	public static final String PARAM_DEVICE_ID = "cid";
	public static final String SYSTEM_ANDROID = "android";

	public static final String PARAM_PASSWORD = "password";

	/**
	 * Read once, at class load, from BoolConfig under sytarex.debug with false as the second
	 * argument. Being static final, it does not pick up later changes to that setting.
	 */
	public static final boolean DEBUG = BoolConfig.getBoolean("sytarex.debug", false);
	/**
	 * This create path is /meeting/create on HOST, used by SytarexApi.createConference;
	 * CustomApi's constant of the same name posts to a different path.
	 */
	public static final String URI_CREATE_CONFERENCE = "https://" + ServerConfig.HOST + "/meeting/create";

	protected static final String URI_V1_TOURIST_LOGIN = "https://" + ServerConfig.HOST + PATH_API_V1 + "/tourist/login";
	protected static final String URI_V1_REFRESH_TOKEN = "https://" + ServerConfig.HOST + PATH_API_V1 + "/refresh_api_token";
	protected static final String URI_CREATE_TEMP_ROOM = "https://" + ServerConfig.HOST + PATH_INTERVIEW + "/multi_create";
	protected static final String URI_GET_TOKEN = "https://" + ServerConfig.HOST + "/v1/app/token";
	public static final String URI_REGISTER_EMAIL = "https://" + ServerConfig.HOST + PATH_API_V1 + "/auth/signup_email";
	public static final String URI_RESET_PWD_BY_EMAIL = "https://" + ServerConfig.HOST + "/v1/password/reset/request";

	public SytarexApiDefines(Context context) {
		super(context);
	}

}
