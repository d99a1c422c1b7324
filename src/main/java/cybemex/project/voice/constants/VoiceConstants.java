/*
 * Holds the voice module's shared values: string keys and event names, request/result name pairs,
 * relative server paths, and integer codes. As interface fields they are implicitly public static
 * final, and the primitive and String ones are compile-time constants that Java copies into each
 * caller, so a changed value reaches a caller only once that caller is recompiled. Many names
 * carry the same value; for example PREPARE, PREPARE_MESSAGE and PREPARE_STATE are all "prepare".
 * A check by value therefore cannot tell such names apart. In the shown code,
 * VoiceOnlineUsersActivity reads CODE_10086.
 */
package cybemex.project.voice.constants;

public interface VoiceConstants {
    int UNDERCOVER_ROOM_CODE = 20002;
    /**
     * Same value as UNDERCOVER_TYPE further down; either name matches the same string.
     */
    String UNDERCOVER_GAME = "undercover";
    String PEOPLE_ROLE = "people";
    /**
     * The uc_ prefix groups these with UC_GET_WORDS and UC_GUESS_WORD. Each of those two request
     * names has a matching _RESULT name for the reply.
     */
    String UC_START_CONFIG = "uc_start_config";
    String UC_STOP_CONFIG = "uc_stop_config";
    String UC_UPDATE_CONFIG = "uc_update_config";
    String HAS_GHOST = "has_ghost";
    String CAN_CUT_SPEAKER = "can_cut_speaker";
    String CAN_GUESS = "can_guess";
    String FIRST_ROUND = "first";
    String SECOND_ROUND = "second";
    String MORE_UNDERCOVER = "more_undercover";
    String UC_GET_WORDS = "uc_get_words";
    String UC_GET_WORDS_RESULT = "uc_get_words_result";
    String SYSTEM_SENDER = "system";
    String CUSTOM_TYPE = "custom";
    String ASSIGNED_ROLE = "assigned_role";
    /**
     * Equal to START_MESSAGE, just as SPEECH equals SPEECH_EVENT and VOTE_EVENT equals
     * VOTE_MESSAGE.
     */
    String START_GAME = "start";
    String UC_GUESS_WORD = "uc_guess_word";
    String UC_GUESS_WORD_RESULT = "uc_guess_word_result";
    String WORD_EVENT = "word";
    String VOTE_EVENT = "vote";
    String VOTE_RESULT = "vote_result";
    String PREPARE = "prepare";
    String UNPREPARE = "unprepare";
    String SPEECH = "speech";
    /**
     * A long whose value matches the digits in its name, as with EVENT_ID_100012.
     */
    long EVENT_ID_100011 = 100011;
    /**
     * Paths start with a slash and are relative to a base address. The ones ending in
     * "?friend_id=" or "?type=" expect the caller to append the value directly to the string.
     */
    String PAY_GOOGLE_PATH = "/pay/googlePay";
    String IS_NO_PLAY_PATH = "/isnoplay";
    String FRIEND_DELETE_PATH = "/friend/delete";
    String FRIEND_ACCEPT_PATH = "/friend/accept?friend_id=";
    String FRIEND_REJECT_PATH = "/friend/reject?friend_id=";
    String CONFIG_GG_PATH = "/config/gg?type=";
    /**
     * Holds the same parameter name that FRIEND_ACCEPT_PATH and FRIEND_REJECT_PATH end with, and
     * FRIEND_ID_EVENT repeats it.
     */
    String FRIEND_ID_KEY = "friend_id";
    String ALIVES = "alives";
    String ENTER_EVENT = "enter";
    String JOIN_EVENT = "join";
    String UPDATE_MASTER = "update_master";
    String PREPARE_MESSAGE = "prepare";
    String UNPREPARE_MESSAGE = "unprepare";
    String ID_KEY = "id";
    String DURATION = "duration";
    String START_MESSAGE = "start";
    String PREPARE_TIME = "prepare_time";
    /**
     * Equal to DEATH_MESSAGE; DEATH_INFO and NO_DEATH are distinct values.
     */
    String DEATH_EVENT = "death";
    String PREPARE_STATE = "prepare";
    String UNPREPARE_STATE = "unprepare";
    String NAME_KEY = "name";
    String AVATAR_KEY = "avatar";
    String SPEECH_DIRECTION = "speech_direction";
    String DIRECTION = "direction";
    String LEFT = "left";
    String RIGHT = "right";
    String END_SPEECH = "end_speech";
    String GAME_OVER = "game_over";
    String COMMENT = "comment";
    String APPROVE = "approve";
    String DEATH_INFO = "death_info";
    String DISCONNECTED = "disconnected";
    String CONNECTED = "connected";
    String REQUEST_FREE_MODE = "request_free_mode";
    String ACCEPT_FREE_MODE = "accept_free_mode";
    String REJECT_FREE_MODE = "reject_free_mode";
    String REQUEST_MASTER = "request_master";
    String PURCHASED = "purchased";
    String PURCHASE_ROOM = "purchase_room";
    /**
     * Request names here come paired with a _RESULT name for the reply, as do HANDOVER_CREATOR,
     * APPLY_ROLE, APPEND_TIME, PROTECT and RESET_MASTER.
     */
    String PURCHASE_ROOM_RESULT = "purchase_room_result";
    String HANDOVER_CREATOR = "handover_creator";
    String HANDOVER_CREATOR_RESULT = "handover_creator_result";
    String IS_FROM_DEED = "is_from_deed";
    String VOICE_DEED_BEAN = "voice_deed_bean";
    String SHARE_HOUSE_DEEDS_KEY = "SHARE_HOUSE_DEEDS";
    String EMPTY_STRING = "";
    String FRIEND_ADD_PATH = "/friend/add";
    String USER_INFO_PATH = "/user/info";
    String UPGRADE_PATH = "/upgrade";
    String TASK_DO_PATH = "/task/do";
    String UNUSED_CARDS_PATH = "/wealth/unusedCards";
    String ACCOUNT_REPORT_PATH = "/account/report";
    long EVENT_ID_100012 = 100012;
    String LEAVE = "leave";
    String REMOVE = "remove";
    String DEAD = "dead";
    String CHAT = "chat";
    String MESSAGE = "message";
    String TAKE_AWAY_RESULT = "take_away_result";
    String MUTE_ALL = "mute_all";
    String UNMUTE_ALL = "unmute_all";
    String APPLY_ROLE = "apply_role";
    String APPLY_ROLE_RESULT = "apply_role_result";
    String NOT_ENOUGH_CARD = "not_enough_card";
    String NOT_ENOUGH_ROLES = "not_enough_roles";
    String ILLEGAL_STATE = "illegal_state";
    String FAILED = "failed";
    String NONE = "none";
    String SUCCESS = "success";
    String APPEND_TIME = "append_time";
    String APPEND_TIME_RESULT = "append_time_result";
    String LEFT_TIME = "left_time";
    String APPEND_DURATION = "append_duration";
    String ADD_FRIEND = "add_friend";
    String SKIPPED = "skiped";
    String HAND_OVER = "hand_over";
    String TYPE_KEY = "type";
    String LOCK = "lock";
    String UNLOCK = "unlock";
    String SIGNATURE = "signature";
    String SPEAK = "speak";
    String UNSPEAK = "unspeak";
    String POSITION = "position";
    String DEST_POSITION = "dest_position";
    String ROLE = "role";
    String CARD_TYPE = "card_type";
    String SPEECH_EVENT = "speech";
    /**
     * Unlike most names here, these values are upper case and match the constant names, as do the
     * EVENT_ and LEANCLOUD_ keys below.
     */
    String SELF_SPEECH = "SELF_SPEECH";
    String SELF_SPEECH_DANGER = "SELF_SPEECH_DANGER";
    String VOTE_MESSAGE = "vote";
    String SPEECH_DANGER_TIME = "SPEECH_DANGER_TIME";
    String STOP_MEDIA = "STOP_MEDIA";
    String END_SPEECH_MESSAGE = "end_speech";
    String GAME_OVER_MESSAGE = "game_over";
    String DEATH_MESSAGE = "death";
    String NO_DEATH = "no_death";
    String EQUAL = "equal";
    String PEOPLE_EVENT = "people";
    String THIRD_PARTY = "third_party";
    String VOTED = "voted";
    String ALIVE = "alive";
    String LEAVED = "leaved";
    String SYSTEM_MSG = "system_msg";
    String CONTENT = "content";
    String RESET_MASTER = "reset_master";
    /**
     * Integer codes are named only by their value; nothing shown here gives them any further
     * meaning.
     */
    int CODE_1000 = 1000;
    String SHOW_EMOTICON = "show_emoticon";
    String STATE = "state";
    String MARK = "mark";
    String URL = "url";
    String THUMBNAIL = "thumbnail";
    String SHOW_GAME_EMOTICON = "show_game_emoticon";
    String STAY_TIME = "stay_time";
    String SOUND = "sound";
    String RES = "res";
    /**
     * Same value as CODE_MINUS_ONE_2 further down.
     */
    int CODE_MINUS_ONE = -1;
    String MSG = "msg";
    int CODE_1039 = 1039;
    int CODE_1020 = 1020;
    String DICE = "dice";
    String LIGHT = "light";
    String HAND_UP = "hand_up";
    String FINGER_GUESSING = "finger_guessing";
    String POINTS = "points";
    String OCTOPUS = "octopus";
    String COINS = "coins";
    String MIC = "mic";
    String GIFTS = "gifts";
    String APPLAUSE = "applause";
    String CHILD_TYPE = "child_type";
    String PLAY_APPLAUSE = "play_applause";
    String BLOCK_USER_LIST = "block_user_list";
    String KICK_OUT = "kick_out";
    String TO = "to";
    String FROM = "from";
    String PING = "ping";
    String MSG_ID = "msg_id";
    String CHANGE_PASSWORD = "change_password";
    String PASSWORD = "password";
    String RESTORE_ROOM = "restore_room";
    String TITLE = "title";
    /**
     * TYPE_KEY, TYPE_FIELD, TYPE_VALUE and TYPE_KEY2 all hold "type". TITLE, TITLE_KEY and
     * ROOM_TITLE_KEY all hold "title".
     */
    String TYPE_FIELD = "type";
    String UPDATE_TITLE = "update_title";
    String TITLE_KEY = "title";
    String FORCE_SEAT = "force_seat";
    String UP_SEAT = "up_seat";
    String DOWN_SEAT = "down_seat";
    String HANDOVER_MASTER = "handover_master";
    /**
     * CODE_EIGHT and CODE_EIGHT_B are both 8. Later, CODE_5_B and CODE_6_B repeat CODE_5 and
     * CODE_6.
     */
    int CODE_ZERO = 0;
    int CODE_EIGHT = 8;
    int CODE_EIGHT_B = 8;
    int CODE_TWELVE = 12;
    int CODE_SIXTEEN = 16;
    int CODE_NINE = 9;
    /**
     * VoiceOnlineUsersActivity compares bean.newPosition with this code. On a match it hides the
     * first sorted user and turns a row tap into an owner handover.
     */
    int CODE_10086 = 10086;
    String LIKE_ROOM = "like_room";
    int CODE_MINUS_101 = -101;
    String CHANGE_USER_STATE = "change_user_state";
    int CODE_1032 = 1032;
    String EVENT_START_BROWSABLE = "EVENT_START_BROWSABLE";
    String EVENT_CHAT = "EVENT_CHAT";
    String LEAVE_EVENT_CHAT = "LEAVE_EVENT_CHAT";
    String USER_NAME = "USER_NAME";
    String USER_ICON = "USER_ICON";
    String IS_FRIEND = "IS_FRIEND";
    String USER_SEX = "USER_SEX";
    String USER_CHAT_TYPE = "USER_CHAT_TYPE";
    String CHAT_TIME = "CHAT_TIME";
    String CHAT_MESSAGE = "CHAT_MESSAGE";
    /**
     * Equal to USER_ID_VALUE, but not to USER_ID ("USER_ID") or USER_ID_CAMEL ("userId"). These
     * keys cannot stand in for one another.
     */
    String USER_ID_KEY = "user_id";
    String ROOM_ID_KEY = "room_id";
    String ROOM_TITLE_KEY = "title";
    String FRIEND_ID_EVENT = "friend_id";
    String MESSAGE_TYPE = "MESSAGE_TYPE";
    String MESSAGE_TYPE_CHAT = "MESSAGE_TYPE_CHAT";
    int CODE_500 = 500;
    String CONVERSATION_TYPE = "conversationType";
    String USERNAME = "username";
    String ACTION_ROBOT = "action_Robot";
    int CODE_35 = 35;
    int CODE_5 = 5;
    String TYPE_VALUE = "type";
    String COUNT = "count";
    String SHARE_TO_WEIXIN_QQ = "share_to_weixin_qq";
    String SHARE_TO_WXWALL = "share_to_wxwall";
    String BLOCK = "block";
    String UNBLOCK_USER = "unblock_user";
    String USERS = "users";
    String LIMIT = "limit";
    String FREE = "free";
    String EMPTY_STRING_2 = "";
    String BACKGROUND = "background";
    String THEME = "theme";
    String COUNT_2 = "count";
    String USER_ID = "USER_ID";
    String USER_ID_VALUE = "user_id";
    String USER_ID_CAMEL = "userId";
    String UID = "uid";
    String EVENT_USER_MAIN_PAGE = "EVENT_USER_MAIN_PAGE";
    String EVENT_USER_LEAVE = "EVENT_USER_LEAVE";
    String EVENT_USER_START = "EVENT_USER_START";
    String EVENT_USER_LEAVE_FROM_WEB = "EVENT_USER_LEAVE_FROM_WEB";
    String PROTECT = "protect";
    String PROTECT_RESULT = "protect_result";
    String CHECK_UPGRADE = "check_upgrade";
    String DOWNLOAD_APK = "download_apk";
    String INITIATIVE_CHECK = "initiative_check";
    String UNACTIVE_WARNING = "unactive_warning";
    String CONTINUE = "continue";
    String ROOM_CODE = "room_code";
    String PASSWORD_2 = "password";
    String CODE = "code";
    String NONE_VALUE = "None";
    /**
     * The API base uses https and the real-time base uses wss. The paths above are joined onto
     * such a base.
     */
    String API_BASE_URL = "https://app-api.example";
    String RTM_BASE_URL = "wss://app-rtm.example";
    String UNMUTE_SEND = "unmute_send";
    String OLIVE_CHANGED = "olive_changed";
    String ORBIT = "orbit";
    String GVOICE = "gvoice";
    String GAME = "game";
    String LANGUAGE = "language";
    String JOY = "joy";
    String HIGH_LEVEL = "high_level";
    String EXPORT = "export";
    String EXPORT_PAY = "export_pay";
    String CONFIG_DATA = "config_data";
    String PERMISSION_KEY = "premission_key";
    String ADV_STATUS = "adv_status";
    String ADV_FAIL_COUNT = "adv_fail_count";
    String ADV_FAIL = "adv_fail";
    String ADV_SUCCESS = "adv_success";
    String ESCAPE = "escape";
    String AD = "ad";
    String SEX = "sex";
    String CHEAT = "cheat";
    String ABUSE = "abuse";
    String GANG_UP = "gang_up";
    String TROUBLE = "trouble";
    String SHARE_TO_WEIXIN_QQ_2 = "share_to_weixin_qq";
    /**
     * All five INVITE names hold the same string, and SHARE_TO_WEIXIN_QQ_2 repeats
     * SHARE_TO_WEIXIN_QQ.
     */
    String INVITE = "invite";
    String INVITE_2 = "invite";
    String INVITE_3 = "invite";
    String INVITE_4 = "invite";
    String INVITE_5 = "invite";
    String SHARE = "share";
    String FROM_KEY = "from";
    String TO_KEY = "to";
    String TYPE_KEY2 = "type";
    String GIFT = "gift";
    String TICKET = "ticket";
    String SEND_GIFT = "send_gift";
    String SEND_CARD = "send_card";
    String PEER_ID = "peer_id";
    String GIFT_TYPE = "gift_type";
    String CARD_TYPE_2 = "card_type";
    /**
     * Keys that hold LeanCloud node settings. NODE_CN and NODE_US are the two node values defined
     * here.
     */
    String LEANCLOUD_NODE = "LEANCLOUD_NODE";
    String LEANCLOUD_NODE_CONFIG = "LEANCLOUD_NODE_CONFIG";
    String NODE_CN = "cn";
    String NODE_US = "us";
    String HOST = "host";
    String LEANCLOUD_NODE_RN = "LEANCLOUD_NODE_RN";
    String LEANCLOUD_NODE_RN_CONFIG = "LEANCLOUD_NODE_RN_CONFIG";
    String LEANCLOUD_SERVER_API = "LEANCLOUD_SERVER_API";
    String LEANCLOUD_SERVER_RTM = "LEANCLOUD_SERVER_RTM";
    String DATA = "data";
    String UPDATE_CONFIG = "update_config";
    String RESET_MASTER_RESULT = "reset_master_result";
    String REQUEST_RESET_MASTER = "request_reset_master";
    String REJECT_RESET_MASTER = "reject_reset_master";
    String ALLOW = "allow";
    String CAN_SPEAK = "can_speak";
    String NEED_HAND_OVER = "need_hand_over";

    //进入房间模式
    String ENTER_MODE = "enter_mode";
    //启动命令开启游戏
    String ENTER_FROM_LAUNCH = "enter_from_launch";
    //小窗进入游戏
    String ENTER_FROM_SMALL_WINDOW = "enter_from_small_window";

    String UPDATE_BACKGROUND = "update_background";
    String URL_2 = "url";
    String BLUR_AVATAR = "blur_avatar";
    String UPDATE_ACTIVE_COUNT = "update_active_count";
    String LC = "lc";
    String CAN_SAVE = "can_save";
    String CONTINUE_LOGIN = "CONTINUE_LOGIN";
    String MEDIA_RECEIVE_GOLD = "media_receive_gold";
    String OPEN_BOX = "open_box";
    /**
     * Small integer codes whose values match their names; CODE_5 and CODE_6 above hold the same
     * values.
     */
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5_B = 5;
    int CODE_6 = 6;
    int CODE_1008 = 1008;
    int CODE_1001 = 1001;
    int CODE_6_B = 6;
    /**
     * These are digit strings, not numbers, so they can be compared directly with text values
     * without parsing.
     */
    String ZERO_TEXT = "0";
    String FIFTEEN_TEXT = "15";
    String THIRTY_TEXT = "30";
    String FIFTY_TEXT = "50";
    /**
     * Each value equals its constant's name.
     */
    String MEDIA_SEER_WOLF_VALUE = "MEDIA_SEER_WOLF";
    String MEDIA_SEER_WITCH_WOLF_VALUE = "MEDIA_SEER_WITCH_WOLF";
    String MEDIA_SEER_GUARD_WOLF_VALUE = "MEDIA_SEER_GUARD_WOLF";
    String MEDIA_SEER_GUARD_WITCH_WOLF_VALUE = "MEDIA_SEER_GUARD_WITCH_WOLF";

    String SPEECH_DIRECTION_RESULT = "speech_direction_result";

    String DIALOG = "dialog";
    String TOAST = "toast";
    String TEXT = "text";
    String RECONNECT = "reconnect";

    /**
     * More relative paths; the room image paths for add, replace and delete share the /room/
     * prefix.
     */
    String CONFIG_AUDIO_PATH = "/config/audio";
    String ROOM_BACKGROUND_PATH = "/room/background";
    String ROOM_ADD_IMAGE_PATH = "/room/addImage";
    String ROOM_REPLACE_IMAGE_PATH = "/room/replaceImage";
    String ROOM_DELETE_IMAGE_PATH = "/room/deleteImage";
    String CONFIG_ROOM_PATH = "/config/room";

    int CODE_MINUS_ONE_2 = -1;
    /**
     * CHAT_TYPE equals CHAT, and GAME_TYPE below equals GAME.
     */
    String CHAT_TYPE = "chat";
    String SING = "sing";
    String LOVE = "love";
    String FATE = "fate";
    String MERRY = "merry";
    String SEEK = "seek";

    String GAME_TYPE = "game";


    String UNDERCOVER_TYPE = "undercover";
    /**
     * Integer codes named by value, alongside CODE_20001 and UNDERCOVER_ROOM_CODE.
     */
    int CODE_10001 = 10001;
    int CODE_10002 = 10002;
    int CODE_10003 = 10003;

    int CODE_20001 = 20001;
}
