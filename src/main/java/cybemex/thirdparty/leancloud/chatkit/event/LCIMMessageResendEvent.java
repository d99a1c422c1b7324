package cybemex.thirdparty.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * The user tapped the error mark of a failed message to send it again.
 */
public class LCIMMessageResendEvent {
    public AVIMMessage message;
}
