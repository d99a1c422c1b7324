/*
 * Drives the mini-game flow end to end against a local engine.io socket, a game server and a file
 * server. The screen downloads the game's zip, unpacks it under the app's files directory and
 * loads its page. From there it keeps outside links in the browser, enters a room once the page
 * reports ready, and relays the page's moves to a second player. Two more tests cover the engine's
 * error paths and the game-list popup that pages the backend's games and posts a pick on the event
 * bus. Each test gets fresh sockets and signed-in user state from the `@Before` method, and its
 * sockets are closed afterwards.
 */
package cybemex.project.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sytarex.standin.EngineIoStandIn;
import cn.sytarex.standin.GameServerStandIn;

import com.R;
import com.datasource.GlobalUserState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.garteria.RxHelper;

import cybemex.thirdparty.leancloud.chatkit.event.LCIMMiniGameEvent;

import cybemex.project.AppTestRunner;
import cybemex.project.GameSocketServer;
import cybemex.project.MainApplication;
import cybemex.project.RoomPeer;
import cybemex.project.Screens;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.minigame.model.MiniGameLaunch;

/** The mini-game screen and its game socket, against a game server stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MiniGameTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * server whose settings, such as `enterCode`, don't leak between tests.
     */
    GameSocketServer game = new GameSocketServer();
    EngineIoStandIn socket;

    @Before
    public void signIn() throws Exception {
        // The socket serves the game server under the "/werewolf" path; `launch` points `server`
        // at its URL, so the engine talks to it unless a test overrides `server`.
        socket = new EngineIoStandIn("/werewolf", game);
        // The user id and token set here are what the enter payload later carries (`token`
        // "tok-1", `user.id` "me").
        GlobalUserState user = GlobalUserState.getGlobalState();
        user.setUserId("me");
        user.setUserName("Me");
        user.setToken("tok-1");
    }

    @After
    public void stop() {
        socket.close();
    }

    /**
     * Polls `done` until it is true, for at most 15 seconds. Between checks it drains the main
     * looper, so posted UI work runs, then sleeps 20 ms so background threads can make progress.
     * `done` is checked before the first idle, so a condition that already holds returns at once.
     * A timeout fails the test through `assertTrue` rather than returning.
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
     * Builds a "draw" launch aimed at this test's engine.io socket; `downloadUrl` may be null
     * where the test never loads the page.
     */
    MiniGameLaunch launch(String downloadUrl) {
        MiniGameLaunch launch = new MiniGameLaunch();
        launch.type = "draw";
        launch.server = socket.url();
        launch.game_download_url = downloadUrl;
        launch.game_name = "你画我猜";
        return launch;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenUnpacksTheGameMatchesAnOpponentAndRelaysThePage() throws Exception {
        // A one-entry zip holding index.html, built in memory; closing the stream in the try block
        // finishes the archive before its bytes are read.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html>draw</html>".getBytes(StandardCharsets.UTF_8));
        }
        MockWebServer files = new MockWebServer();
        // Exactly one response is queued, so the later request count of 1 shows the zip was
        // fetched once and no second download was made.
        files.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        files.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        GameServerStandIn server = new GameServerStandIn("");
        MiniGameLaunch launch = launch(files.url("/draw.zip").toString());
        // Overrides the engine.io URL that `launch` set, so this test's enter goes to `server`,
        // whose `received` log is checked below.
        launch.server = server.url();
        launch.extra_data = "connector-1";
        launch.user_images = new java.util.ArrayList<>(java.util.Collections.singletonList(files.url("/head.png").toString()));

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // `start` only records an intent on the caller; the activity is then built from that
        // intent, so the launch travels through the same extras the app uses.
        MiniGameActivity.start(caller, launch);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MiniGameActivity activity = Robolectric.buildActivity(MiniGameActivity.class, intent).setup().get();
        WebView page = activity.findViewById(com.R.id.id_amusement_webview);

        // the zip is fetched, unpacked under files/mini_game/draw, and the page loaded from there
        until(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("file://"));
        File index = new File(app.getFilesDir(), "mini_game/draw/index.html");
        // The loaded URL is the unpacked index path followed by "?", showing the page gets a query
        // string and comes from files/mini_game/draw.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file://" + index.getAbsolutePath() + "?"));
        assertTrue(index.exists());
        assertEquals(1, files.getRequestCount());
        files.shutdown();

        // a link to another site opens in the browser, away from the bridge; one of the game's own loads here
        String own = "file://" + new File(index.getParentFile(), "rules.html").getAbsolutePath();
        // The foreign https link should become an ACTION_VIEW intent, while the file URL inside
        // the game's directory should load in the WebView itself.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own);
        until(() -> own.equals(shadowOf(page).getLastLoadedUrl()));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/", browser.getDataString());

        // the page is ready: the screen enters the room over the game socket and waits for a match
        Object bridge = shadowOf(page).getJavascriptInterface("Game");
        // Calls the bridge method the page calls, by reflection, since the interface object's
        // class isn't visible here; `setAccessible` covers a non-public class.
        Method post = bridge.getClass().getMethod("postNativeDirectlyCommend", String.class, String.class);
        post.setAccessible(true);
        post.invoke(bridge, "dom_init", "{}");
        // Waits for both the enter message on the server and the room id "1001" reaching global
        // state, so the screen has processed the reply, not just sent the request.
        until(() -> !server.received("enter").isEmpty() && "1001".equals(GlobalUserState.getGlobalState().getCurRoomId()));
        JSONObject enter = server.received("enter").get(0).getJSONObject("payload");
        assertEquals("tok-1", enter.getString("token"));
        assertEquals("draw", enter.getString("type"));
        assertEquals("me", enter.getJSONObject("user").getString("id"));

        // while it matches, a second later a head image is placed at a random point of the screen
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        Screens.assertUsable(activity.getWindow().getDecorView());

        // a second player enters the room: matched, and the prepare view shows the game loading
        RoomPeer opponent = new RoomPeer(server.url(), "connector-2", "1001", "draw", "", "op", "Op");
        TextView loading = activity.findViewById(R.id.id_minigame_match_loading_tv);
        until(() -> loading.getText().toString().contains("你画我猜"));

        // the page's own moves reach the other player
        post.invoke(bridge, "move", "{\"x\":3}");
        until(() -> opponent.last("move_server") != null);
        assertEquals(3, opponent.last("move_server").getJSONObject("payload").getInt("x"));

        opponent.close();
        server.close();
    }

    @Test
    public void enterRefusedOrWithoutServerReachesTheCallerAsAnError() throws Exception {
        // The socket server answers enter with code 1009, which the engine turns into an error
        // whose message is "refused 1009".
        game.enterCode = 1009;
        AtomicReference<Object> outcome = new AtomicReference<>();
        cybemex.project.common.engine.MiniGameEngine engine =
                ((MainApplication) RuntimeEnvironment.getApplication()).getMiniGameEngine();
        engine.enterRoom(launch(null), (result, e) -> outcome.set(e != null ? e.getMessage() : result));
        until(() -> outcome.get() != null);
        assertEquals("refused 1009", outcome.get());
        // After a refused enter the engine drops its connection, so `getEngine()` returns to null.
        until(() -> engine.getEngine() == null);

        // no game server: refused before any socket opens
        outcome.set(null);
        MiniGameLaunch noServer = launch(null);
        // An empty server address is refused before any connection: `handshakes` stays at 1, the
        // one from the first, refused enter. The callback still gets a non-null String message.
        noServer.server = "";
        engine.enterRoom(noServer, (result, e) -> outcome.set(e != null ? e.getMessage() : result));
        until(() -> outcome.get() != null);
        assertNull(engine.getEngine());
        assertTrue(outcome.get() instanceof String);
        assertEquals(1, socket.handshakes.get());
    }

    @Test
    public void gameListPopupPagesTheServersGamesAndAPickInvitesTheChatPeer() throws Exception {
        BackendStandIn backend = new BackendStandIn(true);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The backend URL is saved under the preference the app reads, then `onCreate` runs again
        // so start-up sees it.
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        StringBuilder games = new StringBuilder();
        // Builds nine games, g0/t0 to g8/t8, joined by commas, e.g.
        // {"name":"g0","type":"t0"},{"name":"g1","type":"t1"}.
        for (int i = 0; i < 9; i++) {
            games.append(i == 0 ? "" : ",").append("{\"name\":\"g").append(i).append("\",\"type\":\"t").append(i).append("\"}");
        }
        backend.answer("/game/list", "{\"code\":1000,\"data\":{\"games\":[" + games + "]}}");
        AtomicReference<LCIMMiniGameEvent> picked = new AtomicReference<>();
        // Subscribes to the pick event the popup posts, capturing it in `picked`.
        RxHelper.create(this, LCIMMiniGameEvent.class).setCallback(picked::set).execute();

        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MiniGamesListPopWindow popup = new MiniGamesListPopWindow(chat);
        popup.setRoomId("peer-1");
        popup.show(chat.getWindow().getDecorView());
        ViewPager pager = popup.getContentView().findViewById(R.id.game_viewpager);
        until(() -> pager.getAdapter() != null);
        backend.close();
        // Closing the backend first makes its recorded request final; the game list must be
        // fetched with POST.
        assertEquals("POST", backend.last("/game/list").method);
        // 9 games, 8 a page: two pages, two dots
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) popup.getContentView().findViewById(R.id.game_index)).getChildCount());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView second = null;
        // The pager's children come in no fixed order, so the page is found by content: the only
        // grid with one item is the second page, holding t8.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            second = page.getAdapter().getCount() == 1 ? page : second;
        }

        // while in a game a pick is refused and the popup stays
        GlobalUserState.getGlobalState().setGaming(true);
        second.performItemClick(null, 0, 0);
        assertNull(picked.get());
        assertTrue(popup.isShowing());
        GlobalUserState.getGlobalState().setGaming(false);

        second.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The posted event carries the picked game's type and the room id given to the popup, and
        // the pick closes the popup.
        assertEquals("t8", picked.get().getMiniGameItem().type);
        assertEquals("peer-1", picked.get().getTargetUserId());
        assertTrue(!popup.isShowing());
        RxHelper.register(this);
    }
}
