package cybemex.thirdparty.leancloud.chatkit;

import static cybemex.project.ScreenSteps.idle;
import static cybemex.project.ScreenSteps.open;
import static cybemex.project.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.datasource.GlobalUserState;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.JsonUtils;
import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.game.WereWolfGameActivity;
import cybemex.project.common.exhibition.gift.GiftLocalManifestManager;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMImageActivity;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarRecordEvent;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMAudioHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;
import cybemex.thirdparty.leancloud.chatkit.viewholder.LCIMChatItemImageHolder;

/**
 * Chat: two IM users' conversation (texts, images, voice), the full-screen image and the voice
 * played, a room invitation card, a gift message sent from elsewhere.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobsTest {

    /**
     * Created once in start and closed in stop; every test logs in against it and gets its canned
     * answers.
     */
    static BackendStandIn backend;

    @BeforeClass
    public static void start() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stop() {
        backend.close();
    }

    @Before
    public void logIn() {
        // Log in first, then make any /user/info request answer code 1000 with is_friend true,
        // then open the kit for "me", whose chats every test views.
        ScreenSteps.logIn(backend);
        backend.answer("/user/info", "{\"code\":1000,\"data\":{\"is_friend\":true}}");
        LCChatKit.getInstance().open("me", null);
        // the device's player knows every sound as 3 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The microphone: what the input bar's recorder was told to record is there when it is sent. */
    @Subscribe(priority = 1)
    public void speak(LCIMInputBottomBarRecordEvent event) throws Exception {
        // Runs on the input bar's record event before default-priority subscribers, because
        // EventBus calls higher priorities first, so the recorder's path holds a non-empty file;
        // it only fires while a test has registered this object.
        Files.write(new File(event.audioPath).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0x3c});
    }

    static File picture(int width) throws Exception {
        // Each call makes a new temp PNG 30 pixels high whose width is given, so 40 + i for i = 1
        // gives a 41 by 30 picture and every sent picture is a distinct file.
        File file = File.createTempFile("chat", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static View shownText(View root, String text) {
        // Matches only views that are shown and whose text equals the given text exactly.
        return Screens.find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
    }

    /** The holders the chat list makes for its messages, each bound to its message. */
    @SuppressWarnings("unchecked")
    static List<RecyclerView.ViewHolder> rows(View root) {
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        RecyclerView list = root.findViewById(R.id.fragment_chat_rv_chat);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Each call creates and binds a fresh holder for every adapter position instead of reading
        // the list's attached children, so positions without a laid-out view are seen too, and
        // holders from two calls are never the same objects.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    /** The picture an image row shows (the row's image without an id: not the avatar or sex). */
    static ImageView pictureOf(RecyclerView.ViewHolder row) {
        // Only the id-less ImageView counts as the picture; the loop then waits until it has a
        // drawable, so callers get a loaded picture.
        ImageView picture = Screens.find(row.itemView, v -> v instanceof ImageView && v.getId() == View.NO_ID);
        waitFor(() -> picture.getDrawable() != null);
        return picture;
    }

    /** The texts each message of the chat list shows, through the list's own holders. */
    static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(root)) {
            collect(row.itemView, texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // Walks the tree depth first, adding a view's text before its children's, and keeps hidden
        // TextViews too, unlike shownText.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The peer's IM client comes online; "me" opens the single chat with it as the app does. */
    static View openChatWith(String peerId) {
        return openChat("me", peerId).getWindow().getDecorView();
    }

    /** The chat of the signed-in IM user with the peer, as the app opens it. */
    static LCIMConversationActivity openChat(String userId, String peerId) {
        // Brings the peer's client online so it can later create the conversation; open errors are
        // ignored.
        AVIMClient.getInstance(peerId).open(new AVIMClientCallback() {
            public void done(AVIMClient client, AVIMException e) { }
        });
        UserData peer = UserData.createUserData(peerId, "Peer", 1, "");
        UserData me = UserData.createUserData(userId, "Me", 0, "");
        // The launch passes an empty first argument, the peer's id and the two users' data; once
        // the main looper is idle the activity must not be finishing, which would mean it closed
        // itself.
        LCIMConversationActivity activity = open(LCIMConversationActivity.class,
                host -> LCIMConversationActivity.Launch(host, "", peerId, peer, me, true));
        idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    /** The peer's side of its conversation with "me". */
    static AVIMConversation conversationOf(String peerId) {
        AtomicReference<AVIMConversation> got = new AtomicReference<>();
        // Members are just "me", with no attributes; the last flag asks for a unique conversation,
        // so each call for the same peer returns the one conversation earlier messages went into.
        AVIMClient.getInstance(peerId).createConversation(Collections.singletonList("me"), "", null, false, true,
                new AVIMConversationCreatedCallback() {
                    public void done(AVIMConversation conversation, AVIMException e) { got.set(conversation); }
                });
        // Polls until the callback has stored a conversation; a failed creation stores null and
        // the wait goes on.
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /** The stored messages of the peer's conversation with "me", oldest first. */
    static List<AVIMMessage> messagesOf(String peerId) {
        AtomicReference<List<AVIMMessage>> got = new AtomicReference<>();
        conversationOf(peerId).queryMessages(new AVIMMessagesQueryCallback() {
            public void done(List<AVIMMessage> list, AVIMException e) { got.set(list); }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    static void send(AVIMConversation conversation, AVIMMessage message) {
        // No options are passed and send errors are ignored; idling afterwards lets delivery to
        // the other side be processed before callers check anything.
        conversation.sendMessage(message, null, new AVIMConversationCallback() {
            public void done(AVIMException e) { }
        });
        idle();
    }

    /** Each side's two texts, two pictures and voice, as one side's chat list shows them. */
    static void showsTheExchange(View root) {
        List<String> texts = shownTexts(root);
        // Each side typed "hello peer 1/2" or "hi me 1/2", so all four texts must appear whichever
        // side's list is checked.
        for (String text : Arrays.asList("hello peer 1", "hello peer 2", "hi me 1", "hi me 2")) {
            assertTrue(texts.toString(), texts.contains(text));
        }
        // One voice from each side, each labelled with the 3 s length the media player reports.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "语音 3\""));
        int pictures = 0;
        for (RecyclerView.ViewHolder row : rows(root)) {
            if (row instanceof LCIMChatItemImageHolder) {
                pictureOf(row);
                pictures++;
            }
        }
        // Two pictures from each side, each having to load before it counts.
        assertEquals(4, pictures);
    }

    @Test
    public void twoUsersExchangeTextsPicturesAndVoiceThatShowInBothLists() throws Exception {
        // Recording needs the microphone permission granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registered so speak writes the recorder's file; it stays registered only until the
        // button is released.
        EventBus.getDefault().register(this);
        LCIMConversationActivity chat = openChat("me", "peer");
        View root = chat.getWindow().getDecorView();
        for (int i = 1; i <= 2; i++) {
            // Each round types a text and sends it with the 发送 button, then taps 图片, which starts
            // a picker for a result; answering that request with a file URI sends the picture, 41
            // then 42 pixels wide.
            Screens.<EditText>find(root, v -> v instanceof EditText).setText("hello peer " + i);
            shownText(root, "发送").performClick();
            shownText(root, "图片").performClick();
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(40 + i))));
            idle();
        }
        // Press and hold: ACTION_DOWN must switch the label to 松开发送, and ACTION_UP with an event
        // time 3000 ms later ends the recording.
        View record = shownText(root, "按住说话");
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shownText(root, "松开发送") != null);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_UP, 0, 0, 0));
        // Removed from the bus so this test object gets no later record events.
        EventBus.getDefault().unregister(this);
        idle();

        AVIMConversation peerSide = conversationOf("peer");
        for (int i = 1; i <= 2; i++) {
            AVIMTextMessage text = new AVIMTextMessage();
            text.setText("hi me " + i);
            send(peerSide, text);
            send(peerSide, new AVIMImageMessage(picture(50 + i).getPath()));
        }
        // An empty temp file serves as the peer's voice.
        File voice = File.createTempFile("voice", ".amr");
        send(peerSide, new AVIMAudioMessage(voice.getPath()));
        // Five messages from "me" (2 texts, 2 pictures, 1 voice) and five from the peer, all in
        // the one conversation.
        assertEquals(10, messagesOf("peer").size());
        showsTheExchange(root);

        // the peer reads them: "me"'s own messages say so
        peerSide.read();
        idle();
        // The read state shows on "me"'s right-side rows as a visible status reading 已读.
        assertTrue(rows(root).stream().anyMatch(row -> {
            TextView status = row.itemView.findViewById(R.id.chat_right_tv_status);
            return status != null && status.getVisibility() == View.VISIBLE && "已读".contentEquals(status.getText());
        }));

        // Switching the kit to "peer" and opening the chat from its side must show the same ten
        // messages.
        LCChatKit.getInstance().open("peer", null);
        idle();
        showsTheExchange(openChat("peer", "me").getWindow().getDecorView());
    }

    @Test
    public void aReceivedPictureOpensFullScreenAndAReceivedVoicePlays() throws Exception {
        // The chat opens before anything is sent, so both messages arrive in a list already on
        // screen.
        View root = openChatWith("artist");
        File picture = picture(40);
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        AVIMConversation friendSide = conversationOf("artist");
        send(friendSide, new AVIMImageMessage(picture.getPath()));
        send(friendSide, new AVIMAudioMessage(voice.getPath()));
        // the sender's files are gone: the receiver has them from the server
        assertTrue(picture.delete() && voice.delete());

        List<RecyclerView.ViewHolder> rows = rows(root);
        // Row 0 is the picture, sent first; tapping it starts the full-screen activity, which is
        // then built from that same intent.
        pictureOf(rows.get(0)).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImageView full = Robolectric.buildActivity(LCIMImageActivity.class, intent).setup().get().findViewById(com.R.id.imageView);
        waitFor(() -> full.getDrawable() != null);
        assertTrue(full.getDrawable() != null);

        // Index 1 is the voice; its file URL is the key the audio helper reports playing for.
        AVIMAudioMessage received = (AVIMAudioMessage) messagesOf("artist").get(1);
        View play = Screens.find(rows.get(1).itemView, v -> v instanceof TextView && "语音 3\"".contentEquals(((TextView) v).getText()));
        // The voice row toggles: the first tap starts playback and the second stops it.
        play.performClick();
        assertTrue(LCIMAudioHelper.getInstance().isPlaying(received.getFileUrl()));
        play.performClick();
        assertFalse(LCIMAudioHelper.getInstance().isPlaying(received.getFileUrl()));
    }

    @Test
    public void aRoomInvitationCardEntersTheRoom() throws Exception {
        // The run is closed when the block ends, whatever the result.
        try (AppStart.Run run = new AppStart.Run()) {
            AVIMClient.getInstance("u10002").open(new AVIMClientCallback() {
                public void done(AVIMClient client, AVIMException e) { }
            });
            // in no game (a game an earlier test left open would refuse the room)
            GlobalUserState.getGlobalState().setGaming(false);
            // The app itself opens a chat between u10002 and u10001 through this command, and root
            // is the screen it leaves on top.
            run.call("startChat '' u10002 月下 2 '' u10001 小狼 1 ''");
            View root = run.top().getWindow().getDecorView();
            // The invitation card reads the room id, password and game type from these attributes;
            // the first card has an empty password.
            Map<String, Object> room = new HashMap<>();
            room.put("ROOM_ID", "2005");
            room.put("ROOM_PASSWORD", "");
            room.put("GAME_TYPE", "simple_9");
            AVIMSytarexMessage invite = new AVIMSytarexMessage();
            invite.setText("邀请你进入房间 2005");
            invite.setAttrs(room);
            AtomicReference<AVIMConversation> conversation = new AtomicReference<>();
            AVIMClient.getInstance("u10002").createConversation(Collections.singletonList("u10001"), "", null, false, true,
                    new AVIMConversationCreatedCallback() {
                        public void done(AVIMConversation c, AVIMException e) { conversation.set(c); }
                    });
            waitFor(() -> conversation.get() != null);
            send(conversation.get(), invite);
            // A copy differing only in the password, sent as a second card at position 1.
            Map<String, Object> lockedRoom = new HashMap<>(room);
            lockedRoom.put("ROOM_PASSWORD", "8888");
            AVIMSytarexMessage locked = new AVIMSytarexMessage();
            locked.setText("邀请你进入房间 2005");
            locked.setAttrs(lockedRoom);
            send(conversation.get(), locked);

            // the list reuses the first card's holder, its password line hidden, for the second
            RecyclerView.ViewHolder reused = rows(root).get(0);
            ((RecyclerView) root.findViewById(R.id.fragment_chat_rv_chat)).getAdapter().onBindViewHolder(reused, 1);
            assertTrue(Screens.find(reused.itemView, v -> v instanceof TextView
                    && ((TextView) v).getText().toString().equals("密码：8888")).getVisibility() == View.VISIBLE);
            // The tappable card is the parent of the room-number text in the first row.
            View card = (View) Screens.find(rows(root).get(0).itemView, v -> v instanceof TextView
                    && ((TextView) v).getText().toString().equals("房间号：2005")).getParent();
            card.performClick();
            run.settle();
            assertEquals(WereWolfGameActivity.class, run.top().getClass());
            JSONObject enter = run.game.received("enter").get(1).getJSONObject("payload");
            assertEquals("2005", enter.getString("room_id"));
            assertEquals("simple_9", enter.getString("type"));
        }
    }

    @Test
    public void giftSentFromElsewhereReachesThePeerAndShowsInTheOpenChat() {
        // A local manifest with one gift, rose named 玫瑰 with popular 5, supplies the name and the
        // 人气 +5 line the chat shows.
        GiftLocalManifestManager.aManager.saveGiftManifest(JsonUtils.getGson().fromJson(
                "{\"rev\":1,\"gifts\":[{\"gift_type\":\"rose\",\"name\":\"玫瑰\",\"popular\":5,\"status\":1}]}", GiftManifest.class));
        View root = openChatWith("friend");
        // The sender is whoever the kit has open, here "me"; "0.5" comes back as the message's
        // GIFT_REBATE.
        LeanCloudChatHelper.sendGiftMessageIntoConversationAsync("rose", "friend", "Friend", "", 1, "0.5");
        idle();

        // The gift is the conversation's only message, so it is at index 0.
        AVIMGiftMessage gift = (AVIMGiftMessage) messagesOf("friend").get(0);
        assertEquals("me", gift.getAttrs().get("USER_ID"));
        assertEquals("rose", gift.getAttrs().get("GIFT_TYPE"));
        assertEquals("0.5", gift.getAttrs().get("GIFT_REBATE"));
        assertTrue(gift.getText().contains("玫瑰"));
        // The already-open chat must show the gift's name and popularity line without reopening.
        List<String> shown = shownTexts(root);
        assertTrue(shown.toString(), shown.contains("玫瑰") && shown.contains("人气 +5"));
    }
}
