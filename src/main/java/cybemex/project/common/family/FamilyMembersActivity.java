/*
 * Shows a family group's members in a paged, pull-to-refresh RecyclerView, loading 20 at a time
 * from the /group/members endpoint, sorted by "online". onCreate reads the family id and view type
 * from the launching intent and builds the views. After the first draw it locks the screen and
 * requests page zero. Each response replaces the list (skip 0) or appends to it, then unlocks.
 * Later pages and reloads come through the page helper's callbacks, which turn a page number into
 * a skip offset. Bus events remove a member's row or close the screen. finish releases
 * subscriptions, helper, request and adapter.
 */
package cybemex.project.common.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import cybemex.project.common.activity.LockAbleActivity;
import cybemex.project.common.family.adapter.FamilyMembersAdapter;
import cybemex.project.common.family.constants.FamilyConstants;
import cybemex.project.common.family.events.FamilyEvents;
import cybemex.project.common.family.model.FamilyMembersApiResult;
import cybemex.project.common.tool.RecycleViewPageHelper;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.RecycleViewDivider;
import cybemex.project.common.view.TitleView;

/**
 * 亲友团成员列表
 */

public class FamilyMembersActivity extends LockAbleActivity implements SwipeRefreshLayout.OnRefreshListener, RecycleViewPageHelper.PageLoadListener {

    /**
     * Opens the owner view, the only type for which the pending-request badge is shown.
     */
    public static final void startOwnerView(Context context, String familyId) {
        Intent intent = new Intent(context, FamilyMembersActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("FAMILY_MEMBERS_INTENT", FamilyConstants.MembersIntentType.OWNER);
        context.startActivity(intent);
    }

    /**
     * Opens the member view, for which updateNoticeBadge returns early and leaves the title bar's
     * right action unset.
     */
    public static final void startMemberView(Context context, String familyId) {
        Intent intent = new Intent(context, FamilyMembersActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("FAMILY_MEMBERS_INTENT", FamilyConstants.MembersIntentType.MEMBER);
        context.startActivity(intent);
    }

    private TitleView titleView;
    private RecyclerView recyclerView;
    private FamilyMembersAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private RecycleViewPageHelper pageHelper;

    /**
     * The single outstanding request; a new one releases the previous call if it is still
     * executing.
     */
    private RequestTask httpCall;

    /**
     * Used both as the page helper's page size and as the limit query parameter, so the skip
     * offsets and the page math stay in step.
     */
    private final int pageSize = 20;

    private String familyId = "";

    /**
     * Defaults to OWNER when the intent carries no type extra.
     */
    private int membersIntentType = FamilyConstants.MembersIntentType.OWNER;

    private final String sortOrder = "online";

    @Override
    protected void onActivityWindowInitFinish() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color);
        // Must run before initViews, because the adapter is constructed with the family id and
        // view type read here.
        readIntentExtras();
        setContentView(R.layout.layout_activity_family_members);
        initViews();
        // Loading waits until the first draw, then locks everything except the title view so the
        // user can still go back while page zero loads.
        executeActivityDrawFinish(() -> {
            addUnLockViewRect(titleView);
            requestAllLock();
            loadFirstPage();
        });
        registerEventListeners();
    }

    private void registerEventListeners() {
        // Removes the member's row on the UI thread; the null check covers an event arriving
        // before initViews has created the adapter.
        RxHelper.create(mActivityKey, FamilyEvents.MemberRemovedEvent.class).setCallback(
                event -> {
                    runOnUiThreadSafely(() -> {
                        if (adapter != null) {
                            adapter.remove(event.getUserId());
                        }
                    });
                }
        ).execute();

        // A disbanded family or an exited family closes this screen, and finish then cancels all
        // subscriptions made under mActivityKey.
        RxHelper.create(mActivityKey, FamilyEvents.FamilyDisbandedEvent.class).setCallback(
            event -> {
                finish();
            }
        ).execute();

        RxHelper.create(mActivityKey, FamilyEvents.FamilyExitedEvent.class).setCallback(
            event -> {
                finish();
            }
        ).execute();
    }

    private void readIntentExtras() {
        // Can be null if the extra is missing; requestMembers then sends nothing.
        familyId = getIntent().getStringExtra("FAMILY_ID");
        membersIntentType = getIntent().getIntExtra("FAMILY_MEMBERS_INTENT", membersIntentType);
    }

    private void loadFirstPage() {
        requestMembers(familyId, 0, sortOrder, adapter);
    }

    private void requestMembers(String familyId, int skip, String sort, RecyclerView.Adapter adapter) {
        // Releasing a still-running call keeps an older response from reaching the adapter after a
        // newer request has started.
        if (httpCall != null && httpCall.getExecuting()) {
            httpCall.release();
            httpCall = null;
        }
        // The check uses the field, while the path uses the parameter; every caller passes the
        // field, so they match.
        if (!TextUtils.isEmpty(this.familyId)) {
            // For page 2 the path is /group/members/<id>?skip=40&limit=20&sort=online.
            httpCall = RequestTask.builder().setPath("/group/members/" + familyId + "?skip=" + skip + "&limit=" + pageSize + "&sort=" + sort).setUseGet(true).setToken(GlobalUserState.getGlobalState().getToken()).setCallback(new ResponseCallback() {
                @Override
                public void onSuccess(String resp) {
                    FamilyMembersApiResult result = JsonUtils.getGson().fromJson(resp, FamilyMembersApiResult.class);
                    runOnUiThreadSafely(() -> {
                        final FamilyMembersAdapter adapter1 = (FamilyMembersAdapter) adapter;
                        // A zero offset is a first load or a reload of page zero, so the list is
                        // cleared and refilled; any other offset appends and ends the load-more
                        // state.
                        if (skip == 0) {
                            adapter1.clear();
                            adapter1.updateData(result.datas);
                        } else {
                            adapter1.add(result.datas);
                            pageHelper.loadMoreFinish();
                        }
                        // The page counter advances only on success, so after a failure the next
                        // load asks for the same page again.
                        pageHelper.addPage();
                        refreshLayout.setRefreshing(false);
                        updateNoticeBadge(result);
                        requestAllUnLock();
                    });
                }

                @Override
                public void onFailed(int code, String resp) {
                    // Failure and error paths both stop the refresh spinner and the load-more
                    // state and unlock the screen, so the list stays usable after a failed load.
                    runOnUiThreadSafely(() -> {
                        RunnableFactory.createMsgToastRunnable(resp).run();
                        refreshLayout.setRefreshing(false);
                        pageHelper.loadMoreFinish();
                        requestAllUnLock();
                    });
                }

                @Override
                public void onError(Exception ex) {
                    runOnUiThreadSafely(() -> {
                        RunnableFactory.createNetworkErrorRunnable().run();
                        refreshLayout.setRefreshing(false);
                        pageHelper.loadMoreFinish();
                        requestAllUnLock();
                    });
                }
            }).build();
            httpCall.execute();
        }
    }

    private View.OnClickListener noticeClickListener = view -> {
        FamilyApplicantListActivity.start(this);
    };

    /**
     * The try/catch swallows errors from a missing title view or result field, so the badge never
     * breaks the success callback.
     */
    private void updateNoticeBadge(FamilyMembersApiResult result) {
        try {
            if (membersIntentType != FamilyConstants.MembersIntentType.OWNER) {
                return;
            }
            // When the server sends no count, the right-hand icon keeps whatever it showed before.
            if (result.require_count == null) {
                return;
            }
            // Any count above zero shows the red-dotted icon; zero shows the plain one. Both open
            // the applicant list.
            if (result.require_count != null && result.require_count > 0) {
                titleView.initRight(R.drawable.ico_family_members_notice_with_red, noticeClickListener);
            } else {
                titleView.initRight(R.drawable.ico_family_members_notice, noticeClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.id_family_members_title);
        titleView.setActionBack(view -> finish());
        titleView.setTitle(R.string.string_family_members_title);
        recyclerView = (RecyclerView) findViewById(R.id.id_family_members_detail_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Dividers are 0.5 dp lines in a fixed light grey.
        recyclerView.addItemDecoration(new RecycleViewDivider(this, 0, ScreenUtils.dpToPx(0.5f), Color.parseColor("#e5e5e5")));
        adapter = new FamilyMembersAdapter(familyId, membersIntentType);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_family_members_swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        // Start page 0 matches loadFirstPage's skip of 0, and this activity receives the helper's
        // load callbacks.
        RecycleViewPageHelper.PageConfig pageConfig = new RecycleViewPageHelper.PageConfig.PageConfigBuilder().setLoadMoreEnable(true).setPageSize(pageSize).setStartPage(0).setPageLoadListener(this).build();
        pageHelper = new RecycleViewPageHelper(recyclerView, adapter, pageConfig);
    }


    @Override
    public void finish() {
        super.finish();
        // Cleanup runs after super.finish, so the screen is already closing when the bus, helper,
        // request and adapter are released.
        RxHelper.cancel(mActivityKey);
        if (pageHelper != null) {
            pageHelper.destroy();
        }
        if (httpCall != null && httpCall.getExecuting()) {
            httpCall.release();
        }
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void onRefresh() {
        if (pageHelper != null) {
            pageHelper.refreshPage();
        }
        // The call is captured here so that 30000 ms later it can be compared with the current
        // field.
        final RequestTask refreshCall = httpCall;
        // stop a refresh that has not finished after 30 seconds
        runOnUiThreadSafely(() -> {
            // It is released only if no newer request has replaced it and it is still running; the
            // spinner is stopped in either case.
            if (refreshCall != null && refreshCall == httpCall && refreshCall.getExecuting()) {
                refreshCall.release();
            }
            refreshLayout.setRefreshing(false);
        }, 1000 * 30);
    }

    @Override
    public void onLoadNextPage(int page, int size, RecyclerView.Adapter adapter) {
        // The size argument is ignored; skip is page times pageSize, so page 3 gives skip 60.
        requestMembers(familyId, page * pageSize, sortOrder, adapter);
    }

    @Override
    public void onReloadPage(int page, int size, RecyclerView.Adapter adapter) {
        // A reload uses the same offset formula, and page 0 takes the clear-and-refill branch in
        // onSuccess.
        requestMembers(familyId, page * pageSize, sortOrder, adapter);
    }
}
