/*
 * Shows a card, anchored to the bottom of the screen, for a user tapped in the voice-room message
 * area, with buttons for their profile, a gift, removal from the room, or closing. The constructor
 * inflates the views, sizes the window, wires the clicks and then fetches the user's details from
 * the server, in that order, because both the listeners and the fetch callback use views bound
 * during inflation. The gift and removal actions check tourist status, room mode, seat and room
 * ownership before calling out. Removal closes the dialog whether or not a request was sent.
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
import com.datasource.GlobalUserState;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.UserHeadView;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.utils.PositionHelper;

/**
 * 响应消息区点击事件的弹窗
 */

public class VoiceClickMsgDialog extends SafeDialog {

    public static final String TAG = "VoiceClickMsgDialog";

    private View llUserInfoContainer;
    private View btnSendGift;
    private View btnKickOut;
    private View btnCancel;
    private View btn_close;
    private UserHeadView mHeadView;
    private TextView userName;
    private TextView userLevel;
    private TextView userPopularity;


    private Context mContext;
    /**
     * The tapped user. When null, the gift and removal actions show the user-has-left message, and
     * the profile and fetch steps are skipped.
     */
    private EnterRoomResult.EnterRoomUserItem user;

    public VoiceClickMsgDialog(@NonNull Context context, EnterRoomResult.EnterRoomUserItem user) {
        this(context, R.style.DarkDialog, user);
    }

    public VoiceClickMsgDialog(@NonNull Context context, @StyleRes int themeResId, EnterRoomResult.EnterRoomUserItem user) {
        super(context, themeResId);
        this.user = user;
        this.mContext = context;
        init();
    }

    private void init() {
        initView();
        initWindow();
        initListener();
        initData();//从服务器获取user信息
    }


    private void initView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_click_msg_tag, null);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // The back key is handled on the content view itself, which is why the view is made
        // focusable in touch mode above. Only BACK is consumed; other keys return false and pass
        // on.
        v.setOnKeyListener((View view, int keyCode, KeyEvent event) -> {
            boolean isHandled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                isHandled = true;
            }
            return isHandled;
        });
        setContentView(v);

        llUserInfoContainer = v.findViewById(R.id.rl_user_detail_container);
        btnSendGift = v.findViewById(R.id.btn_send_gift);
        btnKickOut = v.findViewById(R.id.btn_add_friend);
        btnCancel = v.findViewById(R.id.btn_cancel);
        // These lookups go through the dialog rather than v. They resolve only because
        // setContentView has already attached v.
        mHeadView = (UserHeadView) findViewById(R.id.user_head_view);
        userName = (TextView) findViewById(R.id.voice_user_name);
        userLevel = (TextView) findViewById(R.id.voice_user_level);
        userPopularity = (TextView) findViewById(R.id.voice_user_popularity);
        btn_close = findViewById(R.id.ibtn_close);
    }


    private void initWindow() {
        int standardWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //一些手机屏幕的适配需要控制窗口的尺寸
        int mininum = (int) (0.25f * ScreenUtils.getShortSide());
        // Keeps the fixed 360dp width only when that leaves more than a quarter of the short
        // screen side spare; otherwise uses 95% of the short side. Example: a 1080px short side at
        // density 3 gives standard 1080, remain 0 and minimum 270, so the width becomes 1026px.
        int remain = ScreenUtils.getShortSide() - standardWidth;
        if (remain > mininum) {
            lp.width = standardWidth;
        } else {
            lp.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        // Anchored to the bottom edge and lifted 80dp.
        lp.gravity = Gravity.BOTTOM;
        lp.y = ScreenUtils.dpToPx(80);
        getWindow().setAttributes(lp);
    }

    private void initListener() {

        btnSendGift.setOnClickListener((v) -> {
            sendGift();
            dismiss();
        });

        // The view bound as btnKickOut (layout id btn_add_friend) triggers removal. addBlack
        // dismisses the dialog itself, so no dismiss is chained here as it is for the gift button.
        btnKickOut.setOnClickListener((v) -> addBlack());

        llUserInfoContainer.setOnClickListener((v) -> toPersonalInfoActivity());

        btn_close.setOnClickListener((v) -> dismiss());

        btnCancel.setOnClickListener((v) -> dismiss());
    }

    /**
     * A tourist id gets a login prompt instead of a profile page. A null user does nothing and
     * leaves the dialog open.
     */
    private void toPersonalInfoActivity() {
        if (user != null) {
            if (Utils.checkUserIdIsTourist(user.id)) {
                ToastUtils.showLong(R.string.str_login_info);
            } else {
                PersonalInfoActivity.Launch(mContext, user.id);
            }
        }
    }

    /**
     * An empty or null id skips the request. Only the result from the callback is passed on, to
     * updateData through runSafely. Exceptions thrown while issuing the request are printed, not
     * rethrown.
     */
    private void getUserInfo(String id) {
        if (!TextUtils.isEmpty(id)) {
            try {
                ApiManager.getUserInfo(id, (UserInfoResult result, Exception e) -> {
                    runSafely(() -> updateData(result));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        if (user != null) {
            getUserInfo(user.id);
        }
    }

    /**
     * Fills the header from the fetched profile. Level and popularity are integers converted to
     * text and inserted into formatted string resources.
     */
    private void updateData(UserInfoResult result) {
        mHeadView.setUserSex(result.sex);
        mHeadView.setUserHeadImageUrl(result.image);
        userName.setText(result.name);
        userLevel.setText(MessageUtils.getString(R.string.dialog_user_detail_user_level, Integer.toString(result.game.level)));
        userPopularity.setText(MessageUtils.getString(R.string.user_popular_text,Integer.toString(result.popular)));
    }

    /**
     * Checks run in order: a missing user, then the viewer being a tourist, then the target being
     * a tourist. Only when all three pass does it open the gift screen with the target's id, name,
     * sex, avatar and seat position.
     */
    private void sendGift() {
        if (user == null) {
            ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
            return;
        }
        if (GlobalUserState.getGlobalState().isTourist()) {//游客状态
            ToastUtils.showLong(R.string.str_login_send_gift);
        } else if (Utils.checkUserIdIsTourist(user.id)) {
            ToastUtils.showLong(R.string.str_login_send_gift_2);
        } else {
            ExhibitionsActivity.launch(mContext, user.id, user.name, user.sex, user.avatar,user.position);
        }
    }

    /**
     * In a spy room that is mid-game, seated users cannot be removed at all. In every case, the
     * room owner cannot be removed once the room is purchased; anyone else goes to
     * RoomSocketEngineHelper.addVoiceBlack. Example: in a spy room that is playing, a target who
     * is off seat and is not the owner is sent.
     */
    private void addBlack() {

        if (user != null) {
            if (VoiceRoomConfig.isSpyRoom() && VoiceRoomConfig.isIsPlaying()) {
                if (PositionHelper.isUpSeat(user.position)) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_playing_can_not_kickout));
                } else {
                    if (TextUtils.equals(user.id, VoiceRoomConfig.getRoomOwnerId()) && VoiceRoomConfig.isIsPurchased()) {
                        ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_can_not_kick_deed_owner));
                    } else {
                        RoomSocketEngineHelper.addVoiceBlack(user.id);
                    }
                }
            } else {
                if (TextUtils.equals(user.id, VoiceRoomConfig.getRoomOwnerId()) && VoiceRoomConfig.isIsPurchased()) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_can_not_kick_deed_owner));
                } else {
                    RoomSocketEngineHelper.addVoiceBlack(user.id);
                }
            }
        } else {
            ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
        }
        // Runs on every path, including refused removals and a null user, so the toast is the only
        // feedback left once the dialog closes.
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void release() {
        // Clears the Context captured at construction.
        mContext = null;
    }
}
