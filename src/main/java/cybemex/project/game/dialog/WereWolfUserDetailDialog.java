/*
 * Shows one player's profile in a dialog. The constructor looks up the views, clears or hides
 * them, hides all three action buttons, sizes the window and then starts an asynchronous user-info
 * request. When the request answers, handleUserInfoResult fills in the profile, family and combat
 * stats. It then gives the add-friend, send-gift and kick-out roles to the physical buttons, based
 * on the game context, friendship, tourist status and whether the profile is the viewer's own. A
 * seat position of -1 means no seat: profile and gift screens then open through their "from
 * outside" paths, and the kick click does nothing.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.request.callback.RequestCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.family.FamilyBadgeLoader;
import cybemex.project.common.family.FamilyInfoActivity;
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.tool.FlowItemBackground;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.FlowLayout;
import cybemex.project.common.view.UserHeadView;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.social.RankViewHelper;
import cybemex.project.game.util.WereWolfWindowUtils;

public class WereWolfUserDetailDialog extends SafeDialog implements View.OnClickListener {

    /**
     * 黄色按钮在不同状态下的表现
     */

    private Button mYellowButton;

    /**
     * Physical button that turnIntoGift turns into the send-gift button.
     */
    private Button mPinkButton;

    /**
     * Default kick-out button; handleButton gives the kick role to the yellow button instead when
     * the target is a non-tourist friend.
     */
    private Button mPurpleButton;


    private UserHeadView mHeadView;
    private View reportView;
    private TextView userName;
    private TextView userLevel;
    private TextView userPopular;
    private TextView userUid;
    private TextView userRate;
    private TextView userEscapeRate;

    private Context context;
    private View userDetailContainer;
    private FlowLayout userRoles;
    private ImageView userActiveIv;
    private TextView userActiveTv;
    private TextView userWins;
    private TextView userLoses;

    /**
     * Preferred window width in pixels; initDialogParams uses it only when the screen's short side
     * has enough room beside it.
     */
    private final int dialogMaxWidth = ScreenUtils.dpToPx(345.0f);

    private String mUserId;
    /**
     * mUserName, mUserIv and mUserSex are filled by handleUserDetail from the fetched result and
     * passed to the report dialog and the gift screen.
     */
    private String mUserName;
    private String mUserIv;
    private int mUserSex;


    /**
     * -1 is the "no seat" marker; it stays -1 for the plain-Context constructor and picks the
     * outside launch paths in onClick and turnIntoGift.
     */
    private int mSelectPosition = -1;

    /**
     * Null when built from a plain Context; every game-state check below tests for null first and
     * skips game rules when it is absent.
     */
    private WereWolfGameContext mWolfGameContext = null;

    /**
     * family
     */
    private View mFamilyContainer;
    private TextView mFamilyName;
    private View mFamilyArrow;
    private View mFamilyPlaceHolder;
    private ImageView mFamilyBadge;
    /**
     * Role references are null until the matching turnInto method assigns a physical button; the
     * *Show helpers then do nothing for that role.
     */
    private Button mKickOutButton;
    private Button mAddFriendButton;
    private Button mSendGiftButton;
    /**
     * Fetched profile; handUserMainPage passes it to the profile activity when present, otherwise
     * only the id.
     */
    private UserInfoResult mUserInfoResult;

    /**
     * No game context here, so the kick button never becomes visible and the gift button skips the
     * game-state checks.
     */
    public WereWolfUserDetailDialog(@NonNull Context context, String userId) {
        super(context, R.style.DarkDialogAllowDismiss);
        this.context = context;
        initView(context, userId);
    }

    /**
     * In-game variant: keeps the game context for state checks and the seat position used for
     * kicking and gift routing.
     */
    public WereWolfUserDetailDialog(WereWolfGameContext context, String userId, int position) {
        super(context.getAndroidContext(), R.style.DarkDialogAllowDismiss);
        mWolfGameContext = context;
        this.context = mWolfGameContext.getAndroidContext();
        mSelectPosition = position;
        initView(context.getAndroidContext(), userId);
    }

    /**
     * setContentView must come before the init methods, because they all call findViewById. Views
     * are reset before handleUserInfo so that the placeholders show while the request runs.
     * setDialogWidth runs after initDialogParams, so whatever it applies to the window comes last.
     */
    private void initView(Context context, String userId) {
        mUserId = userId;
        setContentView(R.layout.layout_werewolf_user_detail);
        initTitle();
        initUserDetailView();
        initFamilyView();
        initCombatView();
        initButton();
        initDialogParams();
        handleUserInfo();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WereWolfWindowUtils.setDialogWidth(getWindow());
    }

    /**
     * Hidden until the result arrives; initReportButton then shows it only for other users.
     */
    private void initTitle() {
        reportView = findViewById(R.id.user_report_btn);
        reportView.setOnClickListener(this);
        reportView.setVisibility(View.GONE);
    }

    /**
     * Name and level start empty; popularity and role tags stay hidden until handleUserDetail has
     * data.
     */
    private void initUserDetailView() {
        userDetailContainer = findViewById(R.id.user_detail_container);
        mHeadView = (UserHeadView) findViewById(R.id.user_head_view);
        userName = (TextView) findViewById(R.id.user_name);
        userName.setText("");
        userLevel = (TextView) findViewById(R.id.user_level);
        userLevel.setText("");
        userPopular = (TextView) findViewById(R.id.user_popular);
        userPopular.setVisibility(View.GONE);
        userRoles = (FlowLayout) findViewById(R.id.id_user_detail_flowlayout);
        userRoles.setVisibility(View.GONE);
        userUid = (TextView) findViewById(R.id.user_info_uid);
        userActiveIv = (ImageView) findViewById(R.id.user_active_iv);
        userActiveTv = (TextView) findViewById(R.id.user_active_tv);
    }

    private void initFamilyView() {
        mFamilyContainer = findViewById(R.id.id_user_detail_dialog_container);
        mFamilyName = (TextView) findViewById(R.id.id_user_detail_dialog_family_name);
        mFamilyArrow = findViewById(R.id.id_user_detail_dialog_arrow);
        mFamilyBadge = (ImageView) findViewById(R.id.id_user_detail_dialog_badge);
        mFamilyPlaceHolder = findViewById(R.id.id_user_detail_dialog_family_placeholder);
        // Starts in the no-family state; handleFamilyDetail switches it once the result arrives.
        setHasFamily(false);
    }

    private void initButton() {
        mYellowButton = (Button) findViewById(R.id.user_add_page);
        mYellowButton.setVisibility(View.GONE);
        mPinkButton = (Button) findViewById(R.id.user_give_gift);
        mPinkButton.setVisibility(View.GONE);
        mPurpleButton = (Button) findViewById(R.id.id_werewolf_kick_out_button);
        mPurpleButton.setVisibility(View.GONE);
    }

    private void initCombatView() {
        userRate = (TextView) findViewById(R.id.user_win_rate);
        userRate.setText("0%");
        userWins = (TextView) findViewById(R.id.wins);
        userWins.setText("0");
        userLoses = (TextView) findViewById(R.id.lose);
        userLoses.setText("0");
        userEscapeRate = (TextView) findViewById(R.id.user_escape_rate);
        userEscapeRate.setText("0%");
    }

    /**
     * With true, the name, badge and arrow show and the container becomes clickable;
     * handleFamilyDetail then replaces that listener with one that opens the family page. With
     * false, any listener set earlier stays in place.
     */
    public void setHasFamily(boolean has) {
        if (has) {
            mFamilyArrow.setVisibility(View.VISIBLE);
            mFamilyBadge.setVisibility(View.VISIBLE);
            mFamilyPlaceHolder.setVisibility(View.GONE);
            mFamilyName.setVisibility(View.VISIBLE);
            mFamilyContainer.setOnClickListener(this);
        } else {
            mFamilyArrow.setVisibility(View.GONE);
            mFamilyBadge.setVisibility(View.GONE);
            mFamilyPlaceHolder.setVisibility(View.VISIBLE);
            mFamilyName.setVisibility(View.GONE);
        }
    }

    /**
     * A quarter of the short side is the minimum margin. Example at 3x density, where 345dp is
     * 1035px: with a short side of 1440, the margin is 360 and 1440-1035=405>360, so the width is
     * 1035. With a short side of 1080, 1080-1035=45 is not above 270, so the width is
     * 0.95*1080=1026.
     */
    private void initDialogParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int minWidth = ((int) (ScreenUtils.getShortSide() * 0.25f));
        if (ScreenUtils.getShortSide() - dialogMaxWidth > minWidth) {
            params.width = dialogMaxWidth;
        } else {
            params.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        getWindow().setAttributes(params);
    }

    /**
     * This dialog holds nothing to release.
     */
    @Override
    protected void release() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_detail_container) {
            if (mSelectPosition == -1) {
                handUserMainPageFromOutSide();
            } else {
                handUserMainPage();
            }
            dismissUserDetailDialog();
        } else if (id == R.id.user_report_btn) {
            // Observers cannot report; the dialog stays open after the toast.
            if (mWolfGameContext != null && mWolfGameContext.isObserver()) {
                ToastUtils.showLong(MessageUtils.getString(R.string.werewolf_observer_can_not_report));
                return;
            }
            WereWolfReportDialog reportDialog = new WereWolfReportDialog(getContext(), mUserId, mUserName);
            reportDialog.show();
        }
    }

    private void handleUserInfo() {
        // The callback receives (result, exception) and is run through runSafely. On error only a
        // toast appears, and the placeholders and hidden buttons remain.
        ApiManager.getUserInfo(mUserId, (r, ex) -> runSafely(() -> {
            if (ex == null) {
                handleUserInfoResult(r);
            } else {
                ToastUtils.showLong(ex.getMessage());
            }
        }));
    }

    /**
     * mUserInfoResult is stored first, so the profile page can use it even if a later step throws.
     * Any exception stops the remaining steps. For example, a null result.game makes
     * handleUserDetail throw at the level text, so family, combat and buttons are never filled,
     * and the buttons stay hidden.
     */
    private void handleUserInfoResult(UserInfoResult result) {
        try {
            mUserInfoResult = result;
            initReportButton();
            handleUserDetail(result);
            handleFamilyDetail(result);
            handleCombatDetail(result);
            handleButton(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The game-state checks run at click time, not when the button is set up. Dead, sunset and
     * observer each show a toast and return with the dialog still open. Otherwise the gift screen
     * opens, with the seat if there is one, and the dialog closes.
     */
    private void turnIntoGift(Button mPinkButton) {
        mSendGiftButton = mPinkButton;
        mPinkButton.setVisibility(View.VISIBLE);
        mPinkButton.setText(MessageUtils.getString(R.string.user_temp_dialog_give_gift));
        mPinkButton.setOnClickListener(v -> {
            if (mWolfGameContext != null) {
                if (mWolfGameContext.isDead()) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.werewolf_game_send_gift_dead)).run();
                    return;
                }
                if (mWolfGameContext.isSunSet()) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sunset_gift_button_text)).run();
                    return;
                }
                if (mWolfGameContext.isObserver()) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.werewolf_observer_can_not_send_gift)).run();
                    return;
                }
            }
            if (mSelectPosition == -1) {
                ExhibitionsActivity.startFromOutside(context, mUserId, mUserName, mUserSex, mUserIv);
            } else {
                ExhibitionsActivity.start(context, mUserId, mUserName, mUserSex, mUserIv, mSelectPosition);
            }
            dismissUserDetailDialog();
        });
    }

    /**
     * The *Show helpers only toggle visibility; they change nothing unless the role was assigned
     * by its turnInto method.
     */
    private void sendGiftButtonShow(boolean show) {
        if (show) {
            if (mSendGiftButton != null) {
                mSendGiftButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSendGiftButton != null) {
                mSendGiftButton.setVisibility(View.GONE);
            }
        }
    }

    private void addFriendShow(boolean show) {
        if (show) {
            if (mAddFriendButton != null) {
                mAddFriendButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAddFriendButton != null) {
                mAddFriendButton.setVisibility(View.GONE);
            }
        }
    }

    private void kickButtonShow(boolean show) {
        if (show) {
            if (mKickOutButton != null) {
                mKickOutButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mKickOutButton != null) {
                mKickOutButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sends the "kick_out" position message for the selected seat over the room socket. With
     * position -1 the click does nothing and the dialog stays open.
     */
    private void turnIntoKickOut(Button mPurpleButton) {
        mKickOutButton = mPurpleButton;
        mPurpleButton.setVisibility(View.VISIBLE);
        mKickOutButton.setText(MessageUtils.getString(R.string.dialog_user_detail_kick_page));
        mKickOutButton.setOnClickListener(v -> {
            if (mSelectPosition != -1) {
                RoomSocketEngineHelper.sendPositionMessage("kick_out", mSelectPosition);
                dismissUserDetailDialog();
            }
        });
    }

    /**
     * All three callbacks are null, so the click gives no feedback and does not close the dialog.
     */
    private void turnIntoAddFriend(Button mYellowButton) {
        mAddFriendButton = mYellowButton;
        mYellowButton.setVisibility(View.VISIBLE);
        mYellowButton.setText(MessageUtils.getString(R.string.dialog_user_detail_add_page));
        mYellowButton.setOnClickListener(v -> {
            ApiManager.addFriend(mUserId, (RequestCallback) null, (RequestCallback) null, (RequestCallback) null);
        });
    }

    /**
     * Roles are assigned first and visibility is settled last, so the later blocks override the
     * visibility set by the turnInto calls. Example: the owner, outside a game, views a
     * non-tourist friend. The yellow button becomes kick (add-friend is never assigned because
     * is_friend is true), kickButtonShow(true) shows it, and addFriendShow has no reference to
     * hide.
     */
    private void handleButton(UserInfoResult result) {
        if (!result.is_friend) {
            turnIntoAddFriend(mYellowButton);
        }
        if (mWolfGameContext != null) {
            if (!mWolfGameContext.isGaming()) {
                if (mWolfGameContext.isRoomOwner()) {
                    if (!TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
                        if (result.is_friend) {
                            if (Utils.checkUserIdIsTourist(mUserId)) {
                                turnIntoKickOut(mPurpleButton);
                            } else {
                                turnIntoKickOut(mYellowButton);
                            }
                        } else {
                            turnIntoKickOut(mPurpleButton);
                        }
                    }
                } else {
                    // Non-owners never get a kick button while outside a game.
                    mPurpleButton.setVisibility(View.GONE);
                }
            }
        }
        // The gift role is always assigned and visible; the block below may hide it, but only when
        // there is a game context.
        turnIntoGift(mPinkButton);

        // Kick shows only with a game context, outside a game, for another user, and when the
        // viewer owns the room.
        if (mWolfGameContext != null) {

            if (mWolfGameContext.isGaming()) {
                kickButtonShow(false);
            } else {
                if (TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
                    kickButtonShow(false);
                } else {
                    if (mWolfGameContext.isRoomOwner()) {
                        kickButtonShow(true);
                    } else {
                        kickButtonShow(false);
                    }
                }
            }
        } else {
            kickButtonShow(false);
        }


        // Either party being a tourist hides gifting. During a game it is also hidden at sunset or
        // if the viewer is dead. Without a context nothing here hides it.
        if (mWolfGameContext != null) {
            if (mWolfGameContext.isGaming()) {
                if (mWolfGameContext.isSunSet()) {
                    sendGiftButtonShow(false);
                } else if (mWolfGameContext.isDead()) {
                    sendGiftButtonShow(false);
                } else if (Utils.checkUserIdIsTourist(mUserId)) {
                    sendGiftButtonShow(false);
                } else if (GlobalUserState.getGlobalState().isTourist()) {
                    sendGiftButtonShow(false);
                } else {
                    sendGiftButtonShow(true);
                }
            } else {
                if (Utils.checkUserIdIsTourist(mUserId)) {
                    sendGiftButtonShow(false);
                } else if (GlobalUserState.getGlobalState().isTourist()) {
                    sendGiftButtonShow(false);
                } else {
                    sendGiftButtonShow(true);
                }
            }
        }

        // Covers the viewer's own profile: is_friend is false there, so turnIntoAddFriend already
        // showed the button, and this hides it again.
        if (result.is_friend) {
            addFriendShow(false);
        } else if (TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
            addFriendShow(false);
        } else {
            addFriendShow(true);
        }
    }

    /**
     * The level text is outside any try block, so a missing game object aborts the whole result
     * chain. Popularity, uid and roles each have their own try block, so one failing part skips
     * only itself.
     */
    private void handleUserDetail(UserInfoResult result) {
        mUserSex = result.sex;
        mUserName = result.name;
        mUserIv = result.image;

        mHeadView.setUserSex(result.sex);
        mHeadView.setUserHeadImageUrl(result.image);
        mHeadView.getRealHeadImage().setBorderWidth(ScreenUtils.dpToPx(2.0f));
        mHeadView.getRealHeadImage().setBorderColor(context.getResources().getColor(R.color.werewolf_dialog_member_none_selected));
        userName.setText(result.name);
        userLevel.setText(MessageUtils.getString(R.string.dialog_user_detail_user_level, Integer.toString(result.game.level)));


        try {
            userPopular.setText(MessageUtils.getString(R.string.user_popular_text, Integer.toString(result.popular)));
            userPopular.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A null uid hides the uid line instead of showing an empty value.
            if (result.uid == null) {
                userUid.setVisibility(View.GONE);
            } else {
                userUid.setVisibility(View.VISIBLE);
                userUid.setText(MessageUtils.getString(R.string.string_user_info_uid, Integer.toString(result.uid)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            List<String> roles = new ArrayList<>();
            if (result.role != null) {
                // role type: 1 manager, 2 teacher, 3 both
                if (result.role.type == 1) {
                    roles.add(MessageUtils.getString(R.string.user_role_manager));
                }
                if (result.role.type == 2) {
                    roles.add(MessageUtils.getString(R.string.user_role_teacher));
                }
                if (result.role.type == 3) {
                    roles.add(MessageUtils.getString(R.string.user_role_manager));
                    roles.add(MessageUtils.getString(R.string.user_role_teacher));
                }
                // A custom label is appended after the built-in roles; for example, type 3 with
                // custom "X" gives manager, teacher, X.
                if (!TextUtils.isEmpty(result.role.custom)) {
                    roles.add(result.role.custom);
                }
            }
            // An empty list leaves the role flow layout hidden.
            if (roles.size() > 0) {
                userRoles.setVisibility(View.VISIBLE);
                userRoles.setItemBackGround((backColor, index) -> FlowItemBackground.getItemBackground(backColor, index));
                userRoles.addTextViews(roles, Color.parseColor("#1c0159"), 10, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Tourists' profiles are not clickable, so the profile branch of onClick runs only for
        // registered users.
        if (!Utils.checkUserIdIsTourist(mUserId)) {
            userDetailContainer.setOnClickListener(this);
        }

        RankViewHelper.bindLevelImage(result.active, userActiveIv);
        RankViewHelper.bindLevelView(result.active, userActiveTv);
    }

    /**
     * A non-null group shows the family row; its click opens the family page and closes the
     * dialog. The family memo is updated only when the fetched id is the viewer's own.
     */
    private void handleFamilyDetail(UserInfoResult result) {
        if (result.group != null) {
            setHasFamily(true);
            FamilyBadgeLoader.loadBadge(getContext(), result.group, mFamilyBadge);
            mFamilyName.setText(MessageUtils.getString(R.string.string_family_detail_dialog_shortname, result.group.short_name));
            mFamilyContainer.setOnClickListener(v -> {
                FamilyInfoActivity.start(getContext(), result.group.group_id);
                dismiss();
            });
            if (TextUtils.equals(result.id, GlobalUserState.getGlobalState().getUserId())) {
                FamilyMemo.UpdateMemo(result.group);
            }
        } else {
            setHasFamily(false);
        }
    }

    /**
     * Rates are percentages of all games, where escapes count in the total; sum is a float, so the
     * division is not integer division. Zero games gives 0% instead of NaN. setScale(0, 4) rounds
     * half up to whole numbers: win 2, lose 1, escape 0 gives 66.67 → "67%" and "0%".
     */
    private void handleCombatDetail(UserInfoResult result) {
        float sum = (result.game.lose + result.game.win + result.game.escape);
        float rate = sum > 0 ? (result.game.win / sum) * 100 : 0;
        float escapeRate = sum > 0 ? (result.game.escape / sum) * 100 : 0;
        String rateStr = new BigDecimal(rate).setScale(0, 4).toString();
        String escapeRateStr = new BigDecimal(escapeRate).setScale(0, 4).toString();
        userRate.setText(rateStr + "%");
        userEscapeRate.setText(escapeRateStr + "%");
        userWins.setText(Integer.toString(result.game.win));
        userLoses.setText(Integer.toString(result.game.lose));
    }


    /**
     * Users cannot report themselves, so the button is hidden for the viewer's own profile.
     */
    private void initReportButton() {
        if (TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
            reportView.setVisibility(View.GONE);
        } else {
            reportView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Guards keep show and dismiss from running twice when the dialog is already in that state.
     */
    public void showUserDetailDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissUserDetailDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Uses the fetched result when available; if the request has not returned, falls back to
     * launching by id.
     */
    private void handUserMainPage() {
        if (mUserInfoResult != null) {
            PersonalInfoActivity.LaunchWithUserInfo(context, mUserInfoResult);
        } else {
            PersonalInfoActivity.Launch(context, mUserId);
        }
    }

    /**
     * Outside launch by id only, with the extra flag set to true.
     */
    private void handUserMainPageFromOutSide() {
        PersonalInfoActivity.Launch(context, mUserId, true);
    }

}
