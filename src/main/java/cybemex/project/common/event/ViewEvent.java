package cybemex.project.common.event;

import cybemex.project.voice.privateroom.model.PrivateRoomMemberData;

/**
 * Events the views of a room send each other through RxHelper/RxToolKit.
 */
public class ViewEvent {

    /** The speak button was pressed (0) or released (1). */
    public static class SpeakViewEvent {
        private final int motionEvent;

        public SpeakViewEvent(int motionEvent) {
            this.motionEvent = motionEvent;
        }

        public int getMotionEvent() {
            return motionEvent;
        }
    }

    /** The gift button of the speak bar is asked to show or to go away. */
    public static class GiftButtonViewEvent {

        public static class RequestShow {
        }

        public static class RequestDismiss {
        }
    }

    public static class HideKeyBoardEvent {
    }

    /** The speaking time is about to run out. */
    public static class SpeechDangerTimeEvent {
    }

    public static class SpeechNoDangerTimeEvent {
    }

    /** The user asked to be friends with another user of the room. */
    public static class RequestAddFriendEvent {
        private final String toUserId;

        public RequestAddFriendEvent(String toUserId) {
            this.toUserId = toUserId;
        }

        public String getToUserId() {
            return toUserId;
        }
    }

    /** Another user asked to be friends; fromType tells where the request came from. */
    public static class ReceiveAddFriendEvent {
        private final String fromUserID;
        private final String fromUserName;
        private final String fromUserIv;
        private String fromType;
        private PrivateRoomMemberData privateRoomMemberData;

        public ReceiveAddFriendEvent(String fromUserID, String fromUserName, String fromUserIv) {
            this.fromUserID = fromUserID;
            this.fromUserName = fromUserName;
            this.fromUserIv = fromUserIv;
        }

        public ReceiveAddFriendEvent setFromType(String fromType) {
            this.fromType = fromType;
            return this;
        }

        public String getFromUserID() {
            return fromUserID;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public String getFromUserIv() {
            return fromUserIv;
        }

        public String getFromType() {
            return fromType;
        }

        /** The requesting member, for a request sent from a private room. */
        public ReceiveAddFriendEvent setPrivateRoomMemberData(PrivateRoomMemberData privateRoomMemberData) {
            this.privateRoomMemberData = privateRoomMemberData;
            return this;
        }

        public PrivateRoomMemberData getPrivateRoomMemberData() {
            return privateRoomMemberData;
        }
    }

    /** The room's voice connection is gone; the value tells why. */
    public static class DestroyEvent {
        private final int reason;

        public DestroyEvent(int reason) {
            this.reason = reason;
        }
    }
}
