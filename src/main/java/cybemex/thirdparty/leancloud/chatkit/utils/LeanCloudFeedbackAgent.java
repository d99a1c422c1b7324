package cybemex.thirdparty.leancloud.chatkit.utils;

import android.app.Activity;

import com.datasource.GlobalUserState;

import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;

/**
 * Feedback goes to the app's service account as a one-to-one chat.
 */
public class LeanCloudFeedbackAgent {

    /** The service account; the chat screen asks no friend state for it. */
    public static final String FEEDBACK_USER_ID = "5923d10843f4e7000773274b";

    public static void launchFeedBack(Activity activity) {
        if (activity == null) {
            return;
        }
        GlobalUserState state = GlobalUserState.getGlobalState();
        UserData service = UserData.createUserData(FEEDBACK_USER_ID, "意见反馈", -1, "");
        UserData self = UserData.createUserData(state.getUserId(), state.getUserName(), state.getUserSex(), state.getUserIcon());
        LCIMConversationActivity.Launch(activity, "", FEEDBACK_USER_ID, service, self, true);
    }
}
