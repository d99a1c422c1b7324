package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * Asks the open chat to send a transient text, one that is shown but not stored.
 */
public class LCIMSendTempTextMessageEvent {
    private final String text;

    public LCIMSendTempTextMessageEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
