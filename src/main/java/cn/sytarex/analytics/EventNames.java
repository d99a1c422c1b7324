/*
 * Collects string constants naming user actions, screens, call and meeting steps, and socket and
 * ICE connection stages, grouped roughly by feature: account, contacts, in-meeting sharing,
 * invitations, calls, scheduled meetings, sockets, login and pages. Every field in an interface is
 * implicitly public static final, so the compiler inlines these values wherever they are used.
 * Several names share one value, for example ANSWER_CALL and ANSWER_CALL_ACTION are both
 * "answer_call". Anything keyed on the string therefore sees such pairs as one id.
 */
package cn.sytarex.analytics;

/**
 * Acts only as a holder for constants and declares no methods. Every value is lowercase snake_case
 * except the two *_KEY entries, which are uppercase, and ERROR_PREFIX, which ends in a colon.
 */
public interface EventNames {

    String REGISTER_NEXT = "register_next";
    String SEND_VERIFICATION_CODE = "send_verification_code";
    String INTO_CONFERENCE = "into_conference";
    String SAVE_PASSWORD = "save_password";
    String CLOUD_STORAGE = "cloud_storage";
    String MANAGE_ACCOUNT = "manage_account";
    String SAVE_PERSONAL_INFORMATION = "save_personal_information";
    String RECOMMEND_FRIEND_ENTRY = "recommend_friend_entry";
    String FEEDBACK = "feedback";
    String HELP = "help";
    String SETTINGS = "settings";
    String CHECK_UPDATE = "check_update";
    String USER_AGREEMENT = "user_agreement";
    String ABOUT = "about";
    String EDIT_PASSWORD = "edit_password";

    /**
     * UNIVERSAL and SIGN_OUT stand apart from the group above. SETTINGS there has the same string,
     * "settings", as SETTINGS_PAGE further down.
     */
    String UNIVERSAL = "universal";
    String SIGN_OUT = "sign_out";

    String VIDEO_CALL = "video_call";
    String AUDIO_CALL = "audio_call";
    String VIEW_APP_CONTACT = "view_app_contact"; // 好友详情
    String DELETE_APP_CONTACT = "delete_app_contact"; // 删除
    String GROUP_MEETING = "group_meeting"; // 多人会议
    String PHONE_CONTACT = "phone_contact";
    String SEARCH_APP_CONTACT = "search_app_contact";
    String INVITE_CONTACT = "invite_contact";
    String SEARCH_CONTACT = "search_contact";
    String REGISTER_PHONE = "register_phone";

    String CHAT = "chat";
    String SHARE_FILE_ENTRY = "share_file_entry";
    String SHARE_PICTURE = "share_picture";
    String SHARE_WHITEBOARD = "share_whiteboard";
    String SHARE_WEBSITE = "share_website";
    String INVITE_FRIEND = "invite_friend";
    String WEBSITE_NEXT = "website_next";
    String WEBSITE_PREVIOUS = "website_previous";
    String WEBSITE_REFRESH = "website_refresh";
    String UPLOAD_PICTURE = "upload_picture";

    /**
     * These CHAT_*_SHARING strings differ from SHARE_WEBSITE, SHARE_FILE_ENTRY and the other
     * SHARE_* values above, so counts under one set never merge into the other.
     */
    String CHAT_WEBSITE_SHARING = "chat_website_sharing";
    String CHAT_FILE_SHARING = "chat_file_sharing";
    String CHAT_PICTURE_SHARING = "chat_picture_sharing";
    String CHAT_WHITEBOARD_SHARING = "chat_whiteboard_sharing";

    String INVITE_FRIEND_APP = "invite_friend_app";
    String INVITE_FRIEND_WECHAT = "invite_friend_wechat";
    String INVITE_FRIEND_QQ = "invite_friend_qq";
    String INVITE_FRIEND_PHONE_CONTACT = "invite_friend_phone_contact";

    String ROOM_DETAIL = "room_detail";
    String ROOM_TYPE = "room_type";
    String EXECUTOR = "executor";
    String CALL = "call";
    String ANSWER_CALL = "answer_call";
    String CREATE_MEETING = "create_meeting";
    String ROOM_ID = "room_id";
    String MEETING_RECORD = "meeting_record";
    String GROUP_VIDEO_CALL = "group_video_call";
    String GROUP_AUDIO_CALL = "group_audio_call";

    String REJECT_CALL = "reject_call";

    /**
     * Holds the same string as ANSWER_CALL ("answer_call"), so the two constants are
     * interchangeable wherever only the value matters.
     */
    String ANSWER_CALL_ACTION = "answer_call";
    String CANCEL_CALL = "cancel_call";

    String ADD_CONTACT = "add_contact";

    String IGNORE_SINGLE_APP_CONTACT = "ignore_single_app_contact";
    String IGNORE_ALL_APP_CONTACT = "ignore_all_app_contact";

    String CREATE_VIDEO_MEETING = "create_video_meeting";
    String CREATE_AUDIO_MEETING = "create_audio_meeting";

    String ARRANGE_MEETING = "arrange_meeting";
    String ENTER_MEETING = "enter_meeting";
    String QR_CODE = "qr_code";
    String MEETING_HISTORY = "meeting_history";
    String MUTE = "mute";
    String CAMERA_TOGGLE = "camera_toggle";
    String SWITCH_FRONT_BACK_CAMERA = "switch_front_back_camera";
    String ALL_MUTE = "all_mute";

    String CREATE_SCHEDULED_MEETING = "create_scheduled_meeting";
    String MEETING_PASSWORD = "meeting_password";
    String DISPLAY_PASSWORD = "display_password";
    String SAVE_PHONE_PARTICIPANTS = "save_phone_participants";
    String SAVE_PARTICIPANTS = "save_participants";

    String VIEW_MEETING = "view_meeting";
    String SHARE_CONFERENCE = "share_conference";
    String DELETE_MEETING = "delete_meeting";

    String REGISTER_EMAIL = "register_email";
    String MEETING_NOTIFICATION = "meeting_notification";
    String DURATION = "duration";
    String ADD_TO_CALENDAR = "add_to_calendar";
    String CANCEL = "cancel";
    String CONFIRM = "confirm";

    /**
     * Uppercase, unlike the lowercase ids around it, so a map lookup with "status" would not find
     * an entry stored under this key.
     */
    String STATUS_KEY = "STATUS";
    String CREATE_ROOM = "create_room";
    String CREATE_ROOM_FAIL = "create_room_fail";
    String CREATE_ROOM_SUCCESS = "create_room_success";

    String CREATE_SOCKET = "create_socket";
    String CREATE_SOCKET_SUCCESS = "create_socket_success";

    /**
     * The colon is part of the constant, so a message concatenated directly after it needs no
     * separator: ERROR_PREFIX + "timeout" gives "error:timeout".
     */
    String ERROR_PREFIX = "error:";

    /**
     * EVENT_SOCKET and EVENT_GAME_SOCKET each head their own open/error/close group. Only the game
     * group adds an exit value, GAME_SOCKET_EXIT.
     */
    String EVENT_SOCKET  = "event_socket";
    String SOCKET_OPEN = "socket_open";
    String SOCKET_ERROR = "socket_error";
    String SOCKET_CLOSE = "socket_close";

    String EVENT_GAME_SOCKET = "event_game_socket";
    String GAME_SOCKET_OPEN = "game_socket_open";
    String GAME_SOCKET_ERROR = "game_socket_error";
    String GAME_SOCKET_CLOSE = "game_socket_close";
    String GAME_SOCKET_EXIT = "game_socket_exit";

    String ICE_SERVER = "ice_server";
    String ICE_CONNECTED = "ice_connected";
    String ICE_FAILED = "ice_failed";

    String LOGIN = "login";
    String LOGIN_ENTRY = "login_entry";
    String REGISTRY_ENTRY = "registry_entry";
    String FORGET_PASSWORD = "forget_password";

    /**
     * Uppercase like STATUS_KEY. GUIDE and DIALOG below it are lowercase values.
     */
    String TYPE_KEY = "TYPE";
    String GUIDE = "guide";
    String DIALOG = "dialog";

    /**
     * LOGIN_PAGE, MANAGE_ACCOUNT_PAGE, SETTINGS_PAGE, PHONE_CONTACT_PAGE and
     * SEARCH_APP_CONTACT_PAGE repeat the exact strings of LOGIN, MANAGE_ACCOUNT, SETTINGS,
     * PHONE_CONTACT and SEARCH_APP_CONTACT. The _PAGE suffix therefore exists only in the Java
     * name, not in the value.
     */
    String LOGIN_PAGE = "login";
    String HOMEPAGE = "homepage";
    String REGISTER = "register";
    String MANAGE_ACCOUNT_PAGE = "manage_account";
    String PASSWORD = "password";
    String PERSONAL_DETAIL = "personal_detail";
    String APP_CONTACT = "app_contact";
    String SEARCH_APP_CONTACT_PAGE = "search_app_contact";
    String SETTINGS_PAGE = "settings";
    String APP_CONTACT_DETAIL = "app_contact_detail";
    String RECOMMEND = "recommend";
    String PHONE_CONTACT_PAGE = "phone_contact";
    String AUDIO_MEETING = "audio_meeting";
    String VIDEO_MEETING = "video_meeting";
    String MEETING_DETAIL = "meeting_detail";
    String MEETING_PARTICIPAN = "meeting_participan";
    String SET_HEAD_IMAGE = "set_head_image";

}
