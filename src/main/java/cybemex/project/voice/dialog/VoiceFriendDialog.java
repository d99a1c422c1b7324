/*
 * Shows an incoming friend request with the sender's profile summary and lets the user accept,
 * reject, close, or open that user's profile. Construction runs view, window, listener and data
 * setup in that order. The data step fetches the profile through ApiManager and fills the views in
 * the callback through runSafely. Accept and reject call the API and then, on any outcome, toast
 * the returned message and dismiss. Showing the dialog marks the request as handled in
 * VoiceRoomDataSourceManager, so it counts as handled once displayed even if the user never
 * answers.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.union.UnifiedBridgeHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.UserHeadView;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;

public class VoiceFriendDialog extends SafeDialog {

    public static final String TAG = "VoiceFriendDialog";
    private View btnSure;
    private View btnCancel;
    private View llUserInfoContainer;
    private View btn_close;

    private TextView userName;
    private TextView userLevel;
    private TextView userPopularity;
    private UserHeadView mHeadView;

    private Context mContext;
    /**
     * The requesting user; used for the profile fetch, accept, reject, the profile screen and
     * marking the request handled.
     */
    private String mUserId;

    public VoiceFriendDialog(@NonNull Context context, String userId) {
        this(context, R.style.DarkDialog, userId);
    }

    public VoiceFriendDialog(@NonNull Context context, @StyleRes int themeResId, String userId) {
        super(context, themeResId);
        this.mUserId = userId;
        this.mContext = context;
        init();
    }

    private void init() {
        initView();
        initWindow();
        // Listeners need the views from initView, so this order must be kept.
        initListener();
        initData();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_receive_friend, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(view);

        llUserInfoContainer = view.findViewById(R.id.rl_user_detail_container);
        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);
        // These lookups go through the dialog and succeed only because setContentView ran above.
        mHeadView = findViewById(R.id.user_head_view);
        userName = findViewById(R.id.voice_user_name);
        userLevel = findViewById(R.id.voice_user_level);
        userPopularity = findViewById(R.id.voice_user_popularity);
        btn_close = findViewById(R.id.ibtn_close);

    }

    private void initWindow() {
        int dialogWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (ScreenUtils.getShortSide() - dialogWidth > (int) (ScreenUtils.getShortSide() * 0.25f)) {
            layoutParams.width = dialogWidth;
        } else {
            layoutParams.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        // Same width rule as the other voice dialogs; BOTTOM gravity makes y an 80 dp lift from
        // the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = ScreenUtils.dpToPx(80);
        getWindow().setAttributes(layoutParams);
    }

    private void initListener() {
        btnSure.setOnClickListener(v -> {
            accept();
        });

        btnCancel.setOnClickListener(v -> {
            refuse();
        });
        // Tapping the user area opens their profile, or shows a login toast when the id passes the
        // tourist check.
        llUserInfoContainer.setOnClickListener(v -> {
            toPersonalInfoActivity();
        });
        btn_close.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void toPersonalInfoActivity() {
        if (Utils.checkUserIdIsTourist(mUserId)) {
            ToastUtils.showLong(R.string.str_login_info);
        } else {
            PersonalInfoActivity.Launch(mContext, mUserId);
        }
    }


    /**
     * A null or empty id skips the request and leaves the layout defaults. Exceptions thrown while
     * issuing the request are printed and swallowed, and callback results reach the views only
     * through runSafely.
     */
    private void getUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            try {
                ApiManager.getUserInfo(userId, (userInfoResult, e) -> {
                    runSafely(() -> {
                        updateData(userInfoResult);
                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        getUserInfo(mUserId);
    }

    /**
     * A null result leaves the views unchanged; a non-null result must carry a non-null game field
     * for the level text.
     */
    private void updateData(UserInfoResult result) {
        if (result != null) {
            mHeadView.setUserSex(result.sex);
            mHeadView.setUserHeadImageUrl(result.image);
            userName.setText(result.name);
            userLevel.setText(MessageUtils.getString(R.string.dialog_user_detail_user_level, Integer.toString(result.game.level)));
            userPopularity.setText(MessageUtils.getString(R.string.user_popular_text, Integer.toString(result.popular)));
        }
    }

    private void accept() {
        // Only a successful accept (no error) notifies UnifiedBridgeHelper of the new friend; the
        // toast and dismiss happen either way.
        ApiManager.acceptFriend(mUserId, ((message, e) -> {
            if (e == null) {
                UnifiedBridgeHelper.SendAddFriendAction(mUserId);
            }
            runSafely(RunnableFactory.createMsgToastRunnable(message));
            dismiss();
        }));
    }

    private void refuse() {
        ApiManager.rejectFriend(mUserId, ((message, e) -> {
            runSafely(RunnableFactory.createMsgToastRunnable(message));
            dismiss();
        }));
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show on every call, so showing the dialog again marks the same user
        // again.
        VoiceRoomDataSourceManager.getInstance().markAddFriendHandled(mUserId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void release() {
        // Drops the context reference.
        mContext = null;
    }
}
