package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * Text typed into the input bar to send.
 */
public class LCIMInputBottomBarTextEvent {
    public String sendContent;
    public Object tag;

    public LCIMInputBottomBarTextEvent(String content, Object tag) {
        sendContent = content;
        this.tag = tag;
    }
}
