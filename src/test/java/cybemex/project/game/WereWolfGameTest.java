package cybemex.project.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;
import cybemex.project.RoomPeer;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cn.cybemex.werewolfChina.R;

/** The werewolf room: entered from the lobby (as StartTest), with a second player and the server's game messages. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WereWolfGameTest {

    /** What the friend received from the user u10001 in their one-to-one conversation. */
    private static List<AVIMMessage> receivedBy(String friend) {
        AtomicReference<List<AVIMMessage>> got = new AtomicReference<>();
        AVIMClient.getInstance(friend).createConversation(Collections.singletonList("u10001"), "", null, false, true,
                new AVIMConversationCreatedCallback() {
                    public void done(AVIMConversation conversation, AVIMException e) {
                        conversation.queryMessages(new AVIMMessagesQueryCallback() {
                            public void done(List<AVIMMessage> list, AVIMException e) { got.set(list); }
                        });
                    }
                });
        ScreenSteps.waitFor(() -> got.get() != null);
        return got.get();
    }

    private static String board(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_werewolf_system_board_text)).getText().toString();
    }

    @Test
    public void enterOpensTheRoomAndAWrongPasswordIsRefused() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // the room's owner sets its password after entering
            RoomPeer other = new RoomPeer(run.game.url(), null, "2002", "simple_9", "", "u10002", "月下");
            ScreenSteps.waitFor(() -> other.last("enter") != null);
            other.send("update_config", new JSONObject().put("level", "").put("password", "1234"));
            ScreenSteps.waitFor(() -> other.last("update_config") != null);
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
            assertTrue(Screens.shows(room, "月下"));
            other.close();
        }
    }

    @Test
    public void aJoiningPlayerTakesASeatAndTheGameMessagesChangeTheScreen() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 ''");
            Activity room = run.top();
            assertFalse(Screens.shows(room, "月下"));
            RoomPeer other = new RoomPeer(run.game.url(), null, "1001", "simple_9", "", "u10002", "月下");
            ScreenSteps.waitFor(() -> Screens.shows(room, "月下"));
            assertTrue(Screens.shows(room, "月下"));
            // the player leaves its seat to watch, then sits again
            other.send("down_seat", new JSONObject().put("position", 1));
            ScreenSteps.waitFor(() -> Screens.shows(room, "观战 1"));
            assertFalse(Screens.shows(room, "月下"));
            other.send("up_seat", new JSONObject());
            ScreenSteps.waitFor(() -> Screens.shows(room, "月下"));
            assertTrue(Screens.shows(room, "观战 0"));

            run.game.push("1001", "start", new JSONObject().put("duration", 0));
            ScreenSteps.waitFor(() -> MessageUtils.getSystemBoardGameStartString().equals(board(room)));
            assertEquals(MessageUtils.getSystemBoardGameStartString(), board(room));
            run.game.push("1001", "sunset", new JSONObject().put("day_index", 1).put("duration", 30000));
            ScreenSteps.waitFor(() -> MessageUtils.getSystemBoardSunStateString(1, "sunset").equals(board(room)));
            assertEquals(MessageUtils.getSystemBoardSunStateString(1, "sunset"), board(room));
            other.close();
        }
    }

    @Test
    public void inGameActionsReachTheServerWithTheirPayloads() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            RoomPeer other = new RoomPeer(run.game.url(), null, "3003", "simple_9", "", "u10002", "月下");
            ScreenSteps.waitFor(() -> other.last("enter") != null);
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
            other.close();
        }
    }

    @Test
    public void aFriendInviteReachesTheChosenFriendsAndAnEmptyChoiceIsRefused() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            for (String friend : new String[]{"u10002", "u10003"}) {
                AVIMClient.getInstance(friend).open(new AVIMClientCallback() {
                    public void done(AVIMClient client, AVIMException e) { }
                });
            }
            run.call("rnEnterRoom '' simple_9 4004");
            Activity room = run.top();
            String invite = room.getString(R.string.werewolf_game_sytarex);
            Screens.<TextView>find(room.getWindow().getDecorView(),
                    v -> v instanceof TextView && v.isShown() && invite.contentEquals(((TextView) v).getText())).performClick();
            run.settle();
            ListView sheet = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
            for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
                if (Integer.valueOf(R.string.share_sytarex).equals(sheet.getAdapter().getItem(i))) {
                    sheet.performItemClick(null, i, i);
                }
            }
            Dialog friends = ShadowDialog.getLatestDialog();
            // the lobby page answers the dialog's request for the friend list
            run.call("sendMessageToNative '{\"action\":\"ACTION_REQUEST_FRIENDS_LIST\",\"params\":{\"list\":["
                    + "{\"id\":\"u10002\",\"name\":\"月下\",\"sex\":2,\"status\":\"1:\",\"game\":{\"level\":3}},"
                    + "{\"id\":\"u10003\",\"name\":\"星河\",\"sex\":1,\"status\":\"2:1001\",\"room_id\":\"1001\",\"game\":{\"level\":7}}]}}'");
            ListView list = Screens.find(friends.getWindow().getDecorView(), v -> v instanceof ListView);
            assertEquals(2, list.getAdapter().getCount());
            String send = room.getString(R.string.werewolf_game_sytarex_friend_btn_text);
            TextView sendButton = Screens.find(friends.getWindow().getDecorView(),
                    v -> v instanceof TextView && v.hasOnClickListeners() && send.contentEquals(((TextView) v).getText()));
            sendButton.performClick();
            assertEquals(room.getString(R.string.sytarex_friend_select), ShadowToast.getTextOfLatestToast());
            assertTrue(friends.isShowing());

            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            sendButton.performClick();
            ScreenSteps.waitFor(() -> receivedBy("u10003").size() == 1);
            Map<String, Object> attrs = ((AVIMSytarexMessage) receivedBy("u10003").get(0)).getAttrs();
            assertEquals("4004", attrs.get("ROOM_ID"));
            assertEquals("simple_9", attrs.get("GAME_TYPE"));
            assertTrue(receivedBy("u10002").isEmpty());
            assertFalse(friends.isShowing());
        }
    }
}
