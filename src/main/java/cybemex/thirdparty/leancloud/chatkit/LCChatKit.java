/*
 * Keeps one process-wide instance that, when created, registers the default IM message and
 * conversation handlers and subscribes to the EventBus. Whether a client is open is derived only
 * from currentUserId: open records it after a successful open, close clears it, and getClient
 * rebuilds the client from it. FromChatEvent is handled on the main thread.
 */
package cybemex.thirdparty.leancloud.chatkit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import cybemex.project.common.activity.LaunchActivity;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.thirdparty.leancloud.chatkit.event.FromChatEvent;
import cybemex.thirdparty.leancloud.chatkit.handler.LCIMConversationHandler;
import cybemex.thirdparty.leancloud.chatkit.handler.LCIMMessageHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The IM login of the app: one client, opened with the user id after the user logs in and
 * closed on logout. getClient() is null while no client is open. A room invitation accepted in a
 * chat enters that room from here.
 */
public final class LCChatKit {

    /**
     * Created eagerly, so the handler registration and EventBus subscription happen once, when the
     * class is first used.
     */
    private static final LCChatKit INSTANCE = new LCChatKit();

    private String currentUserId;
    private LCChatProfileProvider profileProvider;

    private LCChatKit() {
        AVIMMessageManager.registerDefaultMessageHandler(new LCIMMessageHandler());
        AVIMMessageManager.setConversationEventHandler(new LCIMConversationHandler());
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FromChatEvent event) {
        LaunchActivity.enterRoom(event.activity, IntentDataHelper.TYPE_EVENT_ROOM_FROM_CHAT,
                event.event.password, event.event.gameType, event.event.roomId);
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    public void setProfileProvider(LCChatProfileProvider provider) {
        profileProvider = provider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }

    public void open(final String userId, final AVIMClientCallback callback) {
        AVIMClient.getInstance(userId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    // Only a successful open records the user; on failure currentUserId is
                    // unchanged and the error still reaches the callback.
                    currentUserId = userId;
                }
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        AVIMClient client = getClient();
        if (client == null) {
            if (callback != null) {
                // With no open client the callback gets an UNKNOWN AVIMException instead of a
                // close result, and nothing else changes.
                callback.done(null, new AVIMException(AVIMException.UNKNOWN, "no client is open"));
            }
            return;
        }
        // Cleared before the close result arrives, so getClient returns null at once even if the
        // close later fails.
        currentUserId = null;
        client.close(callback);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public AVIMClient getClient() {
        // AVIMClient.getInstance for the recorded user, or null when no open has succeeded since
        // the last close.
        return currentUserId == null ? null : AVIMClient.getInstance(currentUserId);
    }
}
