/*
 * Holds the Bundle keys that OrbitService writes into a queued Message and reads back when it runs
 * the request, together with time spans in milliseconds. Because the service implements this
 * interface, it uses the names unqualified.
 */
package cn.sytarex.service.c;

public interface OrbitKeys {
    public static final String TITLE_KEY = "title";
    public static final String CATEGORY_KEY = "category";
    public static final String DESCRIPTION_KEY = "description";
    public static final String START_TIME_KEY = "start_time";
    public static final String DURATION_KEY = "duration";
    public static final String PASSWORD_KEY = "password";
    public static final String TYPE_KEY = "type";
    /**
     * Has a different value from PARTICIPANT_IDS_KEY, which is the key OrbitService both writes
     * and reads participant ids under.
     */
    public static final String PARTICIPANT_ID_LIST_KEY = "paritcipant_ids";
    public static final String UNREGISTERED_USERS_KEY = "unregistered_users";
    public static final String SPEAKER_KEY = "speaker";
    public static final String IS_LOOKBACK_KEY = "is_lookback";
    public static final String IMAGE_NAME_KEY = "image_name";
    public static final long MILLIS_PER_SECOND = 1000L;
    public static final long MILLIS_PER_MINUTE = 60000L;
    public static final long MILLIS_PER_HOUR = 3600000L;
    /**
     * 24 × 3,600,000 = 86,400,000; OrbitService treats a token that expires within this span as
     * due for a refresh.
     */
    public static final long MILLIS_PER_DAY = 86400000L;
    public static final String PARTICIPANT_IDS_KEY = "participant_ids";
    /**
     * Same value as UNREGISTERED_USERS_KEY, so either name reads the same Bundle entry.
     */
    public static final String UNREGISTERED_USER_LIST_KEY = "unregistered_users";


    public static final String INTERVIEW_IDS_KEY = "interview_ids";
    public static final String ROOM_ID_KEY = "room_id";
    public static final String APP_ID_KEY = "appid";

    public static final String TARGET_ID_KEY = "target_id";
    public static final String INTERVIEW_ID_KEY = "interview_id";

    public static final String ROOM_TYPE_KEY = "room_type";
    public static final String ROOM_CATEGORY_KEY = "room_category";
    public static final String CATEGORY_PARAM_KEY = "category";
    public static final String TYPE_PARAM_KEY = "type";

    public static final String TEMPORARY_KEY = "temporary";
    public static final String TOKEN_KEY = "token";
    public static final String PEER_KEY = "peer";

    /**
     * Fields declared in an interface are implicitly public, static and final, so these carry the
     * same modifiers as the ones written out above.
     */
    String SIMPLE_VIDEO_KEY = "simple_video";
    String CALL_KEY = "call";

    static final String FEMALE_VALUE = "female";


    public static final String ROOM_NAME_KEY = "room_name";

    String MULTI_VIDEO_KEY = "multi_video";
    String ACCOUNT_KEY = "account";

    /**
     * OrbitService stores the target of a register-code request under this key.
     */
    public static final String EXTRA_NUMBER_KEY = "EXTRA_NUMBER";


    public String ACCESS_TOKEN_KEY = "access_token";
    public String PEER_IDS_KEY = "peer_ids";
    public String PEER_TAG_KEY = "peer_tag";
    public String PAYLOAD_KEY = "payload";

}
