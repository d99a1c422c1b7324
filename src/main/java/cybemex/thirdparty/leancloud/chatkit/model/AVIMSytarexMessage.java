package cybemex.thirdparty.leancloud.chatkit.model;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * An invitation into a game or voice room: attrs carry ROOM_ID, ROOM_PASSWORD, GAME_TYPE and child_type.
 */
public class AVIMSytarexMessage extends AVIMTypedMessage {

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
