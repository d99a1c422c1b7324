package cybemex.thirdparty.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * A message of a conversation. isInner marks the local copy of a message this app just sent;
 * without it the message came in from another member.
 */
public class LCIMIMTypeMessageEvent {
    public AVIMTypedMessage message;
    public AVIMConversation conversation;
    public boolean isInner = false;
}
