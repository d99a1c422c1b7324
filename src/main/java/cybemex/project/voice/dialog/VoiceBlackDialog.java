/*
 * Confirms adding a user to the voice room's black list and shows that user's avatar, sex, name,
 * level and popularity. The profile is fetched from ApiManager when the dialog is built.
 * Confirming calls RoomSocketEngineHelper.addVoiceBlack, unless the target is the room owner and
 * VoiceRoomConfig reports the room as purchased. Tapping the user block opens their profile page,
 * except for tourist ids.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.voice.config.VoiceRoomConfig;

public class VoiceBlackDialog extends SafeDialog {

    /**
     * The tag string does not match the class name.
     */
    public final static String TAG = "VoiceFriendDialog";
    private Context mContext;
    private String mUserId;

    private View llUserInfoContainer;
    private View btnSure;
    private View btnCancel;
    private ImageView mHeadView;
    private ImageView ivUserSex;
    private TextView userName;
    private TextView userLevel;
    private TextView userPopularity;

    public VoiceBlackDialog(@NonNull Context context, String userId) {
        this(context, R.style.radius_dialog, userId);
    }

    public VoiceBlackDialog(@NonNull Context context, @StyleRes int themeResId, String userId) {
        super(context, themeResId);
        mUserId = userId;
        mContext = context;
        init();
    }

    /**
     * initData is last, so the request is sent only after the views and listeners exist for the
     * callback to fill.
     */
    private void init() {
        initView();
        initWindow();
        initListener();
        initData();
    }

    private void initView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_black_list, null);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(root);
        llUserInfoContainer = root.findViewById(R.id.rl_user_detail_container);
        btnSure = root.findViewById(R.id.btn_sure);
        btnCancel = root.findViewById(R.id.btn_cancel);

        // These lookups go through the dialog, not root, and only work because setContentView has
        // already attached the layout.
        mHeadView = (ImageView) findViewById(R.id.user_head_view);
        ivUserSex = (ImageView) findViewById(R.id.iv_user_sex);
        // The sex icon stays hidden until a profile arrives, so a failed request shows no icon.
        ivUserSex.setVisibility(View.GONE);
        userName = (TextView) findViewById(R.id.voice_user_name);
        userLevel = (TextView) findViewById(R.id.voice_user_level);
        userPopularity = (TextView) findViewById(R.id.voice_user_popularity);
    }

    private void initWindow() {
        int maxWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float percent = 0.25f;//占比
        int border = (int) (percent * ScreenUtils.getShortSide());
        if (ScreenUtils.getShortSide() - maxWidth > border) {//两边差距大于最小间距时
            params.width = maxWidth;
        } else {
            params.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        getWindow().setAttributes(params);
    }


    private void initListener() {
        btnSure.setOnClickListener((v) -> {
            // The room owner cannot be blacklisted while the room is purchased: the confirm click
            // shows a toast and leaves the dialog open. Any other user is added and the dialog
            // closes.
            if (TextUtils.equals(mUserId, VoiceRoomConfig.getRoomOwnerId()) && VoiceRoomConfig.isIsPurchased()) {
                ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_can_not_kick_deed_owner));
            } else {
                addBlack();
                dismiss();
            }
        });
        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });

        llUserInfoContainer.setOnClickListener((v) -> {
            toPersonalInfoActivity();
        });
    }

    private void toPersonalInfoActivity() {
        // Tourist ids have no profile page, so the user is told to log in instead.
        if (Utils.checkUserIdIsTourist(mUserId)) {
            ToastUtils.showLong(R.string.str_login_info);
        } else {
            PersonalInfoActivity.Launch(mContext, mUserId);
        }
    }

    private void getUserInfo(String userId) {
        // An empty or null id sends no request, and the fields keep their layout defaults.
        if (!TextUtils.isEmpty(userId)) {
            try {
                ApiManager.getUserInfo(userId, (result, e) -> {
                    // The callback result is passed to updateData through SafeDialog's runSafely.
                    runSafely(() -> {
                        updateData(result);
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

    private void updateData(UserInfoResult userInfoResult) {
        if (!TextUtils.isEmpty(userInfoResult.image)) {
            ImageLoader.load(mContext, userInfoResult.image, mHeadView);
        }
        // Sex 1 shows the man icon, -1 hides the icon, and any other value, including 0, shows the
        // ico_voice_sex_wuman icon.
        if (userInfoResult.sex == 1) {
            ivUserSex.setVisibility(View.VISIBLE);
            ivUserSex.setImageResource(R.drawable.ico_voice_sex_man);
        } else if (userInfoResult.sex == -1) {
            ivUserSex.setVisibility(View.GONE);
        } else {
            ivUserSex.setVisibility(View.VISIBLE);
            ivUserSex.setImageResource(R.drawable.ico_voice_sex_wuman);
        }
        userName.setText(userInfoResult.name);
        // The level comes from the nested game object and is formatted into a resource string, so
        // a level of 12 is inserted as "12".
        userLevel.setText(MessageUtils.getString(R.string.dialog_user_detail_user_level, Integer.toString(userInfoResult.game.level)));
        userPopularity.setText(MessageUtils.getString(R.string.user_popular_text, Integer.toString(userInfoResult.popular)));
    }

    private void addBlack() {
        RoomSocketEngineHelper.addVoiceBlack(mUserId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void release() {
        // Dropping the context here means toPersonalInfoActivity and the image load must not run
        // after release.
        mContext = null;
    }
}
