/*
 * Holds the string keys for mini-game events as shared constants, plus one JSON literal, so
 * senders and receivers compare against identical values. Most keys are lowercase snake_case.
 * Several come in pairs, where a constant with a _server suffix sits beside a plain one: ready and
 * ready_server, replay and replay_server, notify and notify_server, play_mini_game and
 * play_mini_game_server.
 */
package cybemex.project.minigame;

public class MiniGameEvents {

    public static final String orbitCloseSpeaker = "orbit_close_speaker";
    public static final String orbitOpenSpeaker = "orbit_open_speaker";
    public static final String orbitOpenRecord = "orbit_open_record";
    public static final String orbitCloseRecord = "orbit_close_record";
    public static final String inviteBeRefused = "invite_be_refused";//邀请被拒绝通知
    public static final String cancelInvite = "cancel_invite";//取消邀请
    public static final String userReturnServer = "user_return_server";//用户退回通知
    public static final String nativeDestroy = "native_destroy";//游戏通知native 去destroy  game
    public static final String forceLeaveServer = "force_leave_server";

    /**
     * The four step keys hold the short values go1 through go4, which differ from their field
     * names, so match on the value when reading raw strings.
     */
    public static final String goStep1 = "go1";
    public static final String goStep2 = "go2";
    public static final String goStep3 = "go3";
    public static final String goStep4 = "go4";
    public static final String notify = "notify";
    public static final String notifyServer = "notify_server";//server 发送notify
    public static final String require = "require";
    public static final String requireAdd = "require_add";
    public static final String requireSended = "require_sended";
    public static final String friendRequireServer = "friend_require_server";
    /**
     * The field name says request, but the value is friend_require, like the require family above;
     * any comparison sees the value, not the field name.
     */
    public static final String friendRequest = "friend_require";//好友申请
    public static final String addFriendSuccess = "add_friend_success";

    public static final String joinServer = "join_server";
    public static final String leaveServer = "leave_server";
    public static final String ready = "ready";
    public static final String move = "move";
    public static final String replay = "replay";
    public static final String changeGame = "change_game";
    public static final String changeOppo = "change_oppo";

    public static final String replayServer = "replay_server";
    public static final String readyServer = "ready_server";
    public static final String startGameServer = "start_game_server";
    public static final String gameCloseServer = "game_close_server";
    public static final String gameOverServer = "game_over_server";

    public static final String enterInit = "enter_init";
    public static final String invite = "invite";
    public static final String playMiniGame = "play_mini_game";
    public static final String playMiniGameServer = "play_mini_game_server";
    public static final String domInit = "dom_init";
    public static final String domShow = "dom_show";

    public static final String orbitConnect = "orbit_connect";
    public static final String orbitDisconnect = "orbit_disconnect";
    /**
     * Not an event key: a JSON empty-object literal kept with the keys, for places that need a
     * payload string when there is nothing to send.
     */
    public static final String emptyObject = "{}";
    public static final String serverConnect = "server_connect";
    public static final String serverDisconnect = "server_disconnect";
    public static final String orbitExited = "orbit_exited";
    public static final String orbitExit = "orbit_exit";
    public static final String orbitEnter = "orbit_enter";

}
