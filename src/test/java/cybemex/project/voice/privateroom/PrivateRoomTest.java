package cybemex.project.voice.privateroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.standin.EngineIoStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.ResourceIds;
import com.datasource.GlobalUserState;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.AppTestRunner;
import cybemex.project.GameSocketServer;
import cybemex.project.MainApplication;
import cybemex.project.common.GlobalService;
import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.model.EnterRoomPayload;

/** The private room's settings screen and its invites over the global socket, against stand-ins. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivateRoomTest {

    BackendStandIn backend;
    GameSocketServer game = new GameSocketServer();
    EngineIoStandIn socket;
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        backend = new BackendStandIn(true);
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

    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void settingsShowTheServersTagsAndSaveThePickedOneOverTheRoomSocket() throws Exception {
        socket = new EngineIoStandIn("/werewolf", game);
        game.enterPayload = new JSONObject().put("position", 0).put("room", new JSONObject().put("room_id", "p1"));
        EnterRoomPayload enter = new EnterRoomPayload();
        enter.gameType = "privacy";
        enter.roomId = "p1";
        enter.socketUrl = socket.url();
        app.getRoomEngine().enterRoom(app, enter, null, null);
        until(() -> game.last("enter") != null);

        backend.answer("/config/room", "{\"code\":1000,\"data\":{\"default_config\":{\"tags\":["
                + "{\"text\":\"唱歌\",\"color\":\"#ff0000\"},{\"text\":\"聊天\",\"color\":\"#00ff00\"}]}}}");
        PrivateRoomSettingActivity.PayLoad payload = new PrivateRoomSettingActivity.PayLoad();
        payload.setRoomId("p1");
        payload.setRoomType("privacy");
        payload.setTitle("my room");
        payload.setTag("聊天");
        payload.setColor("#00ff00");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        PrivateRoomSettingActivity.Companion.Launch(room, payload);
        Intent intent = shadowOf(room).getNextStartedActivity();
        PrivateRoomSettingActivity settings = Robolectric.buildActivity(PrivateRoomSettingActivity.class, intent).setup().get();
        GridView tags = settings.findViewById(ResourceIds.Id.room_tag_gridview);
        until(() -> tags.getAdapter().getCount() == 2);
        assertTrue(backend.last("/config/room").uri.contains("room_id=p1"));
        // the saved tag is found among the server's and marked
        assertTrue(((PrivateRoomSettingActivity.Adapter) tags.getAdapter()).getItem(1).isSelected());

        tags.performItemClick(null, 0, 0);
        // the title's back (its first view) saves
        ((android.view.ViewGroup) settings.findViewById(com.R.id.title_view_container)).getChildAt(0).performClick();
        until(() -> game.last("update_theme") != null);
        JSONObject theme = game.last("update_theme").getJSONObject("payload");
        assertEquals("my room", theme.getString("title"));
        assertEquals("唱歌", theme.getString("tag"));
        assertEquals("#ff0000", theme.getString("tag_color"));
        assertTrue(settings.isFinishing());
        app.getRoomEngine().releaseEngine();
    }

    @Test
    public void globalSocketInvitesReachThePrivateRoomHandlerAndInvitesGoOut() throws Exception {
        socket = new EngineIoStandIn("/connector", game);
        backend.answer("/server/get", "{\"code\":1000,\"data\":{\"server\":\"" + socket.url()
                + "\",\"type\":\"global\",\"level\":\"lobby\",\"extraData\":\"s1\"}}");
        backend.answer("/gifts/android", "{\"code\":1000,\"data\":{\"rev\":1,\"gifts\":[]}}"); // fetched on login too
        GlobalService service = Robolectric.buildService(GlobalService.class).create().get();
        until(() -> game.last("enter") != null);

        game.push("message", "pri_room_server", new JSONObject().put("type", "invite_be_refused")
                .put("target_user", new JSONObject().put("id", "u9")), 1000);
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("u9"));

        GlobalSocketEngine.INSTANCE.sendPrivateRoomSytarex("u9", 10);
        until(() -> game.last("pri_room") != null);
        JSONObject invite = game.last("pri_room").getJSONObject("payload");
        assertEquals("invite", invite.getString("type"));
        assertEquals("u9", invite.getString("target_user_id"));
        service.onDestroy();
    }
}
