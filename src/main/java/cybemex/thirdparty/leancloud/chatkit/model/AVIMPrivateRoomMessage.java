/*
 * A typed message for private room invitations that holds a display text and an attribute map.
 * LCIMMessageHandler reads the map for sender details and shows the text in notifications.
 */
package cybemex.thirdparty.leancloud.chatkit.model;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * A private room invitation: attrs carry the sender, CHAT_TIME and PRIVACY_COUNTDOWN_TIME.
 */
public class AVIMPrivateRoomMessage extends AVIMTypedMessage {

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
