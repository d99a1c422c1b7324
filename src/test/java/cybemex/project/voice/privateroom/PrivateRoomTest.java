/*
 * Runs the app under Robolectric against a local HTTP backend, engine.io socket servers and room
 * peers to check the private voice room end to end. start() points both request URLs at the
 * backend and re-runs app creation so each test begins with user "me" and a token set, and stop()
 * closes the backend and any socket a test put in the shared field. Tests poll with until(), which
 * idles the main looper between checks so posted callbacks and socket events can run. The room
 * test walks one long scenario through a helper that sends messages from two peers and reads seats
 * from the online list; the other tests cover room settings, global-socket invites, the server-get
 * retry and join_room routing.
 */
package cybemex.project.voice.privateroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.standin.EngineIoStandIn;
import cn.sytarex.standin.GameServerStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.datasource.GlobalUserState;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cybemex.werewolfChina.R;
import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.GameSocketServer;
import cybemex.project.MainApplication;
import cybemex.project.RoomPeer;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.GlobalService;
import cybemex.project.common.activity.LaunchActivity;
import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.ExhibitionJobsTest;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.minigame.MiniGameActivity;
import cybemex.project.voice.activity.VoiceOnlineUsersActivity;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.manager.VoiceRoomCommander;

/** The private room, its settings screen and its invites over the global socket, against stand-ins. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivateRoomTest {

    BackendStandIn backend;
    /**
     * Records what clients send on sockets built over it (read back with last and received) and
     * pushes server events to them; the settings and global-socket tests each build their socket
     * over it.
     */
    GameSocketServer game = new GameSocketServer();
    /**
     * Set only by the tests that open their own socket, which is why stop() checks it for null.
     */
    EngineIoStandIn socket;
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        backend = new BackendStandIn(true);
        // the gift catalogue, fetched when GlobalService logs in
        backend.answer("/gifts/android", "{\"code\":1000,\"data\":{\"rev\":1,\"gifts\":[]}}");
        // Both URLs are saved before onCreate() runs, so the restarted app is pointed at this
        // test's backend.
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_AUDIO_URL", backend.baseUrl());
        app.onCreate();
        GlobalUserState.getGlobalState().setUserId("me");
        GlobalUserState.getGlobalState().setToken("tok-1");
    }

    @After
    public void stop() {
        backend.close();
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Polls the condition for up to 15000 ms and asserts on each round that the deadline has not
     * passed, so a condition that never holds fails with "timed out" instead of hanging. The
     * condition is checked first, so one that already holds returns at once. Each round idles the
     * main looper and then sleeps 20 ms so socket and HTTP threads can make progress.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The lobby opens a private room; two others join and sit, their chat, like, picture and
     * paper plane show; the online list lists them; the user sends a plane to one, a picture and a
     * gift; minimized, the room is entered again as it is (its theme too); left, a new one opens.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void privateRoomShowsTheOthersAndTheirPlanesShrinksAndIsEnteredAgain() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // Enters a private room from the lobby; the cast on the next line fails with
            // ClassCastException if another screen ends up on top.
            run.call("rnEnterRoom '' privacy ''");
            PrivateRoomActivity room = (PrivateRoomActivity) run.top();
            Screens.assertUsable(room.getWindow().getDecorView());
            // The context's room id is what the peers join, so their messages reach this room.
            PrivateRoomContext context = VoiceRoomCommander.ContextManager.INSTANCE.GetPrivateRoomContext();
            String id = context.getRoomId();
            // Peer b is nested inside a, so b leaves after the exchange while a stays for the
            // re-entry checks that follow.
            try (RoomPeer a = new RoomPeer(run.game.url(), null, id, "privacy", "", "u10002", "月下")) {
                ScreenSteps.waitFor(() -> Screens.shows(room, "月下"));
                try (RoomPeer b = new RoomPeer(run.game.url(), null, id, "privacy", "", "u10003", "星星")) {
                    ScreenSteps.waitFor(() -> Screens.shows(room, "星星"));
                    othersAndTheUserSendThings(run, room, a, b);
                }
                // a theme saved as the settings screen saves it
                RoomSocketEngineHelper.sendUpdateTheme("月光", "来唱歌吧", "#ff0000", "唱歌", "");
                ScreenSteps.waitFor(() -> Screens.shows(room, "来唱歌吧"));
                // Minimizing finishes the activity but keeps the room; the re-entry below shows
                // this by finding a's earlier chat line and the saved theme on a new activity.
                room.findViewById(R.id.be_small).performClick();
                assertTrue(room.isFinishing());
                run.call("rnEnterRoom '' privacy ''");
                PrivateRoomActivity again = (PrivateRoomActivity) run.top();
                // The identity check proves that a new activity was built, while the old chat line
                // proves that the room's state was kept.
                assertTrue(again != room && Screens.shows(again, "月下") && Screens.shows(again, "[2] 月下: 晚上好"));
                assertTrue(Screens.shows(again, "唱歌") && Screens.shows(again, "来唱歌吧"));

                // Backing out leaves the room, so the next entry has to build a new context, which
                // the identity check on the context confirms.
                again.findViewById(R.id.id_back).performClick();
                run.call("rnEnterRoom '' privacy ''");
                assertTrue(run.top() instanceof PrivateRoomActivity && run.top() != again);
                assertTrue(VoiceRoomCommander.ContextManager.INSTANCE.GetPrivateRoomContext() != context);
                // Leaves this last room as well, so no room context is left open.
                run.top().findViewById(R.id.id_back).performClick();
            }
        }
    }

    private static void othersAndTheUserSendThings(AppStart.Run run, Activity room, RoomPeer a, RoomPeer b) throws Exception {
        // A "to" block addressing u10001 on seat 0; a chat carrying it along with a "from" block
        // is what is expected to show as a paper plane.
        JSONObject toMe = new JSONObject().put("unseat_users", false)
                .put("users", new JSONArray().put(new JSONObject().put("id", "u10001").put("position", 0)));
        a.send("chat", new JSONObject().put("message", "晚上好"));
        b.send("like_room", new JSONObject());
        a.send("chat", new JSONObject().put("type", "image")
                .put("image", new JSONObject().put("url", "http://127.0.0.1/p.png").put("expire_time", 10000)));
        a.send("chat", new JSONObject().put("from", new JSONObject().put("id", "u10002").put("position", 1))
                .put("to", toMe).put("message", "一起玩吗"));
        // Waits for the last two messages, since the earlier chat line and the like have arrived
        // by then and are asserted afterwards.
        ScreenSteps.waitFor(() -> Screens.shows(room, "一起玩吗") && Screens.shows(room, "[2] 月下: [图片]"));
        assertTrue(Screens.shows(room, "一起玩吗") && Screens.shows(room, "[2] 月下: [图片]"));
        assertTrue(Screens.shows(room, "[2] 月下: 晚上好"));
        // The single like_room from b gives a count of exactly 1.
        assertEquals("1", ((TextView) room.findViewById(R.id.like_number)).getText().toString());

        // the online list: the user and the two others on the seats the room's lines number,
        // whatever seat count a voice room entered before left behind
        VoiceRoomConfig.setMaxChairNumber(8);
        // Seat positions show one-based: a sits at position 1 and is listed as the second seat,
        // matching the [2] prefix on its chat lines.
        assertEquals("1号 2号 3号", seatsListed(run, room, "小狼", "月下", "星星"));

        // a plane to the member ticked, and to no one else
        room.findViewById(R.id.tool_paper_plane).performClick();
        // The plane dialog is taken to be the latest dialog opened by the tool button.
        AlertDialog plane = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.assertUsable(plane.getWindow().getDecorView());
        // Ticks the list item at index 1; the assertion on the recipient below shows that this
        // item is b.
        plane.getListView().performItemClick(null, 1, 1);
        ((EditText) Screens.find(plane.getWindow().getDecorView(), v -> v instanceof EditText)).setText("都来");
        plane.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // b.last("chat") is null until b hears a chat, so the null check has to come first.
        ScreenSteps.waitFor(() -> b.last("chat") != null && b.last("chat").toString().contains("都来"));
        JSONArray to = b.last("chat").getJSONObject("payload").getJSONObject("to").getJSONArray("users");
        assertEquals("u10003", to.getJSONObject(0).getString("id"));

        // a picture picked, uploaded to the storage service and its address sent to the room
        File png = new File(room.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        room.findViewById(R.id.tool_temp_picture).performClick();
        // Answers the picker that the tool started for a result with the file's URI, the way a
        // gallery would return it.
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // The picture chat that a receives must carry the storage host and port, which shows the
        // file was uploaded there and its address relayed.
        ScreenSteps.waitFor(() -> a.last("chat").toString().contains(run.storage.hostAndPort()));
        assertTrue(a.last("chat").getJSONObject("payload").getJSONObject("image").getString("url").contains(run.storage.hostAndPort()));
        // a never heard the plane's text, so the plane went only to the member ticked.
        assertTrue(a.heard.stream().noneMatch(m -> m.toString().contains("都来")));

        // a gift from the speak bar to the member picked: sent over the room's socket, its line shown
        room.findViewById(R.id.gift_button).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sytarex_friend)).performItemClick(null, 0, 0);
        // Lets the gift screen start so that run.top() returns it.
        run.settle();
        GridView gifts = ExhibitionJobsTest.giftGrid((ExhibitionsActivity) run.top());
        // The row view is built from the adapter because a click with a null view would not stand
        // in for a real item.
        gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
        ScreenSteps.waitFor(() -> Screens.shows(room, "[1] 小狼 → [2] 月下: 玫瑰") && a.last("chat").toString().contains("\"gift\""));
        assertTrue(Screens.shows(room, "[1] 小狼 → [2] 月下: 玫瑰"));
        // The gift goes to the game server with a's user id, and the relayed chat names a's seat
        // position, 1, as its target.
        assertEquals("u10002", run.game.received("send_gift").get(0).getJSONObject("payload").getString("peer_id"));
        assertEquals(1, a.last("chat").getJSONObject("payload").getJSONObject("gift").getInt("to"));
        // Closes the gift screen so the room is on top again for the seat list that follows.
        run.top().finish();

        // a member gone down from the seats is listed in the audience
        b.send("down_seat", new JSONObject().put("position", 2));
        ScreenSteps.waitFor(() -> Screens.shows(room, "星星 离开了3号麦位"));
        // a keeps its seat while b is now shown in the audience.
        assertEquals("2号 观众", seatsListed(run, room, "月下", "星星"));
    }

    /** Opens the online list and reads the seat shown beside each name, then closes it. */
    private static String seatsListed(AppStart.Run run, Activity room, String... names) throws Exception {
        // Opening the list needs settle() before run.top() can return the new activity.
        room.findViewById(R.id.id_online_number_container).performClick();
        run.settle();
        Activity list = run.top();
        assertTrue(list instanceof VoiceOnlineUsersActivity);
        StringBuilder seats = new StringBuilder();
        for (String name : names) {
            // Finds the TextView whose text equals the name and takes its parent as the row, which
            // must also hold the position view.
            View row = (View) Screens.find(list.getWindow().getDecorView(),
                    v -> v instanceof TextView && name.contentEquals(((TextView) v).getText())).getParent();
            // Positions are trimmed and joined with spaces, and the final trim drops the trailing
            // space, so three names give three space-separated entries.
            seats.append(((TextView) row.findViewById(R.id.tv_online_user_position)).getText().toString().trim()).append(" ");
        }
        // Finishing the list lets the next call open a fresh one.
        list.finish();
        return seats.toString().trim();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsShowTheServersTagsAndSaveThePickedOneOverTheRoomSocket() throws Exception {
        socket = new EngineIoStandIn("/werewolf", game);
        // This is what the game server answers to enter: seat 0 in room p1.
        game.enterPayload = new JSONObject().put("position", 0).put("room", new JSONObject().put("room_id", "p1"));
        EnterRoomPayload enter = new EnterRoomPayload();
        enter.gameType = "privacy";
        enter.roomId = "p1";
        enter.socketUrl = socket.url();
        app.getRoomEngine().enterRoom(app, enter, null, null);
        // The room socket must have entered before the settings screen saves over it.
        until(() -> game.last("enter") != null);

        // Registered before the settings screen is built, because the screen asks for the tags
        // while it is being set up; this answer supplies two tags.
        backend.answer("/config/room", "{\"code\":1000,\"data\":{\"default_config\":{\"tags\":["
                + "{\"text\":\"唱歌\",\"color\":\"#ff0000\"},{\"text\":\"聊天\",\"color\":\"#00ff00\"}]}}}");
        PrivateRoomSettingActivity.PayLoad payload = new PrivateRoomSettingActivity.PayLoad();
        payload.setRoomId("p1");
        payload.setRoomType("privacy");
        payload.setTitle("my room");
        // The saved tag and colour match the server's second tag, which is what marks item 1
        // below.
        payload.setTag("聊天");
        payload.setColor("#00ff00");
        // A plain activity is used only to launch the settings screen, so that the intent it
        // builds can be captured.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        PrivateRoomSettingActivity.Companion.Launch(room, payload);
        Intent intent = shadowOf(room).getNextStartedActivity();
        PrivateRoomSettingActivity settings = Robolectric.buildActivity(PrivateRoomSettingActivity.class, intent).setup().get();
        GridView tags = settings.findViewById(R.id.room_tag_gridview);
        // The tags load asynchronously, so the test waits until both are in the adapter.
        until(() -> tags.getAdapter().getCount() == 2);
        assertTrue(backend.last("/config/room").uri.contains("room_id=p1"));
        // the saved tag is found among the server's and marked
        assertTrue(((PrivateRoomSettingActivity.Adapter) tags.getAdapter()).getItem(1).isSelected());
        Screens.assertUsable(settings.getWindow().getDecorView());

        // Picking item 0 replaces the saved tag, so the theme sent must carry that tag's text and
        // colour rather than the payload's.
        tags.performItemClick(null, 0, 0);
        // the title's back (its first view) saves
        ((android.view.ViewGroup) settings.findViewById(com.R.id.title_view_container)).getChildAt(0).performClick();
        until(() -> game.last("update_theme") != null);
        JSONObject theme = game.last("update_theme").getJSONObject("payload");
        assertEquals("my room", theme.getString("title"));
        assertEquals("唱歌", theme.getString("tag"));
        assertEquals("#ff0000", theme.getString("tag_color"));
        // Saving also finishes the screen.
        assertTrue(settings.isFinishing());
        // Releases the room engine so its socket does not outlive the test.
        app.getRoomEngine().releaseEngine();
    }

    @Test
    public void globalSocketInvitesReachThePrivateRoomHandlerAndInvitesGoOut() throws Exception {
        socket = new EngineIoStandIn("/connector", game);
        // The service is expected to ask for its server and connect to the returned URL, where the
        // enter then arrives.
        backend.answer("/server/get", "{\"code\":1000,\"data\":{\"server\":\"" + socket.url()
                + "\",\"type\":\"global\",\"level\":\"lobby\",\"extraData\":\"s1\"}}");
        GlobalService service = Robolectric.buildService(GlobalService.class).create().get();
        until(() -> game.last("enter") != null);

        // A refused invite from user u9, sent on the private-room channel.
        game.push("message", "pri_room_server", new JSONObject().put("type", "invite_be_refused")
                .put("target_user", new JSONObject().put("id", "u9")), 1000);
        // String.valueOf turns a missing toast into the text "null", so the check is false until
        // the toast appears.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("u9"));

        // An outgoing invite to u9 must reach the server as a pri_room event of type invite.
        GlobalSocketEngine.INSTANCE.sendPrivateRoomSytarex("u9", 10);
        until(() -> game.last("pri_room") != null);
        JSONObject invite = game.last("pri_room").getJSONObject("payload");
        assertEquals("invite", invite.getString("type"));
        assertEquals("u9", invite.getString("target_user_id"));
        // Destroying the service ends its socket before stop() closes the server.
        service.onDestroy();
    }

    @Test
    public void globalSocketIsSetUpOnTheRetryAfterAFailedServerGet() throws Exception {
        socket = new EngineIoStandIn("/connector", game);
        // A non-1000 code makes the first server get fail.
        backend.answer("/server/get", "{\"code\":1011,\"message\":\"busy\"}");
        GlobalService service = Robolectric.buildService(GlobalService.class).create().get();
        // The answer is swapped only after the first request has arrived, so only the retry
        // receives the working URL.
        until(() -> backend.last("/server/get") != null);
        backend.answer("/server/get", "{\"code\":1000,\"data\":{\"server\":\"" + socket.url() + "\",\"type\":\"global\"}}");
        // the retry waits 3s on the main clock
        long end = System.currentTimeMillis() + 15000;
        while (game.last("enter") == null) {
            assertTrue("no enter on the global socket", System.currentTimeMillis() < end);
            // Each round moves the main clock forward by 1 s, so the retry runs after about three
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Exactly two requests are expected, the failed one and the retry.
        assertEquals(2, backend.received.stream().filter(r -> r.uri.startsWith("/server/get")).count());
        service.onDestroy();
    }

    /**
     * A join_room after an accepted invite opens the private room (another one than the
     * room kept minimized), or the mini-game with its room id.
     */
    @Test
    public void joinRoomAfterAcceptedInvitesOpensThePrivateRoomAndTheMiniGame() throws Exception {
        // the user is in no game (a join_room in a game is dropped)
        GlobalUserState.getGlobalState().setGaming(false);
        socket = new EngineIoStandIn("/connector", game);
        backend.answer("/server/get", "{\"code\":1000,\"data\":{\"server\":\"" + socket.url() + "\",\"type\":\"global\"}}");
        GlobalService service = Robolectric.buildService(GlobalService.class).create().get();
        until(() -> game.last("enter") != null);
        // Room sockets go to a second server: once the global socket has entered, server get
        // answers with this one, so join_room entries land here.
        GameServerStandIn rooms = new GameServerStandIn("");
        backend.answer("/server/get", "{\"code\":1000,\"data\":{\"server\":\"" + rooms.url() + "\"}}");

        // The enter on the room server carries the invite's room id.
        assertEquals(PrivateRoomActivity.class.getName(), joinRoom("pri_room_server", "privacy", "2002"));
        assertEquals("2002", rooms.received("enter").get(0).getJSONObject("payload").getString("room_id"));
        // with that room still open (minimized), an invite to another room enters that one
        assertEquals(PrivateRoomActivity.class.getName(), joinRoom("pri_room_server", "privacy", "2004"));
        assertEquals("2004", rooms.received("enter").get(1).getJSONObject("payload").getString("room_id"));
        assertEquals("2004", VoiceRoomCommander.ContextManager.INSTANCE.GetPrivateRoomContext().getRoomId());
        // Clears the context left by the second join before the mini-game case runs.
        VoiceRoomCommander.ContextManager.INSTANCE.DestroyPrivateRoomContext(null);

        assertEquals(MiniGameActivity.class.getName(), joinRoom("play_mini_game_server", "draw", "3003"));
        // The mini-game join asks the backend for a server with its room id in the body.
        assertTrue(backend.last("/server/get").body.contains("3003"));
        service.onDestroy();
        rooms.close();
    }

    /** A join_room on the global socket (an invite accepted), routed by LaunchActivity: the screen it opens. */
    private String joinRoom(String server, String type, String roomId) throws Exception {
        // Pushed as a join_room message on the given channel, carrying the room type and id.
        game.push("message", server, new JSONObject().put("type", "join_room")
                .put("data", new JSONObject().put("type", type).put("room_id", roomId)), 1000);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the launch intent, so the next peek sees only what
        // LaunchActivity starts.
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The class name of that second started activity is the screen that the join opens.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
