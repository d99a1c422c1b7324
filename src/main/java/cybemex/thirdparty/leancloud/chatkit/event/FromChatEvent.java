package cybemex.thirdparty.leancloud.chatkit.event;

import android.app.Activity;

/**
 * A room invitation accepted in the chat screen, with that screen, for whoever enters the room.
 */
public class FromChatEvent {
    public Activity activity;
    public SytarexRoomEvent event;
}
