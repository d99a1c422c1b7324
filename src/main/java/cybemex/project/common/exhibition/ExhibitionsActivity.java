package cybemex.project.common.exhibition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garteria.RxHelper;

import cybemex.project.common.activity.SafeActivity;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

/**
 * The gifts and cards screen: a see-through activity that shows ExhibitionsFragment at its bottom
 * for one receiver, and closes when the fragment is dismissed or cancelled. Where it is opened from
 * (a game seat, a chat, a profile page, outside a room) decides how the chosen gift is sent.
 */
public class ExhibitionsActivity extends SafeActivity {

    private static final String FRAGMENT_TAG = "ExhibitionsFragment";

    /** From a seat of a game or voice room: the gift goes to the seat at position. */
    public static void launch(Context context, String userId, String userName, int userSex, String userImage, int position) {
        start(context, userId, userName, userSex, userImage, position);
    }

    /** From a user's profile page. */
    public static void launch(Context context, String userId, String userName, int userSex, String userImage) {
        open(context, ExhibitionConstants.FROM_MAIN_PAGE, userId, userName, userSex, userImage, ExhibitionConstants.INVALID_VALUE);
    }

    public static void start(Context context, String userId, String userName, int userSex, String userImage, int position) {
        open(context, ExhibitionConstants.FROM_GAME, userId, userName, userSex, userImage, position);
    }

    /** From a user shown in a room who has no seat. */
    public static void startFromOutside(Context context, String userId, String userName, int userSex, String userImage) {
        open(context, ExhibitionConstants.FROM_OUT_SIDER, userId, userName, userSex, userImage, ExhibitionConstants.INVALID_VALUE);
    }

    public static void startFromChat(Context context, String userId, String userName, int userSex, String userImage) {
        open(context, ExhibitionConstants.FROM_CHAT, userId, userName, userSex, userImage, ExhibitionConstants.INVALID_VALUE);
    }

    private static void open(Context context, String fromType, String userId, String userName, int userSex, String userImage, int position) {
        Intent intent = new Intent(context, ExhibitionsActivity.class);
        intent.putExtra(ExhibitionConstants.FROM_TYPE, fromType);
        intent.putExtra(ExhibitionConstants.EXTRA_USER_POSITION, position);
        intent.putExtra(ExhibitionConstants.EXTRA_TO_USER_DATA, UserData.createUserData(userId, userName, userSex, userImage));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment posts an ExhibitionKind when it is dismissed (2) or cancelled (3).
        RxHelper.create(mActivityKey, ExhibitionModels.ExhibitionKind.class)
                .setCallback(kind -> finish())
                .execute();
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            Intent intent = getIntent();
            Bundle args = new Bundle();
            args.putString(ExhibitionConstants.FROM_TYPE, intent.getStringExtra(ExhibitionConstants.FROM_TYPE));
            args.putInt(ExhibitionConstants.EXTRA_USER_POSITION, intent.getIntExtra(ExhibitionConstants.EXTRA_USER_POSITION, ExhibitionConstants.INVALID_VALUE));
            args.putParcelable(ExhibitionConstants.EXTRA_TO_USER_DATA, intent.getParcelableExtra(ExhibitionConstants.EXTRA_TO_USER_DATA));
            ExhibitionsFragment fragment = new ExhibitionsFragment();
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), FRAGMENT_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        RxHelper.cancel(mActivityKey);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
