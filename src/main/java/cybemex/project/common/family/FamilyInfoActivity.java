/*
 * Shows one family's profile (avatar, name, level, introduction, ID, activity points and a short
 * member grid) and lets a user who has not joined a family apply to join. start refuses tourists
 * and empty ids; otherwise the id travels in the FAMILY_ID extra and readIntent stores it in
 * familyId. Data is fetched on every onResume and whenever a FamilyInfoRefreshEvent arrives; a
 * successful reply is stored in familyInfo, passed to FamilyMemo.UpdateMemo, and drawn by
 * refreshUi. Exit and disband events close the screen, and finish cancels every subscription
 * registered under mActivityKey.
 */
package cybemex.project.common.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garteria.ImageLoader;
import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.R;
import com.datasource.GlobalUserState;
import com.toolkit.callback.ResultCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cybemex.project.common.activity.LockAbleActivity;
import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.family.adapter.FamilyMemberGridAdapter;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.events.FamilyEvents;
import cybemex.project.common.family.model.FamilyInfoApiResult;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.RecycleViewClickListener;
import cybemex.project.common.web.WebViewActivity;

public class FamilyInfoActivity extends LockAbleActivity implements View.OnClickListener {

    private static final String TAG = "FamilyInfoActivity";

    /**
     * Column count of the member grid, and also the threshold used when choosing between the
     * arrow, the want-more view and the two notice views.
     */
    private static final int MEMBERS_SHORT_LIST_COUNT = 4;

    /**
     * Member cap passed to the grid adapter; a member list of this size or more shows the
     * want-more view instead of the arrow.
     */
    private static final int MEMBER_LIMIT = 30;

    /*******************
     * components
     ********************/

    private ScrollView scrollView;
    private View backButton;
    private View settingButton;
    private TextView nameView;
    private Button levelButton;
    private TextView introduceView;
    private CircleImageView avatarView;
    private TextView membersView;
    private View membersArrow;
    private View wantMoreView;
    private GridView membersGrid;
    private FamilyMemberGridAdapter membersAdapter;
    private RecycleViewClickListener membersClickListener;
    private View newNoticeView;
    private View newNotice2View;

    private Button applyButton;
    private TextView familyIdView;

    private ImageView levelIcon;
    private TextView livingValueView;

    /*******************
     * data management
     ********************/

    private String familyId = "";
    /**
     * Last successful reply, null until the first load completes; the settings button, the members
     * touch handler and refreshUi all read it.
     */
    private FamilyInfoApiResult familyInfo;
    /**
     * applied turns true after a join request succeeds, and later taps then only show the toast;
     * applying is set while a tap is being handled, and a second tap during that time returns at
     * once.
     */
    private boolean applied = false;
    private boolean applying = false;

    /*******************************
     * life cycle
     *******************************/

    public static void start(Context context, String familyId) {
        // Tourists get a toast and no screen; a null or empty id is ignored without any message.
        if (GlobalUserState.getGlobalState().isTourist()) {
            Toast.makeText(context, R.string.string_family_info_for_tourist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(familyId)) return;
        Intent intent = new Intent(context, FamilyInfoActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initViews, which checks familyId with FamilyMemo.IsMyFamily to decide
        // whether to install the members touch listener.
        readIntent();

        Utils.setWindowStatusBarColor(this, R.color.color_family_info_statusbar);
        setContentView(R.layout.layout_activity_family_info);

        initViews();
        registerEvents();
        scrollToTop();
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the page reflects changes made in screens opened from here,
        // such as settings or the member list.
        loadFamilyInfo();
    }


    private void registerEvents() {
        // All three subscriptions use mActivityKey so that the single cancel in finish removes
        // them; the refresh callback moves to the UI thread before reloading.
        RxHelper.create(mActivityKey, FamilyEvents.FamilyExitedEvent.class)
                .setCallback(event -> {
                    finish();
                }).execute();
        RxHelper.create(mActivityKey, FamilyEvents.FamilyDisbandedEvent.class)
                .setCallback(event -> {
                    finish();
                }).execute();
        RxHelper.create(mActivityKey, FamilyEvents.FamilyInfoRefreshEvent.class)
                .setCallback(event -> {
                    runOnUiThreadSafely(() -> {
                        loadFamilyInfo();
                    });
                })
                .execute();
    }


    private void readIntent() {
        familyId = getIntent().getStringExtra("FAMILY_ID");
    }


    /**
     * Compares the full laid-out text height plus compound paddings with the view's height, e.g. a
     * 300 px layout with 10 px top and bottom padding in a 200 px view gives 320 > 200, so the
     * text overflows.
     */
    protected boolean isTextOverflow(TextView textView) {
        int scrollY = textView.getHeight();
        Layout layout = textView.getLayout();
        // 实际要显示的文字高度
        int h = layout.getHeight() + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return h > scrollY;
    }


    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.id_family_scrollview);
        backButton = findViewById(R.id.id_family_info_back);
        settingButton = findViewById(R.id.id_family_info_setting);
        // Hidden until showSettingIfOwner confirms the loaded family is the user's own, so
        // familyInfo is set whenever this button can be tapped.
        settingButton.setVisibility(View.GONE);
        nameView = (TextView) findViewById(R.id.id_family_info_name);
        levelButton = (Button) findViewById(R.id.id_family_info_level);
        introduceView = (TextView) findViewById(R.id.id_family_info_introduce);

        introduceView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // let the introduction scroll by itself when its text is taller than the view
        introduceView.setOnTouchListener((v, event) -> {
            if (isTextOverflow(introduceView)) {
                // While the text overflows, down and move stop the parent from intercepting the
                // gesture, and up releases it; returning false leaves the event to the TextView so
                // ScrollingMovementMethod still scrolls it.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });

        avatarView = (CircleImageView) findViewById(R.id.id_family_info_image);
        avatarView.setBorderWidth(ScreenUtils.dpToPx(2.0f));
        familyIdView = (TextView) findViewById(R.id.id_family_id);
        avatarView.setBorderColorResource(R.color.color_family_info_image_stroke);

        membersView = (TextView) findViewById(R.id.id_family_info_members);
        membersGrid = (GridView) findViewById(R.id.id_family_info_members_short_list);
        newNoticeView = findViewById(R.id.id_family_info_new_notice);
        membersArrow = findViewById(R.id.id_family_info_members_arrow);
        wantMoreView = findViewById(R.id.id_family_info_want_more);
        newNotice2View = findViewById(R.id.id_family_info_new_notice2);

        applyButton = (Button) findViewById(R.id.id_family_apply_in);

        levelIcon = (ImageView) findViewById(R.id.id_family_info_level_iv);
        livingValueView = (TextView) findViewById(R.id.id_family_info_living_value);
        // These views stay hidden until loaded data decides their visibility in refreshUi and
        // showApplyButtonIfNotJoined.
        livingValueView.setVisibility(View.GONE);

        applyButton.setOnClickListener(this);
        applyButton.setVisibility(View.GONE);
        newNoticeView.setVisibility(View.GONE);
        newNotice2View.setVisibility(View.GONE);
        membersArrow.setVisibility(View.GONE);
        wantMoreView.setVisibility(View.GONE);

        membersAdapter = new FamilyMemberGridAdapter(MEMBER_LIMIT, MEMBERS_SHORT_LIST_COUNT);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        membersGrid.setAdapter(membersAdapter);
        // Tapping a grid cell opens that member's profile by user_id.
        membersGrid.setOnItemClickListener((parent, view, position, id) -> {
            PersonalInfoActivity.Launch(FamilyInfoActivity.this, membersAdapter.getMember(position).user_id, false, false);
        });
        membersClickListener = new RecycleViewClickListener(this);
        // Only for the user's own family does touching the grid open the owner's member list; the
        // try catches the failure when familyInfo is still null before the first load.
        if (FamilyMemo.IsMyFamily(familyId)) {
            membersClickListener.setOnClickListener((view) -> {
                try {
                    FamilyMembersActivity.startOwnerView(FamilyInfoActivity.this, familyInfo.group._id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            membersGrid.setOnTouchListener(membersClickListener);
        }

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    private void loadFamilyInfo() {
        // Both notice views are hidden before each request so that a stale notice never stays
        // visible; a null result without an error leaves the screen unchanged.
        newNoticeView.setVisibility(View.GONE);
        newNotice2View.setVisibility(View.GONE);
        GroupApi.getFamilyInfo(familyId, (result, e) -> runOnUiThreadSafely(() -> {
            if (e != null) {
                RunnableFactory.createMsgToastRunnable(e.getMessage()).run();
            } else {
                if (result != null) {
                    familyInfo = result;
                    // FamilyMemo is updated before redrawing because refreshUi and
                    // showApplyButtonIfNotJoined both consult it.
                    FamilyMemo.UpdateMemo(familyInfo);
                    refreshUi();
                    showApplyButtonIfNotJoined();
                    scrollToTop();
                }
            }
        }));
    }


    private void showApplyButtonIfNotJoined() {
        // Only ever shows the button; it is never hidden again here once visible.
        if (!FamilyMemo.iMemo.isHasJoinFamily()) {
            applyButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null or non-positive count hides the view and a positive one shows it, e.g. require_count
     * 3 makes it visible, while 0 or null keeps it gone.
     */
    private void setVisibilityByCount(View view, Integer count) {
        if (count == null) {
            view.setVisibility(View.GONE);
        } else if (count > 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }


    private void refreshUi() {
        // Each step reads familyInfo, so this must only run after a successful load.
        showSettingIfOwner();
        showBaseInfo();
        showMembers();
    }

    private void showMembers() {
        if (familyInfo.group.members != null) {
            List members = familyInfo.group.members;
            membersAdapter.setMembers(members);
            Utils.customGridViewAndChildHeightAndWidth(membersGrid, MEMBERS_SHORT_LIST_COUNT, ScreenUtils.dpToPx(73.0f),
                    ScreenUtils.dpToPx(73.0f));
            int size = members.size();
            // Up to 4 or from 5 to 29 members shows the arrow, and 30 or more shows the want-more
            // view; for a family that is not the user's, the arrow is then hidden regardless.
            if (size <= MEMBERS_SHORT_LIST_COUNT) {
                membersArrow.setVisibility(View.VISIBLE);
                wantMoreView.setVisibility(View.GONE);
            } else if (size > MEMBERS_SHORT_LIST_COUNT && size < MEMBER_LIMIT) {
                membersArrow.setVisibility(View.VISIBLE);
                wantMoreView.setVisibility(View.GONE);
            } else {
                membersArrow.setVisibility(View.GONE);
                wantMoreView.setVisibility(View.VISIBLE);
            }
            if (!FamilyMemo.IsMyFamily(familyId)) {
                membersArrow.setVisibility(View.GONE);
            }
            View newNoticeView = this.newNoticeView;
            // The notice slot depends on how the last grid row fills: for more than 4 members and
            // not exactly 30, a multiple of 4 uses the first view and any other count the second,
            // e.g. 8 uses the first and 6 the second, while 3 or 30 keep the first.
            if (size != MEMBER_LIMIT && size > MEMBERS_SHORT_LIST_COUNT) {
                if (size % MEMBERS_SHORT_LIST_COUNT == 0) {
                    newNoticeView = this.newNoticeView;
                } else {
                    newNoticeView = this.newNotice2View;
                }
            }
            setVisibilityByCount(newNoticeView, familyInfo.group.require_count);
        }
        try {
            // A null gid hides the ID line; any exception from formatting it is caught and printed
            // so that the rest of the member section still renders.
            if (familyInfo.group.gid == null) {
                familyIdView.setVisibility(View.GONE);
            } else {
                familyIdView.setVisibility(View.VISIBLE);
                familyIdView.setText(MessageUtils.getString(R.string.string_user_info_uid, familyInfo.group.gid));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count text is written only when member_count is positive; otherwise the view keeps
        // its previous text and visibility.
        if (familyInfo.group.member_count > 0) {
            int memberCount = familyInfo.group.member_count;
            int maxCount = familyInfo.group.max_members;
            membersView.setText(MessageUtils.getString(R.string.string_family_detail_members, Integer.toString(memberCount),
                    Integer.toString(maxCount)));
            membersView.setVisibility(View.VISIBLE);
        }
    }

    private void showBaseInfo() {
        FamilyInfoApiResult apiResult = familyInfo;
        // Each field overwrites its view only when it is non-empty, so an empty value leaves the
        // earlier text or the layout default in place.
        if (!TextUtils.isEmpty(apiResult.group.image)) {
            ImageLoader.load(this, apiResult.group.image, avatarView, R.mipmap.ico_family_default);
        }
        if (!TextUtils.isEmpty(apiResult.group.name)) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(apiResult.group.name);
        }

        // The level click handler is set again on every load, replacing the previous one.
        FamilyBadgeLoader.showLevel(apiResult.group, levelButton);
        levelButton.setOnClickListener((view) -> {
            WebViewActivity.startFamilyGrade(FamilyInfoActivity.this);
        });

        if (!TextUtils.isEmpty(apiResult.group.desc)) {
            introduceView.setText(apiResult.group.desc);
        }
        FamilyBadgeLoader.showLevelIcon(this, apiResult, levelIcon);
        // The living value starts hidden in initViews and becomes visible only if this block
        // completes under Utils.runSafely.
        Utils.runSafely(() -> {
            livingValueView.setText(MessageUtils.getString(R.string.string_family_living_value,
                    Integer.toString(apiResult.group.active_point)));
            livingValueView.setVisibility(View.VISIBLE);
        });
    }

    private void showSettingIfOwner() {
        // Uses group._id from the reply, whereas the other ownership checks use familyId from the
        // intent.
        if (FamilyMemo.IsMyFamily(familyInfo.group._id)) {
            settingButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        RxHelper.cancel(mActivityKey);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_family_info_back) {
            finish();
        } else if (id == R.id.id_family_info_setting) {
            // The settings screen receives the id plus the current name, short name, description
            // and image from the last loaded reply.
            FamilySettingActivity.start(this, familyId,
                    familyInfo.group.name,
                    familyInfo.group.short_name,
                    familyInfo.group.desc,
                    familyInfo.group.image);
        } else if (id == R.id.id_family_apply_in) {
            if (applying) return;
            applying = true;
            if (applied) {
                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_family_apply_in)).run();
            } else {
                GroupApi.joinFamily(familyId, new ResultCallback() {
                    @Override
                    public void onResult(Object result, Exception e) {
                        // The result is cast to Integer, but only the exception decides between
                        // the error toast and marking the application as sent.
                        handleApplyResult((Integer) result, e);
                    }

                    public void handleApplyResult(Integer result, Exception e) {
                        runOnUiThreadSafely(() -> {
                            if (e != null) {
                                RunnableFactory.createMsgToastRunnable(e.getMessage()).run();
                            } else {
                                RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_family_apply_in)).run();
                                applied = true;
                            }
                            applying = false;
                        });
                    }
                });
            }
        }
    }


}
