package cybemex.project.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.sytarex.standin.GameServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.engine.GameSocketConnector;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.utils.MessageUtils;
import cn.cybemex.werewolfChina.R;

/** The werewolf room: entered from the lobby (as StartTest), with a second player and the server's game messages. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WereWolfGameTest {

    /** A second player: a plain game socket that enters the room as "月下". */
    private static GameSocketConnector join(GameServerStandIn game, String room, String password) {
        GameSocketConnector socket = new GameSocketConnector(game.url(), "/werewolf", "room_id=" + room + "&room_type=simple_9");
        socket.on("open", args -> {
            try {
                JSONObject enter = new JSONObject().put("type", "enter").put("msg_id", "m1").put("payload", new JSONObject()
                        .put("room_id", room).put("type", "simple_9").put("password", password)
                        .put("user", new JSONObject().put("id", "u10002").put("name", "月下")));
                socket.send(new JSONArray().put("message").put(enter.toString()).toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        socket.connect();
        return socket;
    }

    private static boolean shows(Activity activity, String text) {
        return Screens.find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) != null;
    }

    private static String board(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_werewolf_system_board_text)).getText().toString();
    }

    @Test
    public void enterOpensTheRoomAndAWrongPasswordIsRefused() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            GameSocketConnector other = join(run.game, "2002", "1234");
            ScreenSteps.waitFor(() -> run.game.received("enter").size() == 1);
            run.call("rnEnterRoom 0000 simple_9 2002");
            assertEquals("房间密码错误", ShadowToast.getTextOfLatestToast());
            assertNull(MainApplication.getInstance().getSocketEngine().getEngine());
            assertFalse(run.top() instanceof WereWolfGameActivity);

            run.call("rnEnterRoom 1234 simple_9 2002");
            Activity room = run.top();
            assertEquals(WereWolfGameActivity.class, room.getClass());
            JSONObject enter = run.game.received("enter").get(2).getJSONObject("payload");
            assertEquals("u10001", enter.getJSONObject("user").getString("id"));
            assertEquals("android", enter.getJSONObject("extra").getString("pt"));
            assertEquals(180508, enter.getJSONObject("extra").getInt("v"));
            assertTrue(shows(room, "月下"));
            other.disconnect();
        }
    }

    @Test
    public void aJoiningPlayerTakesASeatAndTheGameMessagesChangeTheScreen() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 ''");
            Activity room = run.top();
            assertFalse(shows(room, "月下"));
            GameSocketConnector other = join(run.game, "1001", "");
            ScreenSteps.waitFor(() -> shows(room, "月下"));
            assertTrue(shows(room, "月下"));

            run.game.push("1001", "start", new JSONObject().put("duration", 0));
            ScreenSteps.waitFor(() -> MessageUtils.getSystemBoardGameStartString().equals(board(room)));
            assertEquals(MessageUtils.getSystemBoardGameStartString(), board(room));
            run.game.push("1001", "sunset", new JSONObject().put("day_index", 1).put("duration", 30000));
            ScreenSteps.waitFor(() -> MessageUtils.getSystemBoardSunStateString(1, "sunset").equals(board(room)));
            assertEquals(MessageUtils.getSystemBoardSunStateString(1, "sunset"), board(room));
            other.disconnect();
        }
    }

    @Test
    public void inGameActionsReachTheServerWithTheirPayloads() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            GameSocketConnector other = join(run.game, "3003", "");
            ScreenSteps.waitFor(() -> run.game.received("enter").size() == 1);
            run.call("rnEnterRoom '' simple_9 3003");
            Activity room = run.top();
            String prepare = room.getString(R.string.text_prepare);
            TextView button = Screens.find(room.getWindow().getDecorView(),
                    v -> v instanceof TextView && v.isShown() && prepare.contentEquals(((TextView) v).getText()));
            button.performClick();
            // the server's relay of the prepare turns the button into "unprepare"
            ScreenSteps.waitFor(() -> room.getString(R.string.text_unprepare).contentEquals(button.getText()));
            assertEquals(room.getString(R.string.text_unprepare), button.getText().toString());
            assertEquals(1, run.game.received("prepare").size());

            RoomSocketEngineHelper.startSpeak();
            RoomSocketEngineHelper.sendPositionMessage("vote", 1);
            ScreenSteps.waitFor(() -> run.game.received("vote").size() == 1);
            assertEquals(1, run.game.received("speak").size());
            assertEquals(0, run.game.received("vote").get(0).getJSONObject("payload").getInt("position"));
            other.disconnect();
        }
    }
}
