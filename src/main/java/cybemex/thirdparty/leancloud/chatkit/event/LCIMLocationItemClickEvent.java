package cybemex.thirdparty.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * The user tapped a location message.
 */
public class LCIMLocationItemClickEvent {
    public AVIMMessage message;
}
