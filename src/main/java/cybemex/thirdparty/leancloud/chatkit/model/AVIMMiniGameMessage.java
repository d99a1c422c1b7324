/*
 * A typed message for mini game invitations that holds a display text and an attribute map.
 * LCIMMessageHandler reads the map for the sender's details and uses the text as the notification
 * body.
 */
package cybemex.thirdparty.leancloud.chatkit.model;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * A mini game invitation: attrs carry MINI_GAME_TYPE, MINI_GAME_NAME, MINI_GAME_ICON, CHAT_TIME and MINI_COUNTDOWN_TIME.
 */
public class AVIMMiniGameMessage extends AVIMTypedMessage {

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
