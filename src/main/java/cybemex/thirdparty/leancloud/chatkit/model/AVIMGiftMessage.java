package cybemex.thirdparty.leancloud.chatkit.model;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * A gift or card given in a chat: the text names it, attrs carry the sender and GIFT_TYPE, GIFT_REBATE.
 */
public class AVIMGiftMessage extends AVIMTypedMessage {

    private String text;
    private Map<String, Object> attrs;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
