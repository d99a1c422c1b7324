package cybemex.thirdparty.leancloud.chatkit.event;

import android.content.Context;

/**
 * The user tapped an avatar in a chat: open that user's profile.
 */
public class PersonalInfoEvent {
    public Context context;
    public String userId;

    public PersonalInfoEvent(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }
}
