package cybemex.project.common;

import android.app.Activity;

/**
 * Holds the Activity that shows the React Native lobby page, set by its host.
 */
public enum RNActivityManager {
    INSTANCE;

    private Activity mRNActivity;

    public Activity GetRNActivity() {
        return mRNActivity;
    }

    public void SetRNActivity(Activity activity) {
        mRNActivity = activity;
    }
}
