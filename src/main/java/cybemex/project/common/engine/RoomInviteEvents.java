/*
 * Shared constants for room invitation traffic: event names for joining, inviting, accepting,
 * refusing and cancelling invites, private rooms, mini-game play and server notifications, plus
 * payload keys for invite and target user ids, wait timer, room type and mini-game wait state. The
 * _server names carry the same suffix that GameSocketEngine.mapEventName appends.
 */
package cybemex.project.common.engine;

public interface RoomInviteEvents {
    String JOIN_ROOM_EVENT = "join_room";
    String INVITE_EVENT = "invite";
    String INVITED_SUCCESS_EVENT = "invited_success";
    String ACCEPT_INVITE_EVENT = "accept_invite";
    String INVITE_VALID_EVENT = "invite_is_vaild";

    String CANCEL_INVITE_EVENT = "cancel_invite";
    String REFUSE_INVITE_EVENT = "refuse_invite";
    String INVITE_BE_REFUSED_EVENT = "invite_be_refused";

    String INVITE_USER_ID_KEY = "invite_user_id";
    String PRI_ROOM_EVENT = "pri_room";
    String PRI_ROOM_SERVER_EVENT = "pri_room_server";
    String TARGET_USER_ID_KEY = "target_user_id";
    String WAIT_TIMER_KEY = "wait_timer";
    String ROOM_TYPE_KEY = "room_type";
    String PLAY_MINI_GAME_EVENT = "play_mini_game";
    String PLAY_MINI_GAME_SERVER_EVENT = "play_mini_game_server";
    String NOTIFY_SERVER_EVENT = "notify_server";
    String MINI_GAME_WAIT_STATE_KEY = "mg_wt_st";
}
