/*
 * Runs the voice room as entered from the lobby, with peers that join over the game socket and a
 * backend that answers its HTTP calls. Small helpers read the chairs' names in layout order, find
 * chairs and shown texts, fetch the latest dialog, and read the last message the app sent of a
 * given type. Each test opens an `AppStart.Run` and enters room 2001. It then drives the screen by
 * clicks and touches or by peer messages, and checks both the UI and what reached the game server,
 * the voice relay, the backend or the peers. Every run and peer is closed by try-with-resources,
 * which is also how a peer leaves the room.
 */
package cybemex.project.voice;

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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.appspot.apprtc.AppRTCClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.ConscryptMode;
import org.webrtc.SessionDescription;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cybemex.werewolfChina.R;
import cn.sytarex.connect.model.RtcRoom;
import cn.sytarex.connector.WebSocketRTCClient;
import cn.sytarex.orbit.Calls;
import cn.sytarex.orbit.manager.OrbitRoomTest;
import cn.sytarex.sdk.model.RoomInfo;
import cn.sytarex.sdk.model.User;
import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.RoomPeer;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.RNActivityManager;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.exhibition.ExhibitionsFragment;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.voice.activity.VoiceOnlineUsersActivity;
import cybemex.project.voice.activity.VoiceRoomActivity;
import cybemex.project.voice.manager.socketmanager.VoiceRoomAudioSocketManager;
import cybemex.project.voice.activity.VoiceRoomBackGroundActivity;
import cybemex.project.voice.dialog.VoiceClickMsgDialog;
import cybemex.project.voice.dialog.VoiceFreeStyleDialog;
import cybemex.project.voice.dialog.VoiceFriendDialog;
import cybemex.project.voice.dialog.VoiceVictoryOrFailureDialog;
import cybemex.project.voice.model.VoiceDeedShareBean;

/** The voice room as the lobby enters it, with other users on the game socket stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceRoomTest {

    /**
     * The call that enters audio room 2001 with password "pass", the same room, type and password
     * `peer` joins with.
     */
    private static final String ROOM = "rnEnterRoom pass audio 2001";

    /** The chairs' names, chair 0 (the master's) first. */
    static List<String> chairNames(Activity room) {
        // Names come in depth-first view order, which puts chair 0 first; an empty chair
        // contributes "", so `subList` positions match chair numbers.
        List<String> names = new ArrayList<>();
        collect(room.getWindow().getDecorView(), R.id.tv_chair_name, names);
        return names;
    }

    /**
     * Walks the whole tree, adding the trimmed text of every view with `id`; views that aren't
     * ViewGroups end the recursion because the loop condition fails at once.
     */
    private static void collect(View view, int id, List<String> names) {
        if (view.getId() == id) {
            names.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, names);
        }
    }

    /** The chair's view at position (voice_member0 ... voice_member16). */
    private static View chair(Activity room, int position) {
        // Resolves the id by name at run time, so any position from 0 to 16 maps to its chair view
        // without a hand-written table.
        return room.findViewById(room.getResources().getIdentifier("voice_member" + position, "id", room.getPackageName()));
    }

    /** Taps the background screen's add tile and answers the image picker with the file. */
    private static void pick(Activity screen, GridView custom, File picked) {
        // Position 1 is the add tile only while the grid holds one upload before it; both callers
        // pick when the count is 2.
        custom.performItemClick(custom.getAdapter().getView(1, null, custom), 1, 1);
        // The picker is started for a result; waiting for it keeps the reply from being delivered
        // before the screen asked.
        ScreenSteps.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
    }

    private static Dialog dialog() {
        // Fails at once if the newest dialog isn't laid out usably, so callers get a checked
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.assertUsable(dialog.getWindow().getDecorView());
        return dialog;
    }

    private static View text(View root, String text) {
        // Only shown TextViews with exactly this text count, so hidden rows or longer lines
        // holding the text don't match.
        return Screens.find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    private static JSONObject lastSent(AppStart.Run run, String type) {
        // Returns the newest message of `type` the game server got, or null if none, so waits can
        // poll on it.
        List<JSONObject> sent = run.game.received(type);
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static RoomPeer peer(AppStart.Run run, String id, String name) throws Exception {
        // The peer joins room 2001 with no connector id and the room's password "pass"; it is the
        // caller's to close.
        RoomPeer peer = new RoomPeer(run.game.url(), null, "2001", "audio", "pass", id, name);
        // Returns only after the peer has seen an enter message, so its seat is settled before the
        // test goes on.
        ScreenSteps.waitFor(() -> peer.last("enter") != null);
        return peer;
    }

    /** Users who join sit on the chairs the room has; one moves to chair 4, a move to a taken chair is refused; the master's actions on a member, from its chair or its name. */
    @Test
    public void joinersSitOnChairsOneAndTwoAndOneMovesToChairFour() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call(ROOM);
            Activity room = run.top();
            assertEquals(VoiceRoomActivity.class, room.getClass());
            assertEquals("房间 2001", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
            TextView online = room.findViewById(R.id.tv_online_number);
            try (RoomPeer moon = peer(run, "u10002", "月下"); RoomPeer star = peer(run, "u10003", "星星")) {
                ScreenSteps.waitFor(() -> chairNames(room).get(2).equals("星星"));
                // The online count of 3 is the app's user plus the two peers.
                assertEquals("3", online.getText().toString());
                // The app's user holds chair 0 and the joiners take chairs 1 and 2 in order of
                // joining; chairs 3 and 4 are empty.
                assertEquals(Arrays.asList("小狼", "月下", "星星", "", ""), chairNames(room).subList(0, 5));

                star.send("up_seat", new JSONObject().put("dest_position", 4));
                ScreenSteps.waitFor(() -> chairNames(room).get(4).equals("星星"));
                assertEquals(Arrays.asList("小狼", "月下", "", "", "星星"), chairNames(room).subList(0, 5));
                Screens.assertUsable(room.getWindow().getDecorView());
                // Chair 4 is now taken, so this move must change nothing; `idle` lets any reply
                // arrive before the names are checked again.
                moon.send("up_seat", new JSONObject().put("dest_position", 4));
                ScreenSteps.idle();
                assertEquals(Arrays.asList("小狼", "月下", "", "", "星星"), chairNames(room).subList(0, 5));

                // the master taps a seated user's chair: the seat's actions
                chair(room, 4).findViewById(R.id.ll_chair_user).performClick();
                ScreenSteps.idle(); // laid out in its window, as wide as the other dialogs
                View setDown = text(dialog().getWindow().getDecorView(), room.getString(R.string.str_voice_seat_set_down));
                // Wider than half the screen shows the dialog takes the width of the app's other
                // dialogs rather than wrapping its content.
                assertTrue(setDown.getWidth() > room.getWindow().getDecorView().getWidth() / 2);
                ShadowDialog.getLatestDialog().dismiss();

                // the master taps a member's name in the messages: the actions on that member
                moon.send("chat", new JSONObject().put("message", "晚上好"));
                ScreenSteps.waitFor(() -> Screens.shows(room, "2号月下: 晚上好"));
                TextView line = (TextView) text(room.getWindow().getDecorView(), "2号月下: 晚上好");
                Spanned said = (Spanned) line.getText();
                // The sender's name is a clickable span; clicking the first span opens the member
                // actions dialog for that sender.
                said.getSpans(0, said.length(), ClickableSpan.class)[0].onClick(line);
                ScreenSteps.idle();
                assertTrue(dialog() instanceof VoiceClickMsgDialog);
            }
        }
    }

    /** The master's ban names chair 2: its user hears it, and the room's list tells who it was. */
    @Test
    public void aBanAimedAtChairTwoReachesTheUserOnChairTwo() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call(ROOM);
            Activity room = run.top();
            try (RoomPeer first = peer(run, "u10002", "月下"); RoomPeer second = peer(run, "u10003", "星星")) {
                // Sends the master's ban for chair 2, which the second peer holds; that peer must
                // get change_user_state with position 2.
                RoomSocketEngineHelper.sendBanMic(2);
                ScreenSteps.waitFor(() -> second.last("change_user_state") != null && Screens.shows(room, "2号 星星 被禁麦"));
                assertEquals(2, second.last("change_user_state").getJSONObject("payload").getInt("position"));
                assertTrue(Screens.shows(room, "2号 星星 被禁麦"));
            }
        }
    }

    /** Push-to-talk with a second client in the voice relay: the microphone is open only while the speak button is held, and a ban closes it. */
    @Test
    public void theMicrophoneIsOpenOnlyWhileTheSpeakButtonIsHeld() throws Exception {
        // The master peer joins before the app enters, so the app's user ends up on chair 1, the
        // chair banned at the end.
        try (AppStart.Run run = new AppStart.Run(); RoomPeer master = peer(run, "u10002", "月下")) {
            User user = new User();
            user.setID("u10002");
            Calls heard = new Calls();
            // A second voice client joins the relay before the app, so the app's offer has someone
            // to answer it.
            WebSocketRTCClient other = new WebSocketRTCClient(
                    Calls.listener(AppRTCClient.SignalingEvents.class, heard), user, run.relay.webSocketUrl());
            other.connectToRoom(new RoomInfo("2001", "2001", RoomInfo.TYPE_AUDIO));
            Calls.waitFor("the other client entered", () -> run.relay.received("enterRoom").size() == 1);
            run.call("rnEnterRoom pass audio 2001");
            // The app's first mute message to the relay is muted: the microphone starts closed on
            // entering.
            OrbitRoomTest.assertMuted(run.relay, 1, true);
            // the other client answers the app's offer, and the app counts its audio connected
            RtcRoom offer = (RtcRoom) heard.await("onConnectedToRoom")[0];
            other.sendAnswerSdp(offer.getConnectorId(), new SessionDescription(SessionDescription.Type.ANSWER,
                    offer.getSdpOffer().replace("sendrecv", "recvonly")));
            ScreenSteps.waitFor(() -> VoiceRoomAudioSocketManager.getInstance().isConnected());

            View speak = run.top().findViewById(R.id.speak_by_mouth);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // `assertMuted(relay, n, state)` checks the n-th mute message; press and release give
            // the 2nd (open) and 3rd (closed).
            OrbitRoomTest.assertMuted(run.relay, 2, false);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            OrbitRoomTest.assertMuted(run.relay, 3, true);
            // a hold the system cancels (the finger slides off the button) closes it as a release does
            ScreenSteps.idle();
            // Counting the messages so far after idling lets the next checks be relative, e.g.
            // with 3 so far they expect the 4th open and the 5th closed.
            int held = OrbitRoomTest.mutes(run.relay).size();
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            OrbitRoomTest.assertMuted(run.relay, held + 1, false);
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            OrbitRoomTest.assertMuted(run.relay, held + 2, true);
            // held again, the master's ban of the user's chair (1) closes it
            ScreenSteps.idle();
            int told = OrbitRoomTest.mutes(run.relay).size();
            speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            OrbitRoomTest.assertMuted(run.relay, told + 1, false);
            // A limit state on position 1, the user's own chair, must close the held microphone
            // without any release.
            master.send("change_user_state", new JSONObject().put("state", "limit").put("position", 1));
            OrbitRoomTest.assertMuted(run.relay, told + 2, true);
            other.disconnectFromRoom();
        }
    }

    /** A seated user answers the master's free mode (refused) and a member's friend request (accepted). */
    @Test
    public void aSeatedUserAnswersFreeModeAndAFriendRequest() throws Exception {
        try (AppStart.Run run = new AppStart.Run(); RoomPeer master = peer(run, "u10002", "月下")) {
            run.call(ROOM);
            // A free-mode request for chair 1 lasting 15000 ms; cancelling it must send
            // reject_free_mode.
            master.send("request_free_mode", new JSONObject().put("position", 1).put("duration", 15000));
            ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceFreeStyleDialog);
            dialog().findViewById(R.id.btn_cancel).performClick();
            ScreenSteps.waitFor(() -> lastSent(run, "reject_free_mode") != null);
            assertNotNull(lastSent(run, "reject_free_mode"));

            master.send("add_friend", new JSONObject().put("user_id", "u10001"));
            ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceFriendDialog);
            dialog().findViewById(R.id.btn_sure).performClick();
            ScreenSteps.waitFor(() -> run.backend.last("/friend/accept") != null);
            // The accept names the requesting peer as friend_id; the trailing "&" makes the match
            // exact, not just a prefix of a longer id.
            assertTrue(run.backend.last("/friend/accept").uri.contains("friend_id=u10002&"));
        }
    }

    /** The settings reach title and topic type (a short title refused), password and seat count (refused with company). */
    @Test
    public void settingsChangeTitleTopicPasswordAndSeatCount() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call(ROOM);
            Activity room = run.top();
            room.findViewById(R.id.iv_setting).performClick();
            text(dialog().getWindow().getDecorView(), "房间 2001").performClick();
            Dialog title = dialog();
            RecyclerView types = title.findViewById(R.id.rv_voice_topic_type);
            // The topic type list has four entries; the chosen "唱歌" goes out as type "sing" in
            // update_title.
            assertEquals(4, types.getAdapter().getItemCount());
            text(types, "唱歌").performClick();
            EditText input = title.findViewById(R.id.txt_topic_content);
            // A two-character title is refused with a toast, and nothing reaches the server.
            input.setText("ab");
            title.findViewById(R.id.btn_sure).performClick();
            assertEquals(room.getString(R.string.str_tip_title_length), ShadowToast.getTextOfLatestToast());
            assertNull(lastSent(run, "update_title"));
            input.setText("今晚一起唱歌");
            title.findViewById(R.id.btn_sure).performClick();
            ScreenSteps.waitFor(() -> Screens.shows(room, "今晚一起唱歌"));
            assertEquals("sing", lastSent(run, "update_title").getJSONObject("payload").getString("type"));

            room.findViewById(R.id.iv_setting).performClick();
            ScreenSteps.idle(); // laid out in its window, as wide as the other dialogs
            TextView passwordRow = (TextView) text(dialog().getWindow().getDecorView(), room.getString(R.string.str_voice_setting_has_password));
            // Same width check as for the seat dialog: the settings row must span more than half
            // the screen.
            assertTrue(passwordRow.getWidth() > room.getWindow().getDecorView().getWidth() / 2);
            passwordRow.performClick();
            Dialog password = dialog();
            ((EditText) password.findViewById(R.id.editText)).setText("4321");
            password.findViewById(R.id.btn_sure).performClick();
            ScreenSteps.waitFor(() -> lastSent(run, "change_password") != null);
            assertEquals("4321", lastSent(run, "change_password").getJSONObject("payload").getString("password"));

            room.findViewById(R.id.iv_setting).performClick();
            text(dialog().getWindow().getDecorView(), room.getString(R.string.str_voice_setting_seat)).performClick();
            Dialog seats = dialog();
            // Picking 12 seats goes out as a count of 13 and shows the third row of chairs but not
            // the fourth.
            seats.findViewById(R.id.rb_voice_12_seat).performClick();
            seats.findViewById(R.id.btn_sure).performClick();
            ScreenSteps.waitFor(() -> room.findViewById(R.id.ll_third_row).isShown());
            assertEquals(13, lastSent(run, "update_active_count").getJSONObject("payload").getInt("count"));
            assertTrue(room.findViewById(R.id.ll_third_row).isShown());
            assertFalse(room.findViewById(R.id.ll_four_row).isShown());

            // The peer enters with the new password "4321", which also shows the change took
            // effect on the server.
            try (RoomPeer moon = new RoomPeer(run.game.url(), null, "2001", "audio", "4321", "u10002", "月下")) {
                ScreenSteps.waitFor(() -> chairNames(room).get(1).equals("月下"));
                assertEquals("2", ((TextView) room.findViewById(R.id.tv_online_number)).getText().toString());
                room.findViewById(R.id.iv_setting).performClick();
                text(dialog().getWindow().getDecorView(), room.getString(R.string.str_voice_setting_seat)).performClick();
                // With another member in the room the seat change is refused by a toast, and the
                // server still has only the one update_active_count.
                dialog().findViewById(R.id.btn_sure).performClick();
                ScreenSteps.idle();
                assertEquals(room.getString(R.string.str_voice_tips_cannot_change_seat), ShadowToast.getTextOfLatestToast());
                assertEquals(1, run.game.received("update_active_count").size());
            }
        }
    }

    /** The background screen lists, uploads a picked image, refuses deleting the one in use, deletes another and applies the choice: the room shows it, and another member is told. */
    @Test
    public void backgroundScreenUploadsDeletesAndAppliesBackgrounds() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            String base = run.backend.baseUrl();
            // The backend reports two default backgrounds, one earlier upload with image_id
            // "mine", and a default one in use.
            run.backend.answer("/room/background", "{\"code\":1000,\"data\":{\"upload_limit\":3,\"upload_times\":1,"
                    + "\"default_bg\":[\"" + base + "/bg/sea.jpg\",\"" + base + "/bg/wood.jpg\"],"
                    + "\"images\":[{\"url\":\"" + base + "/bg/mine.jpg\",\"image_id\":\"mine\"}],"
                    + "\"current\":{\"type\":\"default\",\"url\":\"" + base + "/bg/sea.jpg\"}}}");
            run.backend.answer("/room/addImage", "{\"code\":1000,\"data\":{}}");
            run.backend.answer("/room/deleteImage", "{\"code\":1000,\"data\":{}}");
            run.call(ROOM);
            Activity room = run.top();
            room.findViewById(R.id.iv_setting).performClick();
            text(dialog().getWindow().getDecorView(), room.getString(R.string.str_private_room_background_title)).performClick();
            run.settle();
            VoiceRoomBackGroundActivity screen = (VoiceRoomBackGroundActivity) run.top();
            GridView custom = screen.findViewById(R.id.custom_bg_gridview);
            GridView system = screen.findViewById(R.id.backgroud_gridview);
            ScreenSteps.waitFor(() -> custom.getAdapter() != null);
            assertEquals(2, system.getAdapter().getCount());
            assertEquals(2, custom.getAdapter().getCount()); // the uploaded image, then the add tile
            Screens.assertUsable(screen.getWindow().getDecorView());

            // the background in use can't be deleted
            custom.performItemClick(custom.getAdapter().getView(0, null, custom), 0, 0);
            custom.getOnItemLongClickListener().onItemLongClick(custom, null, 0, 0);
            assertEquals(room.getString(R.string.str_private_room_background_selected_delete_error), ShadowToast.getTextOfLatestToast());

            byte[] image = jpeg();
            File picked = new File(screen.getCacheDir(), "bg.jpg");
            Files.write(picked.toPath(), image);
            // a refused upload token drops the picked image's tile, and the user may pick again
            run.backend.answer("/image/token", "{\"code\":1001,\"message\":\"no token\"}");
            pick(screen, custom, picked);
            ScreenSteps.waitFor(() -> "no token".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("no token", ShadowToast.getTextOfLatestToast());
            assertEquals(2, custom.getAdapter().getCount());
            // With a token from the storage server, the upload goes through and the backend's
            // addImage carries room 2001 and the new image_id.
            run.backend.answer("/image/token", "{\"code\":1000,\"data\":{\"token\":\"" + run.storage.token("werewolf") + "\"}}");
            pick(screen, custom, picked);
            ScreenSteps.waitFor(() -> run.backend.last("/room/addImage") != null);
            JSONObject added = new JSONObject(run.backend.last("/room/addImage").body);
            assertEquals("2001", added.getString("room_id"));
            assertNotNull(run.storage.files.get(added.getString("image_id")));
            assertTrue(added.getString("url").endsWith(added.getString("image_id")));
            // Three tiles now: the new upload first, "mine" second, then the add tile.
            assertEquals(3, custom.getAdapter().getCount());

            // the former upload, not in use now, is deleted
            custom.getOnItemLongClickListener().onItemLongClick(custom, null, 1, 1);
            text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.delete)).performClick();
            ScreenSteps.waitFor(() -> run.backend.last("/room/deleteImage") != null);
            assertEquals("mine", new JSONObject(run.backend.last("/room/deleteImage").body).getString("image_id"));
            ScreenSteps.waitFor(() -> custom.getAdapter().getCount() == 2);

            // back applies the chosen one: the new upload, shown as the room's background
            try (RoomPeer moon = peer(run, "u10002", "月下")) {
                // Back applies the chosen background: the room sends update_background with the
                // new upload's id and type "custom", then the screen finishes.
                Screens.find(screen.getWindow().getDecorView(), v -> v instanceof TextView && "返回".contentEquals(((TextView) v).getText())).performClick();
                ScreenSteps.waitFor(() -> lastSent(run, "update_background") != null);
                JSONObject applied = lastSent(run, "update_background").getJSONObject("payload");
                assertEquals(added.getString("image_id"), applied.getString("image_id"));
                assertEquals("custom", applied.getString("type"));
                assertTrue(screen.isFinishing());
                byte[] kept = run.storage.files.get(added.getString("image_id"));
                // The stored bytes are decoded rather than compared with the source bitmap, since
                // JPEG changes colours slightly; the room's background must show this decoded
                // centre colour.
                Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
                int colour = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
                ScreenSteps.waitFor(() -> middlePixel(room.findViewById(R.id.iv_activity_bg)) == colour && moon.last("update_background") != null);
                assertEquals(colour, middlePixel(room.findViewById(R.id.iv_activity_bg)));
                assertEquals(added.getString("url"), moon.last("update_background").getJSONObject("payload").getString("url"));
            }
        }
    }

    /** The online list follows a join and a leave; the master blacklists a member from it. */
    @Test
    public void onlineListFollowsAJoinAndALeave() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call(ROOM);
            Activity room = run.top();
            room.findViewById(R.id.ll_online_container).performClick();
            run.settle();
            VoiceOnlineUsersActivity list = (VoiceOnlineUsersActivity) run.top();
            RecyclerView users = list.findViewById(R.id.list_online_users);
            // Before anyone joins, the list holds only the app's user.
            assertEquals(1, users.getAdapter().getItemCount());
            try (RoomPeer moon = peer(run, "u10002", "月下")) {
                ScreenSteps.waitFor(() -> users.getAdapter().getItemCount() == 2);
                ScreenSteps.idle();
                assertTrue(Screens.shows(list, "月下"));
                Screens.assertUsable(list.getWindow().getDecorView());
                // the master blacklists 月下, and confirms
                Screens.find(list.getWindow().getDecorView(), v -> v.getId() == R.id.btn_online_user_black && v.isShown()).performClick();
                dialog().findViewById(R.id.btn_sure).performClick();
                ScreenSteps.waitFor(() -> lastSent(run, "kick_out") != null);
                assertEquals("u10002", lastSent(run, "kick_out").getJSONObject("payload").getString("uid"));
            }
            // Once the peer is closed at the end of the try block and leaves, the list drops back
            // to one row.
            ScreenSteps.waitFor(() -> users.getAdapter().getItemCount() == 1);
            assertEquals(1, users.getAdapter().getItemCount());
        }
    }

    /** The speak bar's gift goes out as send_gift to the one picked (not to a tourist), the room's line names giver and gift; emotions show on the chairs; a score picked in the small games goes out. */
    @Test
    public void giftFromTheSpeakBarIsSentAndEmotionsShowOnTheChairs() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            AtomicReference<Integer> catalogue = new AtomicReference<>();
            // Loads the gift catalogue first and waits for its callback, so the gift screen has
            // gifts to list.
            GiftsSupervisor.RefreshAndCheckGiftManifestData(catalogue::set);
            ScreenSteps.waitFor(() -> catalogue.get() != null);
            run.call(ROOM);
            Activity room = run.top();
            try (RoomPeer moon = peer(run, "u10002", "月下"); RoomPeer guest = peer(run, "10003", "游客")) {
                ScreenSteps.waitFor(() -> chairNames(room).get(2).equals("游客"));
                room.findViewById(R.id.gift_button).performClick();
                ScreenSteps.idle();
                Dialog gift = dialog();
                ListView members = gift.findViewById(R.id.sytarex_friend);
                // The gift dialog lists three members; position 2 is the 游客 peer and is refused
                // with a toast, while position 1 (月下) opens the gift screen.
                assertEquals(3, members.getAdapter().getCount());
                members.performItemClick(null, 2, 2);
                assertEquals(room.getString(R.string.gifts_preset_to_tourist), ShadowToast.getTextOfLatestToast());
                members.performItemClick(null, 1, 1);
                run.settle();
                ExhibitionsActivity gifts = (ExhibitionsActivity) run.top();
                ExhibitionsFragment fragment = (ExhibitionsFragment) gifts.getSupportFragmentManager().findFragmentByTag("ExhibitionsFragment");
                ViewPager pager = fragment.getView().findViewById(R.id.gift_viewpager);
                ScreenSteps.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
                ScreenSteps.idle();
                // The pager is measured and laid out by hand at 1080 x 800 so its first page
                // exists as a child view to click.
                pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                pager.layout(0, 0, 1080, 800);
                GridView grid = (GridView) pager.getChildAt(0);
                grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
                ScreenSteps.waitFor(() -> lastSent(run, "send_gift") != null);
                JSONObject sent = lastSent(run, "send_gift").getJSONObject("payload");
                // The first gift goes out as gift_type "rose" to the picked peer, and the room's
                // line names the giver and the gift's shown name.
                assertEquals("u10002", sent.getString("peer_id"));
                assertEquals("rose", sent.getString("gift_type"));
                ScreenSteps.waitFor(() -> Screens.shows(room, "1号小狼: 送出 玫瑰"));
                assertTrue(Screens.shows(room, "1号小狼: 送出 玫瑰"));

                // the peer's emotion on chair 1, the user's own (from the speak bar) on chair 0: each its colour
                moon.send("show_emoticon", new JSONObject().put("mark", room.getString(R.string.str_voice_emotion_an)).put("url", ""));
                room.findViewById(R.id.btn_send_emotion).performClick();
                ScreenSteps.idle();
                View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                Screens.assertUsable(pop);
                RecyclerView emotions = pop.findViewById(R.id.rv_voice_emotion);
                // The popup's list is laid out by hand so position 0 has a view; tapping it sends
                // show_emoticon with that emotion's mark.
                emotions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                emotions.layout(0, 0, 1080, 800);
                emotions.getLayoutManager().findViewByPosition(0).performClick();
                // Waits until both chairs show a picture: chair 0 the user's own, chair 1 the
                // peer's.
                ScreenSteps.waitFor(() -> emotionColour(room, 0) != 0 && emotionColour(room, 1) != 0);
                assertEquals(0xffa51818, emotionColour(room, 0)); // the first emotion's placeholder: sweat.gif
                assertEquals(0xff89a518, emotionColour(room, 1)); // love.gif
                assertEquals(room.getString(R.string.str_voice_emotion_lh),
                        lastSent(run, "show_emoticon").getJSONObject("payload").getString("mark"));

                // the small games' score: 8 of 9
                room.findViewById(R.id.pass_view).performClick();
                ScreenSteps.idle();
                RecyclerView games = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_voice_small_game);
                games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                games.layout(0, 0, 1080, 800);
                ((View) text(games, room.getString(R.string.str_voice_game_points)).getParent()).performClick();
                Dialog score = dialog();
                score.findViewById(R.id.tv_num_8).performClick();
                score.findViewById(R.id.btn_sure).performClick();
                ScreenSteps.waitFor(() -> lastSent(run, "show_game_emoticon") != null);
                // Picking 8 goes out as res 8 inside the payload's data object.
                assertEquals(8, lastSent(run, "show_game_emoticon").getJSONObject("payload").getJSONObject("data").getInt("res"));
            }
        }
    }

    /** The middle pixel of the emotion a chair shows, 0 while it shows none. */
    private static int emotionColour(Activity room, int position) {
        // Reads the chair's emotion image through `middlePixel`, so 0 means the chair shows no
        // emotion.
        return middlePixel(chair(room, position).findViewById(R.id.iv_chair_emotion));
    }

    /** The middle pixel of the picture an ImageView shows, 0 while it shows none. */
    private static int middlePixel(View view) {
        // Hidden views and drawables that aren't bitmaps give 0, so callers can poll until a real
        // picture is shown.
        if (view.getVisibility() != View.VISIBLE || !(((android.widget.ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap frame = ((BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
        // The pixel at half width and height, e.g. (16, 12) for a 32 x 24 bitmap.
        return frame == null ? 0 : frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    /**
     * At the spy game's end a player sees its result: both words, each side's result and members, laid out for a
     * phone; 朋友圈 shares a picture of the screen's size that the words are drawn in.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spyGameEndShowsTheResultToAPlayer() throws Exception {
        try (AppStart.Run run = new AppStart.Run(); RoomPeer master = peer(run, "u10002", "月下")) {
            run.call(ROOM);
            // Installing a package with this name makes the share target appear installed, so
            // sharing goes on to send an intent instead of failing.
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(run.top().getPackageManager()).installPackage(weChat);
            // a failed bomb attempt is told on the room's card
            run.game.push("2001", "uc_guess_word_result", new JSONObject().put("success", false).put("duration", 0));
            TextView card = run.top().findViewById(R.id.tv_card_system_msg);
            ScreenSteps.waitFor(() -> "爆词失败".contentEquals(card.getText()));
            assertEquals("爆词失败", card.getText().toString());
            Bitmap first = spyGameOverPicture(run, "梨", "苹果");
            View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            for (String shown : Arrays.asList("梨", "苹果", "卧底胜利", "平民失败", "小狼", "月下")) {
                assertNotNull(shown, text(result, shown));
            }
            // At 360 x 640 dp and xxhdpi (3 pixels per dp) the screen is 1080 x 1920 pixels, and
            // the shared picture must match it.
            assertEquals(Arrays.asList(1080, 1920), Arrays.asList(first.getWidth(), first.getHeight()));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            // the same game with other words: only the words tell the two pictures apart
            assertFalse(first.sameAs(spyGameOverPicture(run, "桃", "香蕉")));
        }
    }

    /** Ends a spy game with these words, checks its result dialog and shares it to 朋友圈: the picture handed on. */
    private static Bitmap spyGameOverPicture(AppStart.Run run, String spyWord, String goodWord) throws Exception {
        // The spy's word goes to position 1 and the civilians' word to position 0; winners [1]
        // gives the spy side's win.
        JSONObject roles = new JSONObject()
                .put("undercover", new JSONArray().put(new JSONObject().put("position", 1).put("detail", spyWord)))
                .put("people", new JSONArray().put(new JSONObject().put("position", 0).put("detail", goodWord)));
        run.game.push("2001", "game_over", new JSONObject().put("roles", roles).put("winners", new JSONArray().put(1)));
        // Both checks are needed: a dismissed result dialog from the previous game is still the
        // latest dialog until the new one shows.
        ScreenSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VoiceVictoryOrFailureDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Activity room = run.top();
        dialog().findViewById(R.id.iv_share_moments).performClick();
        ScreenSteps.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent send = shadowOf(room).getNextStartedActivity();
        // The shared image travels as a content URI in EXTRA_STREAM; decoding it gives the picture
        // that was handed on.
        try (InputStream in = room.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Where the topics allow it the room shrinks to its window, keeps its socket, comes back on a tap and leaves on close. */
    @Test
    public void roomShrinksToItsWindowComesBackAndLeavesFromIt() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // A config with mini mode off and no room types makes the small-window button refuse
            // with a toast and leave the room open.
            run.backend.answer("/config/audio", "{\"code\":1000,\"data\":{\"mini_mode\":false,\"audio_room_types\":[]}}");
            run.call(ROOM);
            Activity room = run.top();
            room.findViewById(R.id.iv_small_window).performClick();
            assertEquals(room.getString(R.string.str_voice_small_window_unsupported), ShadowToast.getTextOfLatestToast());
            assertFalse(room.isFinishing());
            room.findViewById(R.id.iv_back).performClick();
            Dialog leave = dialog();
            // Cancelling the leave dialog keeps the room.
            leave.findViewById(R.id.btn_cancel).performClick();
            assertFalse(room.isFinishing());
        }
        try (AppStart.Run run = new AppStart.Run()) {
            run.call(ROOM);
            Activity room = run.top();
            room.findViewById(R.id.iv_small_window).performClick();
            run.settle();
            // With the default config the room finishes and the lobby comes back on top, holding
            // the floating window `sw_float`.
            Activity lobby = RNActivityManager.INSTANCE.GetRNActivity();
            assertTrue(room.isFinishing());
            assertEquals(lobby, run.top());
            View window = lobby.findViewById(R.id.sw_float);
            assertNotNull(window);
            Screens.assertUsable(lobby.getWindow().getDecorView());
            try (RoomPeer moon = peer(run, "u10002", "月下")) {
                moon.send("chat", new JSONObject().put("message", "还在吗"));
                ScreenSteps.idle();
                // While the room is shrunk its socket stays in the room: a peer's chat arrives and
                // no leave has been sent.
                assertTrue(run.game.received("leave").isEmpty());
                long now = android.os.SystemClock.uptimeMillis();
                // A down and up at the same point and time is a tap, which reopens the room and
                // removes the floating window.
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
                run.settle();
                Activity back = run.top();
                assertEquals(VoiceRoomActivity.class, back.getClass());
                assertNull(lobby.findViewById(R.id.sw_float));
                // The reopened room shows the same seats, online count and the chat sent while it
                // was shrunk, read from the kept socket state.
                assertEquals(Arrays.asList("小狼", "月下"), chairNames(back).subList(0, 2));
                assertEquals("2", ((TextView) back.findViewById(R.id.tv_online_number)).getText().toString());
                assertTrue(Screens.shows(back, "还在吗") || Screens.find(back.getWindow().getDecorView(),
                        v -> v instanceof TextView && ((TextView) v).getText().toString().contains("还在吗")) != null);

                back.findViewById(R.id.iv_small_window).performClick();
                run.settle();
                // Closing the floating window leaves the room: exactly one leave reaches the
                // server and the peer sees it.
                lobby.findViewById(R.id.sw_close).performClick();
                ScreenSteps.waitFor(() -> moon.last("leave") != null);
                assertNull(lobby.findViewById(R.id.sw_float));
                assertEquals(1, run.game.received("leave").size());
            }
        }
    }

    /** The room's share sheet lists friends to invite; only once the room is bought can its owner share the deed: the sheet holds that deed and hands its image to the app; without the app, a toast. */
    @Test
    public void boughtRoomSharesAnImageOfItsDeed() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            run.call(ROOM);
            Activity room = run.top();
            // the room's own share: its sheet's fourth row invites friends, listed by the lobby page
            room.findViewById(R.id.iv_share).performClick();
            run.settle();
            ((ListView) Screens.find(dialog().getWindow().getDecorView(), v -> v instanceof ListView)).performItemClick(null, 3, 3);
            // Answers as the lobby page does, through the native module, with one friend; the
            // invite dialog must then list that friend.
            run.host.invoke("NativeJSModule", "sendMessageToNative", new JSONObject().put("action", "ACTION_REQUEST_FRIENDS_LIST")
                    .put("params", new JSONObject().put("list", new JSONArray().put(new JSONObject().put("id", "u10005")
                            .put("name", "阿花").put("status", "1").put("game", new JSONObject().put("level", 7))))).toString());
            ScreenSteps.idle();
            Dialog invite = dialog();
            assertNotNull(text(invite.getWindow().getDecorView(), "阿花"));
            invite.findViewById(R.id.btn_cancel).performClick();
            run.settle();
            assertEquals(room, run.top());

            room.findViewById(R.id.iv_setting).performClick();
            // Before the room is bought the settings have no deed-share entry.
            assertNull(text(dialog().getWindow().getDecorView(), room.getString(R.string.str_voice_setting_deed_share)));
            text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.str_voice_setting_deed)).performClick();
            Dialog buy = dialog();
            buy.findViewById(R.id.btn_sure).performClick();
            // Confirming the purchase sends purchase_room; after that the settings show the
            // deed-share entry.
            ScreenSteps.waitFor(() -> lastSent(run, "purchase_room") != null);
            ScreenSteps.idle();

            room.findViewById(R.id.iv_setting).performClick();
            text(dialog().getWindow().getDecorView(), room.getString(R.string.str_voice_setting_deed_share)).performClick();
            run.settle();
            Activity share = run.top();
            VoiceDeedShareBean deed = (VoiceDeedShareBean) share.getIntent().getSerializableExtra("deed");
            // The share screen gets the deed as a serializable extra carrying the room's id and
            // title and its owner's id and name.
            assertEquals(Arrays.asList("2001", "房间 2001", "u10001", "小狼"), Arrays.asList(deed.roomId, deed.roomTitle, deed.ownerId, deed.ownerName));
            Dialog sheet = dialog();
            sheet.findViewById(R.id.ll_share_to_wechat).performClick();
            ScreenSteps.idle();
            // Without the target app installed the share ends in the share_error toast.
            assertEquals(room.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(share.getPackageManager()).installPackage(weChat);
            sheet.findViewById(R.id.ll_share_to_wechat).performClick();
            ScreenSteps.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            // With the package installed the share is an ACTION_SEND of an image whose stream
            // decodes to a bitmap.
            try (InputStream in = share.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }
    }

    private static byte[] jpeg() {
        // A 32 x 24 bitmap of one colour, so its centre pixel after JPEG encoding and decoding is
        // predictable enough to compare.
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
