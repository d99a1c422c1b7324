/*
 * Shows one user's profile screen: header, family, combat stats, photos, received gifts and block
 * state, with actions to add, chat with, report, blacklist or unfriend that user. The static
 * launchers put the user id and flags into the intent; onCreate reads them back, builds every view
 * hidden or empty, and renders at once only when a serialized UserInfoResult came with the intent.
 * Otherwise onResume calls getUserInfo, whose callback runs handleUserInfoResult on the UI thread
 * to fill each section in a fixed order. Gift and card events from other screens arrive through
 * RxHelper subscriptions keyed by personalInfoKey, added on resume and cancelled on stop, and a
 * FinishConversationEvent on the EventBus closes the screen.
 */
package cybemex.project.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.norvenex.transport.ApiPaths;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cybemex.project.common.api.ApiManager;
import cybemex.project.common.api.AppInfo;
import cybemex.project.common.api.BlackListHelper;
import cybemex.project.common.dialog.ReportDialog;
import cybemex.project.common.exception.GoToException;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.exhibition.ExhibitionsRecordActivity;
import cybemex.project.common.exhibition.GiftRecordAdapter;
import cybemex.project.common.exhibition.card.CardEvents;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.exhibition.gift.GiftRecordItem;
import cybemex.project.common.exhibition.gift.GiftViewPairs;
import cybemex.project.common.family.FamilyInfoActivity;
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.family.FamilyBadgeLoader;
import cybemex.project.common.family.model.FamilyInfo;
import cybemex.project.common.model.UserInfoResult;
import cybemex.project.common.union.UnifiedBridgeHelper;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.common.utils.LeanCloudChatHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.ActionSheetDialog;
import cybemex.project.common.view.FlowLayout;
import cybemex.project.common.view.TitleView;
import cybemex.project.common.view.UserHeadView;
import cybemex.project.common.web.WebViewActivity;
import cybemex.project.game.social.RankViewHelper;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMConversationActivity;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMIntentDataHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the shared click listener for the add-friend, chat, report, present-gift, gift-section
 * and combat-section views, dispatching on view id in onClick.
 */
public class PersonalInfoActivity extends LockAbleActivity implements View.OnClickListener {
    private static final String TAG = "PersonalInfoActivity";
    /**
     * Intent extra key for whether the family section may be shown; onCreate defaults it to true
     * when absent, as with start().
     */
    private static final String FAMILY_INFO_ENABLE = "FAMILY_INFO_ENABLE";
    /**
     * Intent extra key for a serialized UserInfoResult that lets the screen render before any
     * network call.
     */
    private static final String PERSONAL_USER_INFO = "PERSONAL_USER_INFO";

    private TitleView mTitleView;
    private View mReport = null;
    private Button mAddFriend;
    private Button mChat;
    private Button mEnterRoom;
    private TextView personalPopular;
    private TextView mUid;
    private TextView mUserName;
    private TextView mFamilyName;
    private TextView mFamilyId;
    private TextView mFamilyMembersCount;
    private TextView mFamilyPlaceHolder;
    private ImageView mFamilyImage;
    private ImageView mFamilyBadge;
    private UserHeadView mUserHeadView;
    private TextView personalMoto;
    private FlowLayout mRoleLayout;
    private TextView mGameInnings;
    private TextView mGameWin;
    private TextView mGameLose;
    private TextView mGameLevel;
    private ProgressBar mPersonalOddsProgressBar;
    private ProgressBar mPersonalRunProgressBar;
    private TextView mPersonalRunRate;
    private TextView mPersonalOdds;
    private TextView mUserActionValue;
    private ImageView mUserActiveIv;
    private TextView mUserActionTv;
    private View mCombatArrow;

    private View mCombatDetailContainer;
    private View mFamilyContainer;
    private ScrollView scrollView;
    private View mBlockContainer;

    //Gifts
    private View mGiftContainer;
    private GridView giftsRecordGridView;
    private TextView presentPlaceHolder;
    private View presentArrow;
    private View presentGift;

    //Photos
    private View mPictureContainer;
    private View photosPageContainer;
    private GridView photosGridView;
    private View photosPlaceHolder;

    private UserInfoResult mUserInfoResult = null;
    private String mUserId;
    /**
     * Guards initListener so repeated onResume calls don't add a second pair of Rx subscriptions;
     * onStop clears it after cancelling them.
     */
    private boolean listenerIsAdded = false;
    private boolean mFamilyEnable = true;
    private boolean mFromLeaderBoard = false;
    private int recordItemWidth = ScreenUtils.dpToPx(65);
    private int recordItemHeight = ScreenUtils.dpToPx(75);
    /**
     * Random per-instance key that groups this screen's RxHelper subscriptions so onStop and
     * onDestroy can cancel exactly them.
     */
    private String personalInfoKey = UUID.randomUUID().toString();
    /**
     * Set by setBlocked; the report sheet reads it to drop the delete-friend item for a blocked
     * profile.
     */
    private boolean isBlocked = false;
    /**
     * Together with isEnterWithUserInfo, lets the first onResume skip the fetch when onCreate
     * already rendered data passed in the intent; every later resume fetches again.
     */
    private boolean isFirstResume = true;
    private boolean isEnterWithUserInfo = false;

    public static void Launch(Context context, String userId, boolean fromLeaderBoard, boolean familyEnable) {
        // Returns without starting anything when the id equals this one fixed user id.
        if (TextUtils.equals(userId, "5923d10843f4e7000773274b")) {
            return;
        }
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        IntentDataHelper.setUserId(intent, userId);
        IntentDataHelper.setIsFromLeaderBoard(intent, fromLeaderBoard);
        intent.putExtra(FAMILY_INFO_ENABLE, familyEnable);
        context.startActivity(intent);
    }

    /**
     * Sets only the user id, so the family section falls back to enabled in onCreate and no
     * fixed-id check is made here.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        IntentDataHelper.setUserId(intent, userId);
        context.startActivity(intent);
    }

    public static void Launch(Context context, String userId, boolean fromLeaderBoard) {
        Launch(context, userId, fromLeaderBoard, true);
    }

    public static void Launch(Context context, String userId) {
        Launch(context, userId, false);
    }

    /**
     * Does nothing for a null result or the same fixed user id that Launch skips; the result is
     * attached as a serializable extra so onCreate can render it without waiting for getUserInfo.
     */
    public static void LaunchWithUserInfo(Context context, UserInfoResult userInfoResult) {
        if (userInfoResult == null) return;
        if (TextUtils.equals(userInfoResult.id, "5923d10843f4e7000773274b")) {
            return;
        }
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        IntentDataHelper.setUserId(intent, userInfoResult.id);
        IntentDataHelper.setIsFromLeaderBoard(intent, false);
        intent.putExtra(FAMILY_INFO_ENABLE, true);
        intent.putExtra(PERSONAL_USER_INFO, userInfoResult);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_personal_info_layout);
        // Registered for FinishConversationEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color);
        Intent intent = getIntent();
        mUserId = IntentDataHelper.getUserID(intent);
        mFamilyEnable = getIntent().getBooleanExtra(FAMILY_INFO_ENABLE, true);
        mFromLeaderBoard = IntentDataHelper.getIsFromLeaderBoard(intent);
        mUserInfoResult = (UserInfoResult) getIntent().getSerializableExtra(PERSONAL_USER_INFO);
        if (mUserInfoResult != null) {
            isEnterWithUserInfo = true;
        } else {
            isEnterWithUserInfo = false;
        }
        // initView must run before handleUserInfoResult, because every handle* method writes to
        // views that initView looks up.
        initView();
        if (isEnterWithUserInfo) {
            handleUserInfoResult(mUserInfoResult);
        }
        smoothScrollToTop();
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    private void smoothScrollToTop() {
        // Posted so the scroll runs after the pending layout pass; called after each section fills
        // so newly sized grids don't leave the view scrolled down.
        scrollView.post(() -> scrollView.smoothScrollTo(0, 0));
    }

    /**
     * Order matters: initGiftPageView attaches click listeners to mAddFriend, mChat and mReport,
     * which initTitle and initPersonalDataView look up first.
     */
    private void initView() {
        initContainer();
        initTitle();
        initPersonalDataView();
        initFamilyView();
        initCombatDetailView();
        initPhotosPageView();
        initGiftPageView();
        initBlockView();
        initPresentGiftView();
    }

    private void initContainer() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    private void initTitle() {
        mReport = findViewById(R.id.report);
        // Report stays hidden until handleTitle decides, from the loaded user, whether it applies.
        mReport.setVisibility(View.GONE);
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setTitle(R.string.personal_title);
        mTitleView.setActionBack(v -> finish());
    }

    private void initPersonalDataView() {
        mAddFriend = (Button) findViewById(R.id.action_add_friend);
        mEnterRoom = (Button) findViewById(R.id.action_enter_room);
        mChat = (Button) findViewById(R.id.action_chat);
        mUserName = (TextView) findViewById(R.id.user_name);
        mUid = (TextView) findViewById(R.id.user_info_uid);
        mUserHeadView = (UserHeadView) findViewById(R.id.user_head_view);
        personalMoto = (TextView) findViewById(R.id.personal_motto);
        personalPopular = (TextView) findViewById(R.id.user_popular);
        mRoleLayout = (FlowLayout) findViewById(R.id.id_personal_flowLayout);

        personalPopular.setVisibility(View.GONE);

        // Chat and add-friend start hidden; handlePersonalData shows them once the relation to the
        // current user is known.
        mChat.setVisibility(View.GONE);
        mAddFriend.setVisibility(View.GONE);
        mUserHeadView.setOnClickListener((view) -> {
            Intent intent = new Intent(PersonalInfoActivity.this, PictureActivity.class);
            IntentDataHelper.setUserAvater(intent, mUserHeadView.getHeadUrl());
            startActivity(intent);
        });
        if (mFromLeaderBoard) {
            mChat.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the family row between full details (id, name, image, arrow, badge, member count)
     * and the single placeholder text; the two states are always exact opposites.
     */
    private void hasFamily(boolean has) {
        if (has) {
            mFamilyId.setVisibility(View.VISIBLE);
            mFamilyName.setVisibility(View.VISIBLE);
            mFamilyImage.setVisibility(View.VISIBLE);
            mFamilyArrow.setVisibility(View.VISIBLE);
            mFamilyBadge.setVisibility(View.VISIBLE);
            mFamilyMembersCount.setVisibility(View.VISIBLE);
            mFamilyPlaceHolder.setVisibility(View.GONE);
        } else {
            mFamilyId.setVisibility(View.GONE);
            mFamilyName.setVisibility(View.GONE);
            mFamilyImage.setVisibility(View.GONE);
            mFamilyArrow.setVisibility(View.GONE);
            mFamilyBadge.setVisibility(View.GONE);
            mFamilyMembersCount.setVisibility(View.GONE);
            mFamilyPlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    private View mFamilyArrow;

    private void initFamilyView() {
        mFamilyContainer = findViewById(R.id.id_personal_family_container);
        mFamilyId = (TextView) findViewById(R.id.id_personal_family_id);
        mFamilyName = (TextView) findViewById(R.id.id_personal_info_family_name);
        mFamilyImage = (ImageView) findViewById(R.id.id_personal_info_family_iv);
        mFamilyMembersCount = (TextView) findViewById(R.id.id_personal_info_family_members);
        mFamilyPlaceHolder = (TextView) findViewById(R.id.id_family_placeholder);
        mFamilyBadge = (ImageView) findViewById(R.id.id_personal_family_badge);
        mFamilyArrow = findViewById(R.id.imageView7);
        // Starts in the no-family state so nothing stale shows before data arrives; container
        // visibility depends only on the family-enabled flag.
        hasFamily(false);
        if (mFamilyEnable) {
            mFamilyContainer.setVisibility(View.VISIBLE);
        } else {
            mFamilyContainer.setVisibility(View.GONE);
        }
    }

    private void initCombatDetailView() {
        mCombatDetailContainer = findViewById(R.id.id_personal_info_combat_detail_container);
        mGameInnings = (TextView) findViewById(R.id.game_innings);
        mGameWin = (TextView) findViewById(R.id.game_win);
        mGameLose = (TextView) findViewById(R.id.game_lose);
        mGameLevel = (TextView) findViewById(R.id.game_level);
        mPersonalOdds = (TextView) findViewById(R.id.game_odds);
        mPersonalRunRate = (TextView) findViewById(R.id.game_runs);
        mPersonalOddsProgressBar = (ProgressBar) findViewById(R.id.game_odd_view);
        mPersonalRunProgressBar = (ProgressBar) findViewById(R.id.game_runs_view);
        mCombatArrow = findViewById(R.id.id_personal_info_combat_arrow);
        mUserActiveIv = (ImageView) findViewById(R.id.imageView4);
        mUserActionTv = (TextView) findViewById(R.id.textView5);
        mUserActionValue = (TextView) findViewById(R.id.user_active_value);
        // Hidden by default; handleCombatDetail shows it only on the current user's own profile,
        // the only case where a click on this container opens anything.
        mCombatArrow.setVisibility(View.GONE);
        mCombatDetailContainer.setOnClickListener(this);
    }

    private void initPhotosPageView() {
        mPictureContainer = findViewById(R.id.photos_page);
        photosGridView = (GridView) findViewById(R.id.photos_page_gridview);
        photosPageContainer = findViewById(R.id.photos_page);
        photosPlaceHolder = findViewById(R.id.photos_placeHolder);
        // Stays hidden until handleInitPhotos gets a non-null photo list from the result.
        photosPageContainer.setVisibility(View.GONE);
    }

    private void initGiftPageView() {
        mGiftContainer = findViewById(R.id.gifts_page);
        mGiftContainer.setVisibility(View.GONE);
        giftsRecordGridView = (GridView) findViewById(R.id.gifts_gridView);
        presentPlaceHolder = (TextView) findViewById(R.id.gifts_placeHolder);
        presentArrow = findViewById(R.id.gift_arrow);

        // Listeners for views found in initPersonalDataView and initTitle, so this method must run
        // after both.
        mAddFriend.setOnClickListener(this);
        mChat.setOnClickListener(this);
        mReport.setOnClickListener(this);
    }

    private void initBlockView() {
        mBlockContainer = findViewById(R.id.block_view);
        mBlockContainer.setVisibility(View.GONE);
    }

    private void initPresentGiftView() {
        presentGift = findViewById(R.id.fragment_chat_present_gift);
        presentGift.setOnClickListener(this);
        presentGift.setVisibility(View.GONE);
    }

    /**
     * Subscribes to two event types under personalInfoKey: a gift pair event sends a gift by type
     * and discount, and a main-page card event sends the card image. Both go to the displayed user
     * through sendPresentMessage, so mUserInfoResult must already be set when an event arrives.
     */
    private void initListener() {
        if (!listenerIsAdded) {
            RxHelper.create(personalInfoKey, GiftViewPairs.ViewPairSecond.class)
                    .setCallback((sendCardMessage) -> {
                        sendPresentMessage(sendCardMessage.getFirst().getGiftType(), sendCardMessage.getFirst().getDiscount());
                    })
                    .execute();
            RxHelper.create(personalInfoKey, CardEvents.MainPageCardEvent.class)
                    .setCallback((sendCardMessage) -> {
                        sendPresentMessage(sendCardMessage.getGameCard().getImage());
                    })
                    .execute();
            listenerIsAdded = true;
        }
    }

    /**
     * Card messages carry no type, so the type argument is an empty string.
     */
    private void sendPresentMessage(String message) {
        sendPresentMessage(message, "");
    }

    /**
     * Sends into the conversation with the displayed user using the id, name, image and sex of the
     * current mUserInfoResult, which must be non-null.
     */
    private void sendPresentMessage(String message, String type) {
        LeanCloudChatHelper.sendGiftMessageIntoConversationAsync(message,
                mUserInfoResult.id,
                mUserInfoResult.name,
                mUserInfoResult.image,
                mUserInfoResult.sex, type);
    }

    private void initPhotos(ArrayList<String> urls) {
        // The section is made visible in both branches; an empty or null list only swaps the grid
        // for the placeholder.
        if (urls == null || urls.size() == 0) {
            photosPageContainer.setVisibility(View.VISIBLE);
            photosGridView.setVisibility(View.GONE);
            photosPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            photosPageContainer.setVisibility(View.VISIBLE);
            photosGridView.setVisibility(View.VISIBLE);
            photosPlaceHolder.setVisibility(View.GONE);
        }
        // The adapter turns a null list into an empty one, so a null here gives an empty grid
        // without failing.
        PhotosGridViewAdapter adapter = new PhotosGridViewAdapter(this, urls);
        photosGridView.setAdapter(adapter);
        // A tap opens the browser on the full URL list, starting at the tapped index.
        photosGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(PersonalInfoActivity.this, PictureBrowseActivity.class);
            IntentDataHelper.setImageList(intent, urls);
            IntentDataHelper.setImageCurPosition(intent, position);
            PersonalInfoActivity.this.startActivity(intent);
        });
        // Sizes the grid for 3 columns of 90dp cells, the same 90dp the adapter resizes each image
        // to.
        Utils.customGridViewAndChildHeightAndWidth(photosGridView, 3, ScreenUtils.dpToPx(90), ScreenUtils.dpToPx(90));
        smoothScrollToTop();
    }

    private void initGiftsRecord(List<GiftRecordItem> items) {

        // Placeholder wording depends on whether the profile is the current user's own.
        if (TextUtils.equals(mUserInfoResult.id, GlobalUserState.getGlobalState().getUserId())) {
            presentPlaceHolder.setText(MessageUtils.getString(R.string.photos_page_placeholder_myself));
        } else {
            presentPlaceHolder.setText(MessageUtils.getString(R.string.personal_present_placeholder));
        }

        if (items == null || items.size() == 0) {
            mGiftContainer.setVisibility(View.VISIBLE);
            presentArrow.setVisibility(View.GONE);
            presentPlaceHolder.setVisibility(View.VISIBLE);
            giftsRecordGridView.setVisibility(View.GONE);
        } else {
            mGiftContainer.setVisibility(View.VISIBLE);
            presentArrow.setVisibility(View.VISIBLE);
            presentPlaceHolder.setVisibility(View.GONE);
            giftsRecordGridView.setVisibility(View.VISIBLE);
            // The section becomes clickable only when records exist; onClick then opens the gift
            // record screen, or shows a toast for tourists.
            mGiftContainer.setOnClickListener(this);
        }
        GiftRecordAdapter recordAdapter = new GiftRecordAdapter(this);
        recordAdapter.setItems(items);
        giftsRecordGridView.setAdapter(recordAdapter);
        giftsRecordGridView.setOnItemClickListener((adapterView, view, i, l) -> handleGiftsPage());
        giftsRecordGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Lays out 5 columns of 65x75dp cells, the sizes set in recordItemWidth and
        // recordItemHeight.
        Utils.customGridViewHeightAndWidth(giftsRecordGridView, 5, recordItemWidth, recordItemHeight);
        smoothScrollToTop();
    }

    /**
     * Hides every content section and the friend, chat and present-gift actions, leaving only the
     * header and the block notice; isBlocked also changes the report sheet.
     */
    private void setBlocked() {
        isBlocked = true;
        mBlockContainer.setVisibility(View.VISIBLE);
        mCombatDetailContainer.setVisibility(View.GONE);
        mPictureContainer.setVisibility(View.GONE);
        mFamilyContainer.setVisibility(View.GONE);
        mGiftContainer.setVisibility(View.GONE);
        presentGift.setVisibility(View.GONE);

        mAddFriend.setVisibility(View.GONE);
        mChat.setVisibility(View.GONE);
    }

    /**
     * Fetches the profile for mUserId asynchronously; the callback hops to the UI thread and
     * either renders the result or shows the error message as a long toast.
     */
    private void getUserInfo() {
        ApiManager.getUserInfo(mUserId, (result, ex) -> {
            runOnUiThreadSafely(() -> {
                if (ex == null) {
                    handleUserInfoResult(result);
                } else {
                    ToastUtils.showLong(ex.getMessage());
                }
            });
        });
    }

    /**
     * Stores the result first, since every handle* step reads mUserInfoResult. handleBlock throws
     * GoToException for a blocked user, so for that case only the title and personal data are
     * filled and the family, combat, photo, gift, present-gift and memo steps are skipped. Any
     * other exception is printed and the remaining steps are skipped too.
     */
    private void handleUserInfoResult(UserInfoResult result) {
        try {
            this.mUserInfoResult = result;
            handleTitle();
            handlePersonalData();
            handleBlock();
            handleFamily();
            handleCombatDetail();
            handleInitPhotos();
            handleInitGiftRecords();
            handlePresentGift();
            // The family memo is updated only when the profile is the current user's own.
            if (TextUtils.equals(mUserInfoResult.id, GlobalUserState.getGlobalState().getUserId())) {
                FamilyMemo.UpdateMemo(mUserInfoResult.group);
            }
        } catch (GoToException ex) {
            ThrowableExtension.printStackTrace(ex);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void handleCombatDetail() {
        // Rates are percentages of all games including escapes; total is a float, so the division
        // is not integer division. Example: win 2, lose 1, escape 0 gives total 3, wins 66.67 and
        // runRate 0; the text reads 67% after half-up rounding. With total 0 both rates are 0, not
        // a division by zero.
        float total = mUserInfoResult.game.lose + mUserInfoResult.game.win + mUserInfoResult.game.escape;
        float wins = (total > 0) ? 100 * (mUserInfoResult.game.win / total) : 0;
        float runRate = (total > 0) ? 100 * (mUserInfoResult.game.escape / total) : 0;
        String winNumber = new BigDecimal(wins).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
        String runNumber = new BigDecimal(runRate).setScale(0, BigDecimal.ROUND_HALF_UP).toString();

        mPersonalOdds.setText(MessageUtils.getString(R.string.user_detail_win_rate, winNumber + "%"));
        mPersonalRunRate.setText(MessageUtils.getString(R.string.run_rate, runNumber + "%"));
        // The innings count is win plus lose only; escapes are left out, unlike the total used for
        // the rates.
        mGameInnings.setText(MessageUtils.getString(R.string.user_detail_total, Integer.toString(mUserInfoResult.game.win + mUserInfoResult.game.lose)));
        mGameWin.setText(MessageUtils.getString(R.string.user_detail_win, Integer.toString(mUserInfoResult.game.win)));
        mGameLose.setText(MessageUtils.getString(R.string.user_detail_lose, Integer.toString(mUserInfoResult.game.lose)));
        // Progress takes the truncated value, so 66.67 fills the bar to 66 while the label says
        // 67%.
        mPersonalOddsProgressBar.setProgress((int) wins);
        mPersonalRunProgressBar.setProgress((int) runRate);
        if (TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
            mCombatArrow.setVisibility(View.VISIBLE);
        } else {
            mCombatArrow.setVisibility(View.GONE);
        }
        // The app-wide flag hides the whole combat section regardless of whose profile this is;
        // nothing here shows it again.
        if (AppInfo.isCombatDetailHidden()) {
            mCombatDetailContainer.setVisibility(View.GONE);
        }

        mUserActionValue.setText(WereWolfStringUtils.getFormattedString(R.string.werewolf_user_active_value, Integer.toString(mUserInfoResult.active.experience)));
        RankViewHelper.bindLevelImage(mUserInfoResult.active, mUserActiveIv);
        RankViewHelper.bindTitle(mUserInfoResult.active, mUserActionTv);
    }

    private void handleFamily() {
        FamilyInfo groupInfo = mUserInfoResult.group;
        // A null group means no family. On any exception while filling the row, the container
        // stays visible in the placeholder state.
        if (groupInfo != null) {
            try {
                mFamilyName.setText(groupInfo.name);
                mFamilyId.setText(groupInfo.gid);
                ImageLoader.load(this, groupInfo.image, mFamilyImage, R.mipmap.ico_family_default);
                mFamilyMembersCount.setText(MessageUtils.getString(R.string.string_family_members_count, Integer.toString(groupInfo.member_count)));
                // The container's lock-view rect is added before launching the family screen for
                // group_id and removed right after.
                mFamilyContainer.setOnClickListener((view) -> {
                    addLockViewRect(mFamilyContainer);
                    FamilyInfoActivity.start(this, groupInfo.group_id);
                    removeLockViewRect(mFamilyContainer);
                });
                mFamilyContainer.setVisibility(View.VISIBLE);
                FamilyBadgeLoader.load(this, groupInfo, mFamilyBadge);
                hasFamily(true);

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                mFamilyContainer.setVisibility(View.VISIBLE);
                hasFamily(false);
            }
        } else {
            hasFamily(false);
        }
        // Applied last, so a disabled family section stays hidden even after the branches above
        // made the container visible.
        if (mFamilyEnable) {
            mFamilyContainer.setVisibility(View.VISIBLE);
        } else {
            mFamilyContainer.setVisibility(View.GONE);
        }
    }

    private void handlePresentGift() {
        // The present-gift button is offered only on another user's profile and only when the
        // current user is not a tourist.
        if (!TextUtils.equals(mUserInfoResult.id, GlobalUserState.getGlobalState().getUserId())
                && !Utils.checkUserIdIsTourist(GlobalUserState.getGlobalState().getUserId())) {
            presentGift.setVisibility(View.VISIBLE);
        } else {
            presentGift.setVisibility(View.GONE);
        }
    }

    /**
     * Throws after hiding the sections so handleUserInfoResult stops before filling them.
     */
    private void handleBlock() throws GoToException {
        if (mUserInfoResult.isBlock) {
            setBlocked();
            throw new GoToException();
        }
    }

    private void handleInitGiftRecords() {
        // A null gift list leaves the gift section hidden. Only gift types that GiftsSupervisor
        // supports are copied, as type and count records.
        if (mUserInfoResult.gift != null) {
            ArrayList<GiftRecordItem> records = new ArrayList<>();
            for (UserInfoResult.GiftItem giftItem : mUserInfoResult.gift) {
                if (GiftsSupervisor.SupportThisGiftType(giftItem.type)) {
                    records.add(new GiftRecordItem(giftItem.type, giftItem.count));
                }
            }
            // The source list on the result is emptied after copying; the adapter works from the
            // new records list.
            mUserInfoResult.gift.clear();
            initGiftsRecord(records);
        }
    }

    private void handleInitPhotos() {
        // A null photo list leaves the section hidden; a non-null list, even empty, shows it via
        // initPhotos.
        if (mUserInfoResult.photos != null) {
            ArrayList<String> imageList = new ArrayList<>();
            for (UserInfoResult.PhotoItem photoItem : mUserInfoResult.photos) {
                imageList.add(photoItem.url);
            }
            initPhotos(imageList);
        }
    }

    private void handleTitle() {
        // Report is hidden on one's own profile. For others it is shown only when the current user
        // is not a tourist, and the later check hides it again if the profile itself belongs to a
        // tourist.
        if (TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
            mReport.setVisibility(View.GONE);
        } else {
            if (!GlobalUserState.getGlobalState().isTourist()) {
                mReport.setVisibility(View.VISIBLE);
            }
            if (Utils.checkUserIdIsTourist(mUserId)) {
                mReport.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only for a loaded result of another user who is not yet a friend.
     */
    private boolean needAddFriend() {
        if (Utils.targetIsNotNull(mUserInfoResult)
                && !mUserInfoResult.is_friend
                && !TextUtils.equals(mUserInfoResult.id, GlobalUserState.getGlobalState().getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a loaded result of another user who is not already blocked; it gates the
     * blacklist item in the report sheet.
     */
    private boolean needShowBlack() {
        if (Utils.targetIsNotNull(mUserInfoResult)
                && !mUserInfoResult.isBlock
                && !TextUtils.equals(mUserInfoResult.id, GlobalUserState.getGlobalState().getUserId())) {
            return true;
        } else {
            return false;
        }
    }

    private void handlePersonalData() {
        // Add-friend and enter-room are exclusive: a non-friend gets add-friend only. Enter-room
        // is considered only for another user while the current user is not in a game.
        if (needAddFriend()) {
            mAddFriend.setVisibility(View.VISIBLE);
            mEnterRoom.setVisibility(View.GONE);
        } else {
            if (!TextUtils.equals(mUserInfoResult.id, GlobalUserState.getGlobalState().getUserId())
                    && !GlobalUserState.getGlobalState().isGaming()
            ) {
                String roomId = mUserInfoResult.getRoomId();
                String roomType = mUserInfoResult.getRoomType();
                // Both room id and type must be non-empty and the result must allow that room type
                // before the button appears; the click enters that room.
                if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomType) && mUserInfoResult.isCanEnterRoomType()) {
                    mEnterRoom.setVisibility(View.VISIBLE);
                    mEnterRoom.setOnClickListener((v) -> {
                        LaunchActivity.launch(this, "TYPE_ENTER_ROOM_FROM_RN", roomId, roomType);
                    });
                } else {
                    mEnterRoom.setVisibility(View.GONE);
                }
            } else {
                mEnterRoom.setVisibility(View.GONE);
            }
        }
        // Chat is hidden on one's own profile and for a tourist profile. From the leaderboard it
        // is left as is, which is hidden from init.
        if (mUserInfoResult.id.equals(GlobalUserState.getGlobalState().getUserId())) {
            mChat.setVisibility(View.GONE);
        } else {
            if (!mFromLeaderBoard) {
                if (Utils.checkUserIdIsTourist(mUserInfoResult.id)) {
                    mChat.setVisibility(View.GONE);
                } else {
                    mChat.setVisibility(View.VISIBLE);
                }
            }
        }
        mUserHeadView.setUserHeadImageUrl(mUserInfoResult.image);
        mUserHeadView.setUserSex(mUserInfoResult.sex);
        mUserName.setText(mUserInfoResult.name);
        mGameLevel.setText(MessageUtils.getString(R.string.dialog_user_detail_user_level, Integer.toString(mUserInfoResult.game.level)));
        // An empty signature leaves the motto view with whatever text the layout holds.
        if (!TextUtils.isEmpty(mUserInfoResult.signature)) {
            personalMoto.setText(mUserInfoResult.signature);
        }
        personalPopular.setText(MessageUtils.getString(R.string.user_popular_text, Integer.toString(mUserInfoResult.popular)));
        personalPopular.setVisibility(View.VISIBLE);
        try {
            // A null uid hides the field instead of showing an empty value.
            if (mUserInfoResult.uid != null) {
                mUid.setVisibility(View.VISIBLE);
                mUid.setText(MessageUtils.getString(R.string.string_user_info_uid, Integer.toString(mUserInfoResult.uid)));
            } else {
                mUid.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // add role text to role layout
            List<String> texts = new ArrayList<>();
            // Role type 1 adds the manager label, 2 the teacher label and 3 both; any other type
            // adds none. A non-empty custom label is added last in every case.
            if (mUserInfoResult.role != null) {
                if (mUserInfoResult.role.type == 1) {
                    texts.add(MessageUtils.getString(R.string.user_role_manager));
                }
                if (mUserInfoResult.role.type == 2) {
                    texts.add(MessageUtils.getString(R.string.user_role_teacher));
                }
                if (mUserInfoResult.role.type == 3) {
                    texts.add(MessageUtils.getString(R.string.user_role_manager));
                    texts.add(MessageUtils.getString(R.string.user_role_teacher));
                }

                if (!TextUtils.isEmpty(mUserInfoResult.role.custom)) {
                    texts.add(mUserInfoResult.role.custom);
                }
            }
            if (texts != null && texts.size() > 0) {
                mRoleLayout.setVisibility(View.VISIBLE);
                // Labels are added as text views in a fixed color at size 10; with no labels the
                // layout's visibility is left unchanged.
                mRoleLayout.addTextViews(texts, android.graphics.Color.parseColor("#2d1c4c"), 10, true);
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * On success shows a toast, reloads the profile so the block state is redrawn, then informs
     * BlackListHelper and the unified bridge of the new entry.
     */
    private void blockFriend() {
        ApiManager.addToBlacklist(mUserId, (result, ex) -> runOnUiThreadSafely(() -> {
            if (ex == null) {
                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.add_into_black_list_success)).run();
                getUserInfo();
                BlackListHelper.onAdded(mUserId);
                UnifiedBridgeHelper.SendBlackListAddAction(mUserId);
            } else {
                ToastUtils.showLong(ex.getMessage());
            }
        }));
    }

    private void handleGiftsPage() {
        ExhibitionsRecordActivity.launch(this, mUserId);
    }

    /**
     * Opens a one-to-one conversation where the left user is the profile owner and the right user
     * is the current user; the peer id is the profile owner's id. Any failure is printed and no
     * screen opens.
     */
    private void handleChat() {
        try {
            UserData leftUser = UserData.createUserData(mUserInfoResult.id, mUserInfoResult.name, mUserInfoResult.sex, mUserInfoResult.image);
            UserData rightUser = UserData.createUserData(GlobalUserState.getGlobalState().getUserId(), GlobalUserState.getGlobalState().getUserName(),
                    GlobalUserState.getGlobalState().getUserSex(), GlobalUserState.getGlobalState().getUserIcon());
            Intent intent = new Intent(this, LCIMConversationActivity.class);
            ChatConfig config = new ChatConfig();
            config.leftUser = leftUser;
            config.rightUser = rightUser;
            config.isSingleChat = true;
            config.peerId = leftUser.userId;
            LCIMIntentDataHelper.setChatConfig(intent, config);
            startActivity(intent);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * On success shows a toast, informs the unified bridge, then reloads the profile so the friend
     * buttons and report sheet match the new state.
     */
    private void deleteFriend() {
        ApiManager.deleteFriend(mUserId, (result, ex) -> runOnUiThreadSafely(() -> {
            if (ex == null) {
                runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.delete_friend_success)));
                UnifiedBridgeHelper.SendDeleteFriendAction(mUserId);
                getUserInfo();
            } else {
                ToastUtils.showLong(ex.getMessage());
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_add_friend) {
            // Sends the request with only the user id and null for the other arguments; nothing
            // here reacts to the outcome.
            ApiManager.addFriend(mUserId, null, null, null);
        } else if (id == R.id.action_chat) {
            if (GlobalUserState.getGlobalState().isTourist()) {
                Toast.makeText(this, MessageUtils.getString(R.string.tourist_chat), Toast.LENGTH_SHORT).show();
            } else {
                handleChat();
            }
        } else if (id == R.id.fragment_chat_present_gift) {
            // Opens the gift screen addressed to the displayed user, which mUserInfoResult must
            // already describe.
            ExhibitionsActivity.launch(
                    this,
                    mUserInfoResult.id,
                    mUserInfoResult.name,
                    mUserInfoResult.sex,
                    mUserInfoResult.image);
        } else if (id == R.id.gifts_page) {
            if (GlobalUserState.getGlobalState().isTourist()) {
                Toast.makeText(this, R.string.gifts_preset_from_tourist, Toast.LENGTH_SHORT).show();
            } else {
                handleGiftsPage();
            }
        } else if (id == R.id.report) {
            // The report item is always present. Delete-friend appears only when no add-friend is
            // needed and the profile is not blocked; blacklist appears when needShowBlack holds.
            ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
            dialog.addSheetItem(MessageUtils.getString(R.string.report_msg), ActionSheetDialog.SheetItemColor.Blue, which -> new ReportDialog(this, mUserInfoResult.id, mUserInfoResult.name).show());
            if (!needAddFriend() && !isBlocked) {
                dialog.addSheetItem(MessageUtils.getString(R.string.delete_friend_msg), ActionSheetDialog.SheetItemColor.Blue, which -> deleteFriend());
            }
            if (needShowBlack()) {
                dialog.addSheetItem(MessageUtils.getString(R.string.add_into_black_list), ActionSheetDialog.SheetItemColor.Blue, which -> blockFriend());
            }
            dialog.show();
        } else if (id == R.id.id_personal_info_combat_detail_container) {
            // Only on one's own profile does a click open the game record page, built from the
            // base URL and the current user's token.
            if (TextUtils.equals(mUserId, GlobalUserState.getGlobalState().getUserId())) {
                WebViewActivity.startWithUrl(this, ApiPaths.getBaseUrl() + ApiPaths.gameRecordPath(GlobalUserState.getGlobalState().getToken()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishConversationEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the fetch once, on the first resume after rendering intent data; otherwise the
        // profile is reloaded on every resume so changes made on other screens appear.
        if (isFirstResume && isEnterWithUserInfo) {
            isFirstResume = false;
        } else {
            getUserInfo();
        }
        initListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the keyed subscriptions and clearing the flag lets the next onResume
        // subscribe afresh.
        RxHelper.cancel(personalInfoKey);
        listenerIsAdded = false;
        Log.i(TAG, "onStop: unregisterListener");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels again in case the screen is destroyed without a matching stop.
        EventBus.getDefault().unregister(this);
        RxHelper.cancel(personalInfoKey);
    }

    /**
     * Shows one resized image per URL for the photo grid, reusing rows through a ViewHolder tag.
     */
    private static class PhotosGridViewAdapter extends BaseAdapter {
        private Context context;

        private static class ViewHolder {
            ImageView photoView;
        }

        private List<String> photoUrls;

        /**
         * A null list becomes an empty one, so getCount returns 0 and no row is built.
         */
        public PhotosGridViewAdapter(Context context, List<String> urls) {
            if (urls == null) {
                this.photoUrls = new ArrayList<>();
            } else {
                this.photoUrls = urls;
                this.context = context;
            }
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemUrl(position);
        }

        public String getItemUrl(int position) {
            return photoUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and tagged with its holder only when there is no recycled view
            // to reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.personal_photos_item, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.photos_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String imageUrl = getItemUrl(position);
            // Loads at 90x90dp to match the cell size set for the grid in initPhotos.
            ImageLoader.loadResized(context, imageUrl, ScreenUtils.dpToPx(90), ScreenUtils.dpToPx(90), holder.photoView);
            return convertView;
        }
    }
}
