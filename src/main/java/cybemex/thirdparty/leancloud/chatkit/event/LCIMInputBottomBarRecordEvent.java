package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * A voice message recorded in the input bar, saved at audioPath.
 */
public class LCIMInputBottomBarRecordEvent {
    public String audioPath;
    public Object tag;

    public LCIMInputBottomBarRecordEvent(String audioPath, Object tag) {
        this.audioPath = audioPath;
        this.tag = tag;
    }
}
