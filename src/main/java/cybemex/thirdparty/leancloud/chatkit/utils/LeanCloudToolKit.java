package cybemex.thirdparty.leancloud.chatkit.utils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.List;

import cybemex.thirdparty.leancloud.chatkit.LCChatKit;

public class LeanCloudToolKit {

    /**
     * Finds the conversation by id and sends the message into the first one found (with a
     * receipt). The callback gets the conversations found once the send is done, or the error of
     * the query or the send; no client is an error too.
     */
    public static void SendMessageIntoConversation(String conversationId, final AVIMMessage message,
                                                   final AVIMConversationQueryCallback callback) {
        if (LCChatKit.getInstance().getClient() == null) {
            callback.done(null, new AVIMException(AVIMException.UNKNOWN, "client is not open"));
            return;
        }
        LCChatKit.getInstance().getClient().getConversationsQuery().whereEqualTo("objectId", conversationId)
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(final List<AVIMConversation> conversations, AVIMException e) {
                        if (e != null || conversations == null || conversations.isEmpty()) {
                            callback.done(conversations, e);
                            return;
                        }
                        AVIMMessageOption option = new AVIMMessageOption();
                        option.setReceipt(true);
                        conversations.get(0).sendMessage(message, option, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                callback.done(conversations, e);
                            }
                        });
                    }
                });
    }
}
