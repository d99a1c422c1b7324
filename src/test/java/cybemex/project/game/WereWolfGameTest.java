package cybemex.project.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.datasource.GlobalUserState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;
import cybemex.project.RoomPeer;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.dialog.DebugDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.popup.SocketStatePopup;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.dialog.WereWolfGameOverDialog;
import cybemex.project.voice.activity.VoiceRoomActivity;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cn.cybemex.werewolfChina.R;

/** The werewolf room: entered from the lobby (as StartTest), with a second player and the server's game messages. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WereWolfGameTest {

    /** What the friend received from the user u10001 in their one-to-one conversation. */
    private static List<AVIMMessage> receivedBy(String friend) {
        // The messages arrive in a callback nested inside the conversation callback. The
        // AtomicReference carries them out, and the method polls until the list is set.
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

    /**
     * Reads the system board text, which game messages such as start and sunset overwrite.
     */
    private static String board(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_werewolf_system_board_text)).getText().toString();
    }

    /** Three other players (月下, 星河, 山风) entered into the room, seated after the user. */
    private static List<RoomPeer> threePlayers(AppStart.Run run, Activity room, String roomId) throws Exception {
        List<RoomPeer> peers = new ArrayList<>();
        String[] names = {"月下", "星河", "山风"};
        // Ids are built as "1000" + (i + 2), so 月下, 星河 and 山风 get 10002, 10003 and 10004, each
        // entering the same room and game type.
        for (int i = 0; i < names.length; i++) {
            peers.add(new RoomPeer(run.game.url(), null, roomId, "simple_9", "", "1000" + (i + 2), names[i]));
        }
        // Only the last peer's name is awaited before the list is returned.
        ScreenSteps.waitFor(() -> Screens.shows(room, "山风"));
        return peers;
    }

    /**
     * Takes pairs of a team name and a string of position digits. Each digit becomes a player with
     * that position and the role at the same index of roles. For example, ("werewolf", "0",
     * "people", "123") gives werewolf [0 werewolf] and people [1 seer, 2 witch, 3 cupid].
     * JSONObject.append builds each team's array, and any digit above 3 falls outside roles and
     * throws.
     */
    private static JSONObject teams(String... teamAndPositions) throws Exception {
        String[] roles = {"werewolf", "seer", "witch", "cupid"};
        JSONObject teams = new JSONObject();
        for (int i = 0; i < teamAndPositions.length; i += 2) {
            for (char position : teamAndPositions[i + 1].toCharArray()) {
                teams.append(teamAndPositions[i], new JSONObject().put("position", position - '0')
                        .put("role", roles[position - '0']).put("status", "alive"));
            }
        }
        return teams;
    }

    private static TextView text(View root, String text) {
        // Matches only shown TextViews whose whole text equals the given string; the tests treat a
        // null result as the text not shown.
        return Screens.find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The game over dialog shows each team with its players, the experience and the share buttons. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void twoAndThreeTeamGameOversShowTheTeamsAndTheShareButtons() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 4004");
            Activity room = run.top();
            List<RoomPeer> peers = threePlayers(run, room, "4004");
            // The same experience object is sent with all three game overs.
            JSONObject experience = new JSONObject().put("win", 20).put("lose", 5);
            // The user sits at position 0 on the werewolf team, and winners 1, 2 and 3 are the
            // people team. The user loses, so 惜败 is expected on the card.
            run.game.push("4004", "game_over", new JSONObject().put("win_type", "people")
                    .put("winners", new JSONArray("[1,2,3]")).put("roles", teams("werewolf", "0", "people", "123"))
                    .put("experience", experience));
            ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WereWolfGameOverDialog);
            View two = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Screens.assertUsable(two);
            for (String shown : new String[] {"狼人阵营", "好人阵营", "小狼", "月下", "山风", "预言家", "微信", "惜败"}) {
                assertNotNull(shown, text(two, shown));
            }
            // With only two teams in roles, no third-party heading may appear.
            assertNull(text(two, "第三方阵营"));
            // 微信 shares a picture of the game-over card, 270 × 380 dp
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(room.getPackageManager()).installPackage(weChat);
            text(two, "微信").performClick();
            // peek polls without taking the intent off the queue, so the following get still
            // returns it.
            ScreenSteps.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
            Intent send = shadowOf(room).getNextStartedActivity();
            try (InputStream in = room.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
                Bitmap card = BitmapFactory.decodeStream(in);
                // At xxhdpi one dp is 3 px, so a 270 × 380 dp card is saved as 810 × 1140 px.
                assertEquals(Arrays.asList(810, 1140), Arrays.asList(card.getWidth(), card.getHeight()));
            }
            // Confirm closes this dialog before the next game over is pushed.
            text(two, room.getString(R.string.confirm)).performClick();

            run.game.push("4004", "game_over", new JSONObject().put("win_type", "third_party")
                    .put("winners", new JSONArray("[3]")).put("roles", teams("werewolf", "0", "people", "12", "third_party", "3"))
                    .put("experience", experience));
            // The dialog class alone cannot tell the new game over from the old one, so the wait
            // is for a different decor view that is showing.
            ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != two
                    && ShadowDialog.getLatestDialog().isShowing());
            View three = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Screens.assertUsable(three);
            // Position 3 is cupid in roles, so the third-party team shows the name 丘比特.
            for (String shown : new String[] {"狼人阵营", "好人阵营", "第三方阵营", "山风", "丘比特", "微信"}) {
                assertNotNull(shown, text(three, shown));
            }
            text(three, room.getString(R.string.confirm)).performClick();

            // the user (on 0) is on no team
            run.game.push("4004", "game_over", new JSONObject().put("win_type", "people")
                    .put("winners", new JSONArray("[2,3]")).put("roles", teams("werewolf", "1", "people", "23"))
                    .put("experience", experience));
            ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != three
                    && ShadowDialog.getLatestDialog().isShowing());
            // Even with the user on no team, the dialog still lists the teams that played.
            assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "好人阵营"));
            peers.forEach(RoomPeer::close);
        }
    }

    /** The owner of a room with a password is told why its call can't be made. */
    @Test
    public void aPasswordRoomsCallIsRefusedWithTheReason() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // The room is entered with password 1234, and the call button must then refuse with
            // the reason as a toast.
            run.call("rnEnterRoom 1234 simple_9 5005");
            Activity room = run.top();
            room.findViewById(R.id.id_werewolf_game_call).performClick();
            assertEquals("有密码的房间不能喊话", ShadowToast.getTextOfLatestToast());
        }
    }

    /** While the room's socket is down a popup covers the room; it goes when the socket is back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aDroppedSocketShowsThePopupUntilItIsBack() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 ''");
            run.game.dropAll();
            ScreenSteps.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SocketStatePopup);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals("正在重新连接…", ((TextView) popup.getContentView().findViewById(R.id.pop_socket_state_text)).getText().toString());
            Screens.assertUsable(popup.getContentView().getRootView());
            // the engine reconnects after 5 s and the server takes it back
            ScreenSteps.waitFor(() -> !run.game.received("reconnect").isEmpty());
            // The popup stays up until the reconnect has been taken back by the server, then hides
            // without any user action.
            ScreenSteps.waitFor(() -> !popup.isShowing());
            assertFalse(popup.isShowing());
        }
    }

    /** A gift another player sends in the room shows a board, sender to receiver. */
    @Test
    public void aGiftSentInTheRoomShowsABoard() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.backend.answer("/gifts/android", "{\"code\":1000,\"data\":{\"rev\":3,\"gifts\":[{\"gift_type\":\"rose\","
                    + "\"name\":\"玫瑰\",\"image\":\"" + run.backend.baseUrl() + "/img/rose.png\",\"status\":1,\"popular\":5,"
                    + "\"price\":[{\"type\":\"gold\",\"count\":10}]}]}}");
            run.backend.answer("/img/rose.png", "png-bytes");
            AtomicReference<Integer> catalogue = new AtomicReference<>();
            // The gift manifest is refreshed before the room is entered so that the rose type is
            // known when the peer sends it; the callback's Integer only marks completion here.
            GiftsSupervisor.RefreshAndCheckGiftManifestData(catalogue::set);
            ScreenSteps.waitFor(() -> catalogue.get() != null);
            run.call("rnEnterRoom '' simple_9 6006");
            Activity room = run.top();
            List<RoomPeer> peers = threePlayers(run, room, "6006");
            // 月下 sends a rose to u10001, the user, whose shown name is 小狼. The board therefore
            // reads "月下 → 小狼", sender first.
            peers.get(0).send("send_gift", new JSONObject().put("peer_id", "u10001").put("gift_type", "rose"));
            ScreenSteps.waitFor(() -> Screens.shows(room, "月下 → 小狼"));
            assertTrue(Screens.shows(room, "月下 → 小狼"));
            peers.forEach(RoomPeer::close);
        }
    }

    /** The developer's "/1727" opens the debug dialog, which shows the lines posted into it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theDebugCommandShowsTheDebugLines() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 ''");
            Activity room = run.top();
            // The line is posted before the dialog exists, and the dialog must show it with a
            // trailing newline.
            RoomSocketEngineHelper.postMessageIntoDebug("Begin Reconnect to the Orbit!");
            ((TextView) room.findViewById(R.id.id_werewolf_game_tiping)).setText("/1727");
            // Sent as a chat message, "/1727" opens the debug dialog.
            room.findViewById(R.id.id_werewolf_game_send_message).performClick();
            ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DebugDialog);
            Dialog debug = ShadowDialog.getLatestDialog();
            assertTrue(debug.isShowing());
            assertNotNull(text(debug.getWindow().getDecorView(), "Begin Reconnect to the Orbit!\n"));
            Screens.assertUsable(debug.getWindow().getDecorView());
        }
    }

    /** A room left by finish() is left as by its close button: the next rooms (voice, werewolf) work, the gaming flag follows. */
    @Test
    public void roomsLeftByFinishEndAndTheNextRoomsWork() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("rnEnterRoom '' simple_9 7007");
            // finish() is used instead of the close button, and the room must still send leave and
            // clear the gaming flag.
            run.top().finish();
            run.call("clearAllNotification");   // the lobby is shown again
            assertFalse(GlobalUserState.getGlobalState().isGaming());
            // Each room left adds one leave message, so the count is 1 after the first room and 2
            // after the voice room.
            assertEquals(1, run.game.received("leave").size());

            // The audio type with password "pass" opens the voice room activity instead of the
            // werewolf room.
            run.call("rnEnterRoom pass audio 2001");
            assertEquals(VoiceRoomActivity.class, run.top().getClass());
            assertTrue(GlobalUserState.getGlobalState().isGaming());
            run.top().finish();
            run.call("clearAllNotification");
            assertFalse(GlobalUserState.getGlobalState().isGaming());
            assertEquals(2, run.game.received("leave").size());

            run.call("rnEnterRoom '' simple_9 8008");
            Activity room = run.top();
            assertEquals(WereWolfGameActivity.class, room.getClass());
            assertTrue(GlobalUserState.getGlobalState().isGaming());
            List<RoomPeer> peers = threePlayers(run, room, "8008");
            // A start with duration 0 proves the third room receives game messages after the two
            // rooms before it were left.
            run.game.push("8008", "start", new JSONObject().put("duration", 0));
            ScreenSteps.waitFor(() -> MessageUtils.getSystemBoardGameStartString().equals(board(room)));
            assertEquals(MessageUtils.getSystemBoardGameStartString(), board(room));
            peers.forEach(RoomPeer::close);
        }
    }

    /** Each sound the game plays is a short tone that can be heard, each of its own pitch. */
    @Test
    public void theGamesSoundsAreAudibleTonesOfTheirOwnPitch() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Set<Integer> pitches = new HashSet<>();
        // Every raw resource is read through reflection on R.raw, and only names starting with
        // media_ or voice_ are checked.
        Field[] sounds = R.raw.class.getFields();
        for (Field sound : sounds) {
            if (!sound.getName().startsWith("media_") && !sound.getName().startsWith("voice_")) {
                continue;
            }
            try (InputStream in = resources.openRawResource(sound.getInt(null))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the whole resource byte by byte into memory.
                for (int b; (b = in.read()) >= 0; ) {
                    out.write(b);
                }
                byte[] wav = out.toByteArray();
                int peak = 0;
                int crossings = 0;
                // Starts after the 44-byte canonical WAV header and walks 16-bit samples two bytes
                // at a time; i + 3 < length keeps a next sample for each comparison.
                for (int i = 44; i + 3 < wav.length; i += 2) {
                    // The samples are little endian. The low byte is masked to 0..255 and the high
                    // byte keeps its sign through the short cast, so bytes 0x18, 0xFC give 0xFC18
                    // = -1000.
                    int sample = (short) ((wav[i] & 0xff) | wav[i + 1] << 8);
                    int next = (short) ((wav[i + 2] & 0xff) | wav[i + 3] << 8);
                    peak = Math.max(peak, Math.abs(sample));
                    // Counts only crossings from negative to non-negative, one per cycle of a
                    // tone, so a higher pitch gives a larger count.
                    crossings += sample < 0 && next >= 0 ? 1 : 0;
                }
                // The peak must exceed 3000 out of a full scale of 32767 for the sound to count as
                // audible.
                assertTrue(sound.getName(), peak > 3000);
                // HashSet.add returns false when an earlier sound had the same crossing count, so
                // two sounds with the same count fail here.
                assertTrue(sound.getName(), pitches.add(crossings));
            }
        }
        // All counts were distinct, so 21 is the number of media_ and voice_ sounds.
        assertEquals(21, pitches.size());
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
            // A wrong password is refused with a toast, and no socket engine or room screen is
            // left behind.
            assertEquals("房间密码错误", ShadowToast.getTextOfLatestToast());
            assertNull(MainApplication.getInstance().getSocketEngine().getEngine());
            assertFalse(run.top() instanceof WereWolfGameActivity);

            run.call("rnEnterRoom 1234 simple_9 2002");
            Activity room = run.top();
            assertEquals(WereWolfGameActivity.class, room.getClass());
            // Index 2 is the third enter the server received: the owner's, the refused attempt's,
            // then this one.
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
            // With an empty room id the user ends up in room 1001, the id that the peer joins and
            // later pushes target.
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
            // Sunset on day 1 replaces the start text with the sunset text for that day.
            run.game.push("1001", "sunset", new JSONObject().put("day_index", 1).put("duration", 30000));
            ScreenSteps.waitFor(() -> MessageUtils.getSystemBoardSunStateString(1, "sunset").equals(board(room)));
            assertEquals(MessageUtils.getSystemBoardSunStateString(1, "sunset"), board(room));
            other.close();
        }
    }

    /** Another player's friend request reaches the player it names as a card with the requester's name; accepting it names the requester. */
    @Test
    public void aFriendRequestFromAnotherPlayerShowsItsCardAndIsAccepted() throws Exception {
        // Both resources close in reverse order, the peer before the run. The peer enters room
        // 5005 before the user.
        try (AppStart.Run run = new AppStart.Run(); RoomPeer other = new RoomPeer(run.game.url(), null, "5005", "simple_9", "", "u10002", "月下")) {
            ScreenSteps.waitFor(() -> other.last("enter") != null);
            run.call("rnEnterRoom '' simple_9 5005");
            Activity room = run.top();
            run.backend.answer("/friend/accept", "{\"code\":1000,\"data\":{}}");
            // The request names the user u10001 and position 1, and the card must show the
            // requester's name.
            other.send("add_friend", new JSONObject().put("user_id", "u10001").put("position", 1));
            ScreenSteps.waitFor(() -> room.findViewById(R.id.voice_user_name) != null && room.findViewById(R.id.voice_user_name).isShown());
            View card = room.findViewById(R.id.voice_user_name);
            assertEquals("月下", ((TextView) card).getText().toString());
            // The name view sits inside the card, so the loop climbs its parents until one
            // contains the accept button.
            while (card.findViewById(R.id.btn_sure) == null) {
                card = (View) card.getParent();
            }
            card.findViewById(R.id.btn_sure).performClick();
            ScreenSteps.waitFor(() -> run.backend.last("/friend/accept") != null);
            // Accepting calls the backend with the requester's id, u10002.
            assertTrue(run.backend.last("/friend/accept").uri.contains("friend_id=u10002"));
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
            // The vote is asked for position 1.
            RoomSocketEngineHelper.sendPositionMessage("vote", 1);
            ScreenSteps.waitFor(() -> run.game.received("vote").size() == 1);
            assertEquals(1, run.game.received("speak").size());
            // The position arrives as 0, one less than the argument given.
            assertEquals(0, run.game.received("vote").get(0).getJSONObject("payload").getInt("position"));
            other.close();
        }
    }

    @Test
    public void aFriendInviteReachesTheChosenFriendsAndAnEmptyChoiceIsRefused() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            for (String friend : new String[]{"u10002", "u10003"}) {
                // Both friends' chat clients are opened so their conversations can later be
                // queried for the invite.
                AVIMClient.getInstance(friend).open(new AVIMClientCallback() {
                    public void done(AVIMClient client, AVIMException e) { }
                });
            }
            run.call("rnEnterRoom '' simple_9 4004");
            Activity room = run.top();
            String invite = room.getString(R.string.werewolf_game_sytarex);
            Screens.<TextView>find(room.getWindow().getDecorView(),
                    v -> v instanceof TextView && v.isShown() && invite.contentEquals(((TextView) v).getText())).performClick();
            // Lets the share sheet opened by the invite button finish appearing before its list is
            // read.
            run.settle();
            ListView sheet = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
            for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
                // The sheet's items are string resource ids, so the entry is found by its id
                // rather than by its position.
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
            // With no friend chosen, the send is refused with a toast and the dialog stays open.
            sendButton.performClick();
            assertEquals(room.getString(R.string.sytarex_friend_select), ShadowToast.getTextOfLatestToast());
            assertTrue(friends.isShowing());

            // Item 1 is 星河, u10003, so only that friend should get the invite.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            sendButton.performClick();
            ScreenSteps.waitFor(() -> receivedBy("u10003").size() == 1);
            Map<String, Object> attrs = ((AVIMSytarexMessage) receivedBy("u10003").get(0)).getAttrs();
            // The invite carries this room's id, 4004, and its game type, simple_9.
            assertEquals("4004", attrs.get("ROOM_ID"));
            assertEquals("simple_9", attrs.get("GAME_TYPE"));
            assertTrue(receivedBy("u10002").isEmpty());
            assertFalse(friends.isShowing());
        }
    }
}
