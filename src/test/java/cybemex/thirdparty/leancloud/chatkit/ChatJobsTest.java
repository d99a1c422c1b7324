package cybemex.thirdparty.leancloud.chatkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.callback.*;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;
import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMImageActivity;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.exhibition.gift.GiftLocalManifestManager;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cn.sytarex.support.JsonUtils;

/** Chat jobs: a conversation between two IM users, the full-screen image, messages sent from elsewhere. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobsTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Before
    public void logIn() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        GlobalUserState state = GlobalUserState.getGlobalState();
        state.setToken("tok-1");
        state.setUserId("me");
        state.setUserName("Me");
        backend.answer("/user/info", "{\"code\":1000,\"data\":{\"is_friend\":true}}");
        LCChatKit.getInstance().open("me", null);
    }

    /** Runs the main looper while background work (requests, Rx threads) comes back to it. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of each message of the chat list, as its holders show them. */
    @SuppressWarnings("unchecked")
    static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = root.findViewById(com.ResourceIds.Id.fragment_chat_rv_chat);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            collect(holder.itemView, texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens the single chat with the peer as the app does. */
    static View openChatWith(String peerId) {
        AVIMClient.getInstance(peerId).open(new AVIMClientCallback() {
            public void done(AVIMClient client, AVIMException e) { }
        });
        UserData peer = UserData.createUserData(peerId, "Peer", 1, "");
        UserData me = UserData.createUserData("me", "Me", 0, "");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LCIMConversationActivity.Launch(host, "", peerId, peer, me, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        LCIMConversationActivity activity = Robolectric.buildActivity(LCIMConversationActivity.class, intent).setup().get();
        idle();
        assertFalse(activity.isFinishing());
        return activity.getWindow().getDecorView();
    }

    static List<AVIMMessage> messagesOf(String peerId) {
        AtomicReference<AVIMConversation> conv = new AtomicReference<>();
        AVIMClient.getInstance(peerId).createConversation(java.util.Arrays.asList("me"), "", null, false, true, new AVIMConversationCreatedCallback() {
            public void done(AVIMConversation c, AVIMException e) { conv.set(c); }
        });
        idle();
        AtomicReference<List<AVIMMessage>> got = new AtomicReference<>();
        conv.get().queryMessages(new AVIMMessagesQueryCallback() {
            public void done(List<AVIMMessage> list, AVIMException e) { got.set(list); }
        });
        idle();
        return got.get();
    }

    @Test
    public void twoUsersExchangeMessagesThatShowInTheList() {
        View root = openChatWith("peer");

        // me types and sends
        ViewGroup bar = root.findViewById(com.ResourceIds.Id.fragment_chat_inputbottombar);
        EditText input = null;
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof EditText) input = (EditText) bar.getChildAt(i);
        input.setText("hello peer");
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle();

        // the peer finds the conversation and answers
        AVIMMessage received = messagesOf("peer").get(0);
        assertEquals("hello peer", ((AVIMTextMessage) received).getText());
        AVIMTextMessage answer = new AVIMTextMessage();
        answer.setText("hi me");
        AVIMClient.getInstance("peer").getConversation(received.getConversationId()).sendMessage(answer, null, new AVIMConversationCallback() {
            public void done(AVIMException e) { }
        });
        idle();

        List<String> texts = shownTexts(root);
        assertTrue(texts.toString(), texts.contains("hello peer"));
        assertTrue(texts.toString(), texts.contains("hi me"));
    }

    @Test
    public void fullScreenImageShowsTheLocalPicture() throws Exception {
        java.io.File file = java.io.File.createTempFile("chat", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCIMImageActivity.class)
                .putExtra(cybemex.thirdparty.leancloud.chatkit.utils.LCIMConstants.IMAGE_LOCAL_PATH, file.getPath());
        LCIMImageActivity activity = Robolectric.buildActivity(LCIMImageActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(com.R.id.imageView);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void giftSentFromElsewhereReachesThePeerAndShowsInTheOpenChat() {
        GiftLocalManifestManager.aManager.saveGiftManifest(JsonUtils.getGson().fromJson(
                "{\"rev\":1,\"gifts\":[{\"gift_type\":\"rose\",\"name\":\"玫瑰\",\"popular\":5,\"status\":1}]}", GiftManifest.class));
        View root = openChatWith("friend");
        LeanCloudChatHelper.sendGiftMessageIntoConversationAsync("rose", "friend", "Friend", "", 1, "0.5");
        idle();

        AVIMGiftMessage gift = (AVIMGiftMessage) messagesOf("friend").get(0);
        assertEquals("me", gift.getAttrs().get("USER_ID"));
        assertEquals("rose", gift.getAttrs().get("GIFT_TYPE"));
        assertEquals("0.5", gift.getAttrs().get("GIFT_REBATE"));
        assertTrue(gift.getText().contains("玫瑰"));
        List<String> shown = shownTexts(root);
        assertTrue(shown.toString(), shown.contains("玫瑰") && shown.contains("人气 +5"));
    }
}
