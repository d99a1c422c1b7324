/*
 * Holds the string constants shared by the socket signaling client and the MsgType enum that maps
 * the action names used on the wire to constants. SocketIORTCClient reads the action field of each
 * incoming JSON object and resolves it through MsgType.getMsgType. It uses the key constants to
 * pick sub-types inside message actions and to frame outgoing data.
 */
package cn.sytarex.connector;

import android.text.TextUtils;

interface IWebSocketDefines {

    int NO_VALUE= -1;
    /**
     * Used in two places on the wire: as the first element of each outgoing frame array, and as
     * the JSON field that names an incoming action.
     */
    String ACTION_KEY="action";
    String MUTE_ALL_KEY="muteAll";
    String STATE_CHANGE_KEY="stateChange";//状态改变的key
    String CAN_START_BROADCAST_KEY="canStartBroadcast";
    String CONNECT_INFO_KEY="connectInfo";//连接信息key
    String SCREEN_SHARE_KEY="screenShare";//屏幕共享key
    String SHOW_VIDEO_MAP_KEY="showVideoMap";//显示视频画面key

    /**
     * Each constant carries its exact wire string, returned by getValue; matching is exact, so
     * JOIN_ROOM matches only the text commingRoom.
     */
    public enum MsgType {
        ROOM_INFO("roomInfo"),
        ANSWER("answers"),
        MEDIA_ANSWER("mediaAnswer"),
        MEDIA_OFFER("mediaOffer"),
        USER_LEAVE("userLeave"),
        JOIN_ROOM("commingRoom"),
        ICE_CANDIDATE("iceCandidate"),
        DIRECT_OFFERS("directOffers"),
        DIRECT_ANSWERS("directAnswers"),
        RELEASE_PEER("releasePeer"),
        MESSAGE("message"),
        CAN_ENTER_ROOM("canEnterRoom"),
        CAN_START_BROADCAST("canStartBroadcast"),
        TIP("tip");


        private String type;

        private MsgType(String value) {
            type = value;
        }

        public String getValue() {
            return type;
        }

        /**
         * Compares the given action with each constant's wire string in turn and returns the
         * match. It returns null when nothing matches, including for null input. The strings are
         * all distinct, so the order of the checks does not change the result.
         */
        public static MsgType getMsgType(String message) {
            MsgType type = null;
            if (TextUtils.equals(message, ROOM_INFO.getValue())) {
                type = ROOM_INFO;
            } else if (TextUtils.equals(message, MEDIA_ANSWER.getValue())) {
                type = MEDIA_ANSWER;
            } else if (TextUtils.equals(message, MEDIA_OFFER.getValue())) {
                type = MEDIA_OFFER;
            } else if (TextUtils.equals(message, USER_LEAVE.getValue())) {
                type = USER_LEAVE;
            } else if (TextUtils.equals(message, ANSWER.getValue())) {
                type = ANSWER;
            } else if (TextUtils.equals(message, JOIN_ROOM.getValue())) {
                type = JOIN_ROOM;
            } else if (TextUtils.equals(message, DIRECT_ANSWERS.getValue())) {
                type = DIRECT_ANSWERS;
            } else if (TextUtils.equals(message, DIRECT_OFFERS.getValue())) {
                type = DIRECT_OFFERS;
            } else if (TextUtils.equals(message, ICE_CANDIDATE.getValue())) {
                type = ICE_CANDIDATE;
            } else if (TextUtils.equals(message, RELEASE_PEER.getValue())) {
                type = RELEASE_PEER;
            } else if (TextUtils.equals(message, MESSAGE.getValue())) {
                type = MESSAGE;
            } else if (TextUtils.equals(message, CAN_START_BROADCAST.getValue())) {
                type = CAN_START_BROADCAST;
            } else if (TextUtils.equals(message, CAN_ENTER_ROOM.getValue())) {
                type = CAN_ENTER_ROOM;
            } else if (TextUtils.equals(message, TIP.getValue())) {
                type = TIP;
            }
            return type;
        }
    }
}
