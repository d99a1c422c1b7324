/*
 * Reads and writes named extras on an Android Intent so that one screen can hand values to the
 * next. Each setter puts a value under a private key constant, and the matching getter reads it
 * back with the same key. The class holds no state of its own: all data lives in the Intent passed
 * in, so setters run on the Intent before it is sent and getters run on the received Intent.
 * Getters for primitives fall back to a fixed default when the key is missing, while getters for
 * objects return null.
 */
package cybemex.project.common.utils;

import android.content.Intent;

import java.util.ArrayList;

import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

public class IntentDataHelper {

    /**
     * All keys below share one extras namespace in the Intent, so each string must differ from the
     * others. A second putExtra under the same key replaces the first value, whatever its type.
     */
    private static final String ENTER_ROOM_PAYLOAD = "ENTER_ROOM_PAYLOAD";          // 进入房间基本数据
    private static final String ENTER_ROOM_RESULT = "ENTER_ROOM_RESULT";          // 进入房间回调
    private static final String USER_SEX = "USER_SEX";                               // 自己的性别
    private static final String USER_AVATER = "USER_AVATER";                         // 自己的头像
    private static final String USER_NAME = "USER_NAME";                             // 自己的用户名
    private static final String USER_EXP = "USER_EXP";                             // 自己的经验
    private static final String USER_ID = "USER_ID";                                 // 自己的ID
    private static final String USER_TOKEN = "USER_TOKEN";                         // 自己的Token
    private static final String GAME_TYPE = "GAME_TYPE";                           // 游戏类型
    /**
     * This key and several below are lowercase strings. Readers must use the exact same string,
     * because extras keys match case-sensitively.
     */
    private static final String MEDIA_TYPE = "media_type";                         // 效果控制
    private static final String MEDIA_DUR_TIME = "MEDIA_DUR_TIME";                         // 音频播放时间
    private static final String UPGRADE_TYPE = "upgrade_type";                         // 更新的类型
    private static final String INITIATIVE_CHECK = "initiative_check";                         // 主动检查
    private static final String PASSWORD = "password";                             // 房间密码
    private static final String CHAT_LEFT_USER = "CHAT_LEFT_USER";                // 左用户
    private static final String CHAT_RIGHT_USER = "CHAT_RIGHT_USER";              // 右用户
    private static final String IS_COMEIN_BY_SW = "is_commein_by_sw";
    private static final String IS_PLAYING = "IS_PLAYING";             //  正在游戏
    private static final String VOICE_ROOM_TITLE = "voice_room_title";             //  房间标题
    private static final String VOICE_FORCE_UP_SEAT = "voice_force_up_seat";       //  强制上座位
    private static final String VOICE_CHAIR_POSITION = "voice_new_chair_position"; //  位置
    private static final String VOICE_ONLINE_USERS = "voice_online_users";         //  在线人员
    private static final String IMAGE_CUR_POSITION = "IMAGE_CUR_POSITION";         //  大图操作
    private static final String IMAGE_LIST = "IMAGE_LIST";                         //  大图操作

    private static final String DOWNLOAD_APK_URL = "download_apk_url";              // 下载的链接
    private static final String DOWNLOAD_TOKEN = "download_token";                 // downloadToken
    private static final String FROM_LEADER_BOARD = "FROM_LEADER_BOARD";         //是否来自排行榜
    private static final String PRODUCE_ID = "product_id";
    private static final String ROOM_ID = "ROOM_ID";

    /**
     * A null intent throws NullPointerException here, as it does in every accessor of this class.
     * A null url is stored and read back as null.
     */
    public static void setUrlIntent(Intent intent, String url) {
        intent.putExtra(URL_INTENT, url);
    }

    public static String getUrlIntent(Intent intent) {
        return intent.getStringExtra(URL_INTENT);
    }

    /**
     * This is declared after its use above. That is legal because it is a compile-time constant,
     * so field order has no effect on its value.
     */
    private static final String URL_INTENT = "URL_INTENT";          // 地址

    public static void setVoiceRoomTitle(Intent intent, String roomTitle) {
        intent.putExtra(VOICE_ROOM_TITLE, roomTitle);
    }

    public static String getVoiceRoomTitle(Intent intent) {
        return intent.getStringExtra(VOICE_ROOM_TITLE);
    }

    public static void setVoiceForceUpSeat(Intent intent, boolean force) {
        intent.putExtra(VOICE_FORCE_UP_SEAT, force);
    }

    public static boolean getVoiceForceUpSeat(Intent intent) {
        // A missing key yields false, so a receiver cannot tell an unset flag from an explicit
        // false.
        return intent.getBooleanExtra(VOICE_FORCE_UP_SEAT, false);
    }

    public static void setVoiceChairPosition(Intent intent, int position) {
        intent.putExtra(VOICE_CHAIR_POSITION, position);
    }

    public static int getVoiceChairPosition(Intent intent) {
        // The default of -1 differs from every non-negative position. For example, an Intent
        // without this extra returns -1, and after setVoiceChairPosition(intent, 3) it returns 3.
        return intent.getIntExtra(VOICE_CHAIR_POSITION, -1);
    }


    public static void setProductId(Intent intent, String productId) {
        intent.putExtra(PRODUCE_ID, productId);
    }

    public static String getProductId(Intent intent) {
        return intent.getStringExtra(PRODUCE_ID);
    }

    public static void setImageCurPosition(Intent intent, int curPosition) {
        intent.putExtra(IMAGE_CUR_POSITION, curPosition);
    }

    public static int getImageCurPosition(Intent intent) {
        // This defaults to 0, the first image, when no position was set. The value is not checked
        // against the size of the list returned by getImageList.
        return intent.getIntExtra(IMAGE_CUR_POSITION, 0);
    }

    public static void setImageList(Intent intent, ArrayList<String> imageList) {
        // The list is stored as a string ArrayList, so it must be read with
        // getStringArrayListExtra, as getImageList does. getImageList returns null when nothing
        // was stored.
        intent.putStringArrayListExtra(IMAGE_LIST, imageList);
    }

    public static ArrayList<String> getImageList(Intent intent) {
        return intent.getStringArrayListExtra(IMAGE_LIST);
    }

    /**
     * Unlike the other keys, this one is public, so callers can also read or write this extra
     * directly.
     */
    public static final String INTENT_TYPE = "INTENT_TYPE";

    public static void setIntentType(Intent intent, String intentType) {
        intent.putExtra(INTENT_TYPE, intentType);
    }

    public static String getIntentType(Intent intent) {
        return intent.getStringExtra(INTENT_TYPE);
    }


    /**
     * These are public tag values. No method in this class reads or writes them, so any comparison
     * with the result of getIntentType happens in callers.
     */
    public static final String TYPE_ENTER_ROOM_FROM_RN = "TYPE_ENTER_ROOM_FROM_RN";
    public static final String TYPE_NOTIFACTION_FROM_SYTAREX = "TYPE_NOTIFACTION_FROM_SYTAREX";


    public static void setEnterRoomPayload(Intent intent, EnterRoomPayload payload) {
        // This putExtra overload compiles only because EnterRoomPayload is Parcelable. The
        // receiver must read it with getParcelableExtra under the same key, as getEnterRoomPayload
        // does.
        intent.putExtra(ENTER_ROOM_PAYLOAD, payload);
    }

    public static EnterRoomPayload getEnterRoomPayload(Intent intent) {
        // This returns null when the key is absent. The generic result is cast at assignment, so a
        // different Parcelable stored under this key fails with ClassCastException.
        return intent.getParcelableExtra(ENTER_ROOM_PAYLOAD);
    }


    /**
     * 设置用户性别
     *
     * @param intent
     * @param sex
     */
    public static void setUserSex(Intent intent, int sex) {
        intent.putExtra(USER_SEX, sex);
    }

    /**
     * 获取用户性别 默认为2
     *
     * @param intent
     * @return
     */
    public static int getUserSex(Intent intent) {
        // The default of 2 is returned only when no int is stored under USER_SEX. For example,
        // after setUserSex(intent, 0), getUserSex returns 0, not 2.
        return intent.getIntExtra(USER_SEX, 2);
    }


    /**
     * 房间密码
     *
     * @param intent
     * @param password
     */
    public static void setRoomPassword(Intent intent, String password) {
        intent.putExtra(PASSWORD, password);
    }

    /**
     * 房间密码
     *
     * @param intent
     * @return
     */
    public static String getRoomPassword(Intent intent) {
        return intent.getStringExtra(PASSWORD);
    }

    /**
     * 游戏类型
     * @param intent
     * @param gameType
     */

    public static void setGameType(Intent intent,String gameType){
        intent.putExtra(GAME_TYPE, gameType);
    }
    public static String getGameType(Intent intent){
        return intent.getStringExtra(GAME_TYPE);
    }



    /**
     *  自己的头像
     * @param intent
     * @param avater
     */
    public static void setUserAvater(Intent intent, String avater) {
        intent.putExtra(USER_AVATER, avater);
    }

    /**
     * 获取自己的头像
     *
     * @param intent
     * @return
     */
    public static String getUserAvater(Intent intent) {
        return intent.getStringExtra(USER_AVATER);
    }

    /**
     *
     * 自己的Token
     * @param intent
     * @return
     */

    public static String getUserToken(Intent intent){
        return intent.getStringExtra(USER_TOKEN);
    }

    public static void setUserToken(Intent intent,String token){
        intent.putExtra(USER_TOKEN, token);
    }



    public static void setEnterRoomResult(Intent intent,EnterRoomResult enterRoomResult){
        // Unlike the payload, the result goes through the Serializable path, which the explicit
        // cast in getEnterRoomResult depends on.
        intent.putExtra(ENTER_ROOM_RESULT, enterRoomResult);
    }

    public static EnterRoomResult getEnterRoomResult(Intent intent){
        // getSerializableExtra returns a Serializable, so the cast throws ClassCastException if
        // another serializable type sits under this key. A missing key gives null, which casts
        // without error.
        return (EnterRoomResult)intent.getSerializableExtra(ENTER_ROOM_RESULT);

    }

    public static void setUserId(Intent intent,String userID){
        intent.putExtra(USER_ID,userID);
    }
 // 用户经验

    public static int getUserExp(Intent intent){
        // 0 is both the default for a missing extra and a valid experience value, so callers
        // cannot tell the two apart.
        return intent.getIntExtra(USER_EXP,0);

    }
    public static void setUserExp(Intent intent,int userExp){
        intent.putExtra(USER_EXP,userExp);

    }
    public static String getUserID(Intent intent){
        // This reads the key written by setUserId. Both methods use USER_ID even though their
        // names differ in case.
        return intent.getStringExtra(USER_ID);
    }

    public static void setUserName(Intent intent,String userName){
        intent.putExtra(USER_NAME,userName);
    }

    public static String getUserName(Intent intent){
        return intent.getStringExtra(USER_NAME);
    }

    /**
     *
     * 效果设置
     *
     * @param intent
     * @param type
     */

    public static void setMediaType(Intent intent,String type){
        intent.putExtra(MEDIA_TYPE,type);
    }

    public static String getMediaType(Intent intent){
        return intent.getStringExtra(MEDIA_TYPE);
    }


    /**
     * 时间设置；
     * @param intent
     * @param time
     */

    public static void setMediaDurTime(Intent intent, int time) {
        intent.putExtra(MEDIA_DUR_TIME, time);
    }

    public static int getMediaDurTime(Intent intent) {
        // This returns 0 when no duration was set. The unit is whatever the caller passed to
        // setMediaDurTime.
        return intent.getIntExtra(MEDIA_DUR_TIME, 0);
    }

    /**
     * 设置更新类型
     * @param intent
     * @param type
     */

    public static void setUpgradeType(Intent intent,String type){
        intent.putExtra(UPGRADE_TYPE,type);
    }
    public static String getUpgradeType(Intent intent){
        return intent.getStringExtra(UPGRADE_TYPE);
    }


    /**
     *
     * 主动点击获取
     * @param intent
     * @param check
     */
    public static void setCheckType(Intent intent,boolean check){
        intent.putExtra(INITIATIVE_CHECK,check);
    }

    public static boolean getCheckType(Intent intent){
        // This is false unless setCheckType stored true under this key.
        return intent.getBooleanExtra(INITIATIVE_CHECK,false);
    }

    /**
     * 设置下载的链接
     * @param intent
     * @param url
     */
    public static void setDownloadApkUrl(Intent intent,String url){
        intent.putExtra(DOWNLOAD_APK_URL,url);
    }

    public static String getDownloadApkUrl(Intent intent){
        return intent.getStringExtra(DOWNLOAD_APK_URL);
    }

    /**
     * 聊天室 传参
     * @param intent
     */

    public static UserData getChatLeftUserData(Intent intent) {
        // The left and right users use separate keys, so both can travel in one Intent. Each
        // getter returns null for its side when that side was not set.
        return intent.getParcelableExtra(CHAT_LEFT_USER);
    }

    public static void setChatLeftUser(Intent intent,UserData userData){
        intent.putExtra(CHAT_LEFT_USER,userData);
    }

    public static void setChatRightUser(Intent intent, UserData userData) {
        intent.putExtra(CHAT_RIGHT_USER, userData);
    }

    public static UserData getChatRightUserData(Intent intent) {
        return intent.getParcelableExtra(CHAT_RIGHT_USER);
    }

    public static void setIsPlaying(Intent intent,boolean isPlaying){
        intent.putExtra(IS_PLAYING,isPlaying);
    }

    public static boolean getIsPlaying(Intent intent){
        // An Intent that never had setIsPlaying called on it reads as not playing.
        return intent.getBooleanExtra(IS_PLAYING,false);
    }


    /**
     *  设置是否来自排行榜
     * @param intent
     * @param isFromLeaderBoard
     */
    public static void setIsFromLeaderBoard(Intent intent,boolean isFromLeaderBoard){
        intent.putExtra(FROM_LEADER_BOARD,isFromLeaderBoard);
    }

    public static boolean getIsFromLeaderBoard(Intent intent){
        return  intent.getBooleanExtra(FROM_LEADER_BOARD,false);
    }

    public static void setRoomId(Intent intent,String roomId){
        intent.putExtra(ROOM_ID,roomId);
    }

    public static String getRoomID(Intent intent){
        // This pairs with setRoomId and returns null when no room id was passed.
        return intent.getStringExtra(ROOM_ID);
    }

    /**
     * 切换登录
     * @param intent
     * @param isComeInBySw
     */
    public static void setIsCommeInBySw(Intent intent,boolean isComeInBySw){
        intent.putExtra(IS_COMEIN_BY_SW,isComeInBySw);
    }

    public static boolean getIsCommeInBySw(Intent intent){
        // This is false when the extra is missing, the same as an explicit false.
        return  intent.getBooleanExtra(IS_COMEIN_BY_SW,false);
    }

    /**
     * These are further public tag values, like those near setIntentType. This class never reads
     * them itself.
     */
    public static final String TYPE_EVENT_ROOM_FROM_CHAT = "TYPE_EVENT_ROOM_FROM_CHAT";
    public static final String TYPE_EVENT_AMUSEMENT_ACTIVITY = "TYPE_EVENT_AMUSEMENT_ACTIVITY";
}
