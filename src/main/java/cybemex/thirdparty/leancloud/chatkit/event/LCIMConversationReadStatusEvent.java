package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * The other members received or read more of this conversation.
 */
public class LCIMConversationReadStatusEvent {
    public String conversationId;
}
