package cybemex.thirdparty.leancloud.chatkit;

import static cybemex.project.ScreenSteps.idle;
import static cybemex.project.ScreenSteps.open;
import static cybemex.project.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ResourceIds;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.JsonUtils;
import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;
import cybemex.project.common.exhibition.gift.GiftLocalManifestManager;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMImageActivity;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMConstants;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

/** Chat: two IM users' conversation, the full-screen image, a gift message sent from elsewhere. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobsTest {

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
        ScreenSteps.logIn(backend);
        backend.answer("/user/info", "{\"code\":1000,\"data\":{\"is_friend\":true}}");
        LCChatKit.getInstance().open("me", null);
    }

    /** The texts each message of the chat list shows, through the list's own holders. */
    @SuppressWarnings("unchecked")
    static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = root.findViewById(ResourceIds.Id.fragment_chat_rv_chat);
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
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The peer's IM client comes online; "me" opens the single chat with it as the app does. */
    static View openChatWith(String peerId) {
        AVIMClient.getInstance(peerId).open(new AVIMClientCallback() {
            public void done(AVIMClient client, AVIMException e) { }
        });
        UserData peer = UserData.createUserData(peerId, "Peer", 1, "");
        UserData me = UserData.createUserData("me", "Me", 0, "");
        LCIMConversationActivity activity = open(LCIMConversationActivity.class,
                host -> LCIMConversationActivity.Launch(host, "", peerId, peer, me, true));
        idle();
        assertFalse(activity.isFinishing());
        return activity.getWindow().getDecorView();
    }

    /** The stored messages of the peer's conversation with "me", oldest first. */
    static List<AVIMMessage> messagesOf(String peerId) {
        AtomicReference<List<AVIMMessage>> got = new AtomicReference<>();
        AVIMClient.getInstance(peerId).createConversation(Collections.singletonList("me"), "", null, false, true,
                new AVIMConversationCreatedCallback() {
                    public void done(AVIMConversation conversation, AVIMException e) {
                        conversation.queryMessages(new AVIMMessagesQueryCallback() {
                            public void done(List<AVIMMessage> list, AVIMException e) { got.set(list); }
                        });
                    }
                });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void twoUsersExchangeMessagesThatShowInTheList() {
        View root = openChatWith("peer");
        ViewGroup bar = root.findViewById(ResourceIds.Id.fragment_chat_inputbottombar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                ((EditText) bar.getChildAt(i)).setText("hello peer");
            }
        }
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        idle();

        AVIMMessage received = messagesOf("peer").get(0);
        assertEquals("hello peer", ((AVIMTextMessage) received).getText());
        AVIMTextMessage answer = new AVIMTextMessage();
        answer.setText("hi me");
        AVIMClient.getInstance("peer").getConversation(received.getConversationId()).sendMessage(answer, null,
                new AVIMConversationCallback() {
                    public void done(AVIMException e) { }
                });
        idle();
        List<String> texts = shownTexts(root);
        assertTrue(texts.toString(), texts.contains("hello peer") && texts.contains("hi me"));
    }

    @Test
    public void fullScreenImageShowsTheLocalPicture() throws Exception {
        File file = File.createTempFile("chat", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCIMImageActivity.class)
                .putExtra(LCIMConstants.IMAGE_LOCAL_PATH, file.getPath());
        ImageView image = Robolectric.buildActivity(LCIMImageActivity.class, intent).setup().get().findViewById(com.R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() != null);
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
