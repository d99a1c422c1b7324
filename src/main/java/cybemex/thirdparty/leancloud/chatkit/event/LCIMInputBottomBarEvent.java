package cybemex.thirdparty.leancloud.chatkit.event;

/**
 * An action of the input bar: 0 picks a picture, 1 takes a photo. tag is the conversation id of
 * the bar.
 */
public class LCIMInputBottomBarEvent {
    public static final int INPUTBOTTOMBAR_IMAGE_ACTION = 0;
    public static final int INPUTBOTTOMBAR_CAMERA_ACTION = 1;

    public int eventAction;
    public Object tag;

    public LCIMInputBottomBarEvent(int action, Object tag) {
        eventAction = action;
        this.tag = tag;
    }
}
