/*
 * Turns an intent built by the static helpers below into either a room entry or a mini-game start.
 * onCreate reads the intent type: the amusement type goes to startMiniGame with the game type and
 * room id, and any other type needs an EnterRoomPayload or the screen closes at once. The payload
 * object is changed in place, filled first from GlobalUserState and then from the server/get
 * reply, before it is handed to the socket engine. A missing or addressless server reply goes
 * through fail, which logs, toasts when there is a message, and finishes.
 */
package cybemex.project.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.datasource.GlobalUserState;
import com.garteria.Logger;
import com.garteria.MainThreadUtils;
import com.garteria.ToastUtils;

import cybemex.project.MainApplication;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.common.model.ServerGet;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.minigame.MiniGameActivity;
import cybemex.project.minigame.model.MiniGameLaunch;
import cybemex.project.voice.manager.VoiceRoomCommander;
import cybemex.project.voice.privateroom.PrivateRoomContext;

/**
 * The router into rooms and mini-games. It shows a loading view, asks the backend for the game
 * server (/server/get), then enters: a room through RoomSocketEngineManager.enterRoom (which opens
 * WereWolfGameActivity, VoiceRoomActivity or PrivateRoomActivity after the server's enter reply),
 * a mini-game through MiniGameActivity.start; a private room still open is reopened through
 * RoomSocketEngineManager.reenterRoom. It finishes once the screen is open or entering failed.
 * Server replies are handled on the main thread.
 */
public class LaunchActivity extends Activity {

    private static final String TAG = "LaunchActivity";

    /**
     * A context that is not an Activity (the application, a service) has no task to start into, so
     * FLAG_ACTIVITY_NEW_TASK is added, as Android requires for startActivity from outside an
     * Activity.
     */
    public static void launch(Context context, String intentType, EnterRoomPayload payload) {
        Intent intent = new Intent(context, LaunchActivity.class);
        IntentDataHelper.setIntentType(intent, intentType);
        IntentDataHelper.setEnterRoomPayload(intent, payload);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The room type becomes the payload's game type and the password is empty.
     */
    public static void launch(Context context, String intentType, String roomId, String roomType) {
        launch(context, intentType, EnterRoomPayload.CreateSimplePayload(roomId, roomType, ""));
    }

    /**
     * The argument order differs from the payload factory's: roomId, gameType and password are
     * passed on in that order.
     */
    public static void enterRoom(Activity activity, String intentType, String password, String gameType, String roomId) {
        launch(activity, intentType, EnterRoomPayload.CreateSimplePayload(roomId, gameType, password));
    }

    public static void enterRoomWithPayload(Activity activity, String intentType, EnterRoomPayload payload) {
        launch(activity, intentType, payload);
    }

    public static void startMiniGame(Activity activity, String type) {
        startMiniGameWithRoomId(activity, type, "");
    }

    /**
     * Mini-game intents carry no payload; type and room id go into separate extras, and the
     * amusement intent type is what routes onCreate to startMiniGame.
     */
    public static void startMiniGameWithRoomId(Context context, String type, String roomId) {
        Intent intent = new Intent(context, LaunchActivity.class);
        IntentDataHelper.setIntentType(intent, IntentDataHelper.TYPE_EVENT_AMUSEMENT_ACTIVITY);
        IntentDataHelper.setGameType(intent, type);
        IntentDataHelper.setRoomId(intent, roomId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare ProgressBar is the whole layout, shown only while server/get is pending.
        setContentView(new ProgressBar(this));
        Intent intent = getIntent();
        String intentType = IntentDataHelper.getIntentType(intent);
        Logger.debug(TAG, "onCreate: " + intentType);
        if (TextUtils.equals(intentType, IntentDataHelper.TYPE_EVENT_AMUSEMENT_ACTIVITY)) {
            startMiniGame(IntentDataHelper.getGameType(intent), IntentDataHelper.getRoomID(intent));
        } else {
            EnterRoomPayload payload = IntentDataHelper.getEnterRoomPayload(intent);
            // Without a payload there is nothing to enter.
            if (payload == null) {
                finish();
            } else {
                enterRoom(payload);
            }
        }
    }

    /**
     * User fields the caller left empty come from GlobalUserState. A private room that is still
     * open (minimized) is entered again as it is when it is the one asked for (or none is named);
     * entering another room leaves it first.
     */
    private void enterRoom(EnterRoomPayload payload) {
        PrivateRoomContext open = VoiceRoomCommander.ContextManager.INSTANCE.GetPrivateRoomContext();
        // Example: with private room "r1" still open, a "privacy" request for room "" or "r1"
        // reenters it; one for "r2", or any other game type, falls through to the destroy call
        // below and a fresh server/get.
        if (open != null && TextUtils.equals(payload.gameType, "privacy")
                && (TextUtils.isEmpty(payload.roomId) || TextUtils.equals(payload.roomId, open.getRoomId()))) {
            MainApplication.getInstance().getSocketEngine().reenterRoom(this, false, e -> ToastUtils.showShort(e.getMessage()));
            finish();
            return;
        }
        VoiceRoomCommander.ContextManager.INSTANCE.DestroyPrivateRoomContext(null);
        GlobalUserState user = GlobalUserState.getGlobalState();
        if (TextUtils.isEmpty(payload.userId)) {
            payload.userId = user.getUserId();
        }
        if (TextUtils.isEmpty(payload.token)) {
            payload.token = user.getToken();
        }
        // An empty user name alone triggers copying the whole profile, so a caller that sets a
        // name keeps its own sex, avatar and exp even if they are empty.
        if (TextUtils.isEmpty(payload.userName)) {
            payload.userName = user.getUserName();
            payload.userSex = user.getUserSex();
            payload.avatar = user.getUserIcon();
            payload.exp = user.getUserExp();
        }
        // The location always comes from GlobalUserState; the payload has no field for it.
        ApiManager.getServer(payload.gameType, payload.roomId, payload.userId, user.getUserLocation(), (server, e) -> MainThreadUtils.post(() -> {
            // A reply with no server address counts as failure even when e is null.
            if (server == null || TextUtils.isEmpty(server.server)) {
                fail(e);
                return;
            }
            payload.socketUrl = server.server;
            // Server values replace the caller's only when non-empty; e.g. a request with room id
            // "" takes the room id the server assigns.
            if (!TextUtils.isEmpty(server.type)) {
                payload.gameType = server.type;
            }
            if (!TextUtils.isEmpty(server.room_id)) {
                payload.roomId = server.room_id;
            }
            if (server.extra != null) {
                payload.inviter = server.extra.inviter;
                payload.invitee = server.extra.invitee;
            }
            MainApplication.getInstance().getSocketEngine().enterRoom(this, payload,
                    args -> finish(),
                    args -> {
                        if (args != null && args.length > 0 && args[0] != null) {
                            ToastUtils.showShort(String.valueOf(args[0]));
                        }
                        finish();
                    });
        }));
    }

    private void startMiniGame(String type, String roomId) {
        GlobalUserState user = GlobalUserState.getGlobalState();
        ApiManager.getServer(type, roomId, user.getUserId(), user.getUserLocation(), (server, e) -> MainThreadUtils.post(() -> {
            if (server == null || TextUtils.isEmpty(server.server)) {
                fail(e);
                return;
            }
            MiniGameLaunch launch = new MiniGameLaunch();
            // Type and room id fall back to what was asked for when the reply leaves them empty.
            launch.type = TextUtils.isEmpty(server.type) ? type : server.type;
            launch.room_id = TextUtils.isEmpty(server.room_id) ? roomId : server.room_id;
            launch.password = server.password;
            launch.server = server.server;
            launch.extra_data = server.extraData;
            launch.user_images = server.user_images;
            ServerGet.ServerGetMiniGame game = server.mini_game;
            // Without a mini_game block the game fields keep MiniGameLaunch's defaults.
            if (game != null) {
                launch.game_download_url = game.download;
                launch.game_url = game.url;
                launch.game_icon = game.icon;
                launch.game_name = game.name;
                launch.landscape = game.landscape;
                launch.tips = game.tips;
            }
            MiniGameActivity.start(this, launch);
            finish();
        }));
    }

    /**
     * e may be null; it is then logged as "null" and no toast is shown.
     */
    private void fail(Exception e) {
        Logger.warn(TAG, "server/get failed: " + e);
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
        finish();
    }
}
