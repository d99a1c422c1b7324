package cybemex.project.voice.event;

import java.util.List;

import cybemex.project.common.model.EnterRoomResult;

/**
 * Events the voice room posts on the bus (RxHelper) between its views, dialogs and screens.
 */
public class VoiceEvents {

    /** The room's members changed (join, leave, seat). */
    public static class MemberChangedEvent {
    }

    /** The share screens close with the room. */
    public static class CloseEvent {
    }

    /** The room screen came back to the front. */
    public static class ResumeEvent {
    }

    /** Any change of the room as a whole. */
    public static class RoomEvent {
    }

    /** The audio (room socket) went down or came back: mic off or on. */
    public static class MicStateEvent {
        public boolean isActive;

        public MicStateEvent(boolean isActive) {
            this.isActive = isActive;
        }
    }

    /** The master tapped an empty seat: pick a member to carry up to it. */
    public static class CarryUpSeatEvent {
        public int position;

        public CarryUpSeatEvent(int position) {
            this.position = position;
        }
    }

    /** The master picked user to be put on the seat at position. */
    public static class ForceSeatEvent {
        public int position;
        public EnterRoomResult.EnterRoomUserItem user;

        public ForceSeatEvent(int position, EnterRoomResult.EnterRoomUserItem user) {
            this.position = position;
            this.user = user;
        }
    }

    /** The current member list, for the online users screen. */
    public static class UsersEvent {
        public List<EnterRoomResult.EnterRoomUserItem> users;

        public UsersEvent(List<EnterRoomResult.EnterRoomUserItem> users) {
            this.users = users;
        }
    }
}
