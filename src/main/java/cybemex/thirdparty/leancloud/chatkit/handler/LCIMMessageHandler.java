/*
 * Receives each message the IM library hands to this handler, filters it, posts it on the default
 * EventBus and then may raise a notification. onMessage drops messages that do not belong to the
 * chat kit's current user or are not typed. notifyMessage builds a ChatConfig for
 * LCIMConversationActivity from the sender's message attributes and from GlobalUserState. getAttrs
 * and getText read the same five message types, so only those types can produce a notification.
 * The event is always posted before any notification is raised.
 */
package cybemex.thirdparty.leancloud.chatkit.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.datasource.GlobalUserState;

import java.util.Map;

import cn.sytarex.service.SytarexApplication;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMMiniGameMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMPrivateRoomMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMTempTextMessage;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMIntentDataHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMNotificationUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.NotificationUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.greenrobot.eventbus.EventBus;

/**
 * Messages from other members reach the app here: each is posted as an LCIMIMTypeMessageEvent
 * (the open chat shows it), and one of a conversation that is not on screen also raises a
 * notification that opens the chat.
 */
public class LCIMMessageHandler extends AVIMMessageHandler {

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        // Drops a message that arrives on a client whose id differs from the current user id, and
        // drops any untyped message, because the event field holds an AVIMTypedMessage.
        if (!TextUtils.equals(client.getClientId(), LCChatKit.getInstance().getCurrentUserId())
                || !(message instanceof AVIMTypedMessage)) {
            return;
        }
        LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
        event.message = (AVIMTypedMessage) message;
        event.conversation = conversation;
        EventBus.getDefault().post(event);
        // The event is posted whatever is on screen. Transient texts never notify, and a
        // conversation registered as on screen in LCIMNotificationUtils is skipped.
        if (!(message instanceof AVIMTempTextMessage)
                && LCIMNotificationUtils.isShowNotification(conversation.getConversationId())) {
            notifyMessage(message, conversation);
        }
    }

    private void notifyMessage(AVIMMessage message, AVIMConversation conversation) {
        Context context = SytarexApplication.getInstance();
        Map<String, Object> attrs = getAttrs(message);
        // Stops when there is no application context, or when the message is not one of the five
        // types getAttrs checks, or when its attrs are null.
        if (context == null || attrs == null) {
            return;
        }
        GlobalUserState state = GlobalUserState.getGlobalState();
        ChatConfig config = new ChatConfig();
        config.conversationId = conversation.getConversationId();
        // Only an MSG_TYPE of "FAMILY" marks a group chat, so a missing MSG_TYPE counts as a
        // single chat.
        config.isSingleChat = !"FAMILY".equals(attrs.get("MSG_TYPE"));
        config.peerId = message.getFrom();
        int sex = -1;
        // String.valueOf turns a missing USER_SEX into "null", which fails to parse and leaves -1
        // (unknown). A value of "1" gives 1.
        try {
            sex = Integer.parseInt(String.valueOf(attrs.get("USER_SEX")));
        } catch (NumberFormatException e) {
            // no sex given
        }
        String name = (String) attrs.get("USER_NAME");
        // The sender becomes the left side. USER_NAME and USER_ICON are cast to String, so they
        // must be strings or absent.
        config.leftUser = UserData.createUserData(message.getFrom(), name, sex, (String) attrs.get("USER_ICON"));
        // The right side is the logged-in user, taken from GlobalUserState.
        config.rightUser = UserData.createUserData(state.getUserId(), state.getUserName(), state.getUserSex(), state.getUserIcon());
        Intent intent = new Intent(context, LCIMConversationActivity.class);
        // The intent is launched later from a notification, outside any activity task, so it
        // carries NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LCIMIntentDataHelper.setChatConfig(intent, config);
        // The conversation id is the notification tag. The title falls back to the sender id when
        // USER_NAME is null or empty.
        NotificationUtils.IMPL().showMessageNotification(context, conversation.getConversationId(),
                TextUtils.isEmpty(name) ? message.getFrom() : name, getText(message), intent);
    }

    /**
     * Any other type gives null, which makes notifyMessage skip the message.
     */
    private static Map<String, Object> getAttrs(AVIMMessage message) {
        if (message instanceof AVIMTextMessage) return ((AVIMTextMessage) message).getAttrs();
        if (message instanceof AVIMGiftMessage) return ((AVIMGiftMessage) message).getAttrs();
        if (message instanceof AVIMSytarexMessage) return ((AVIMSytarexMessage) message).getAttrs();
        if (message instanceof AVIMMiniGameMessage) return ((AVIMMiniGameMessage) message).getAttrs();
        if (message instanceof AVIMPrivateRoomMessage) return ((AVIMPrivateRoomMessage) message).getAttrs();
        return null;
    }

    /**
     * This is called only after getAttrs returned a map, so one of the five branches always
     * matches there.
     */
    private static String getText(AVIMMessage message) {
        if (message instanceof AVIMTextMessage) return ((AVIMTextMessage) message).getText();
        if (message instanceof AVIMGiftMessage) return ((AVIMGiftMessage) message).getText();
        if (message instanceof AVIMSytarexMessage) return ((AVIMSytarexMessage) message).getText();
        if (message instanceof AVIMMiniGameMessage) return ((AVIMMiniGameMessage) message).getText();
        if (message instanceof AVIMPrivateRoomMessage) return ((AVIMPrivateRoomMessage) message).getText();
        return "";
    }
}
