/*
 * Turns the IM library's delivery and read updates for a conversation into an
 * LCIMConversationReadStatusEvent on the default EventBus. Both callbacks share one posting path,
 * so subscribers cannot tell a delivery update from a read update.
 */
package cybemex.thirdparty.leancloud.chatkit.handler;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;

import cybemex.thirdparty.leancloud.chatkit.event.LCIMConversationReadStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The other members received or read more of a conversation: the open chat redraws its marks.
 */
public class LCIMConversationHandler extends AVIMConversationEventHandler {

    @Override
    public void onLastDeliveredAtUpdated(AVIMClient client, AVIMConversation conversation) {
        post(conversation);
    }

    @Override
    public void onLastReadAtUpdated(AVIMClient client, AVIMConversation conversation) {
        post(conversation);
    }

    /**
     * A new event is built for each call and carries only the conversation id.
     */
    private void post(AVIMConversation conversation) {
        LCIMConversationReadStatusEvent event = new LCIMConversationReadStatusEvent();
        event.conversationId = conversation.getConversationId();
        EventBus.getDefault().post(event);
    }
}
