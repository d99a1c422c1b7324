/*
 * Shows a paged, pull-to-refresh list of requests to join the family, with buttons to approve or
 * reject all of them at once. RecycleViewPageHelper decides which page to fetch and calls back
 * onRefreshPage or onLoadMore; both go to requestApplicants, which tracks a single request in
 * applicantRequest and releases any unfinished one before starting another. Each reply is handled
 * on the UI thread: page 0 replaces the adapter data, later pages append to it, and then the
 * screen is unlocked and the spinner stopped. On first draw the screen is locked, with the title
 * view kept free, until the first reply arrives.
 */
package cybemex.project.common.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cn.sytarex.support.JsonUtils;

import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.R;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import cybemex.project.common.activity.LockAbleActivity;
import cybemex.project.common.family.adapter.FamilyApplicantListAdapter;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.events.FamilyEvents;
import cybemex.project.common.family.model.FamilyApplicantApiResult;
import cybemex.project.common.tool.RecycleViewPageHelper;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.RecycleViewDivider;
import cybemex.project.common.view.TitleView;

/**
 * 家族申请列表
 */

public class FamilyApplicantListActivity extends LockAbleActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RecycleViewPageHelper.PageLoadListener {

    private static final String TAG = "FamilyApplicantListActi";

    private TitleView titleView;
    private Button approveAllButton;
    private Button clearAllButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecycleViewPageHelper pageHelper;
    private FamilyApplicantListAdapter adapter;

    /**
     * The paging request now in flight, or null; requestApplicants replaces it, the timeout in
     * onRefresh compares against it by identity, and finish releases it.
     */
    private RequestTask applicantRequest = null;

    public static void start(final Context context) {
        context.startActivity(new Intent(context, FamilyApplicantListActivity.class));
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color);
        setContentView(R.layout.layout_activity_family_applicant_list);
        initViews();
        // Deferred until the activity reports its first draw; the title view is registered as an
        // unlocked area before everything else is locked, and then onRefresh loads page 0.
        executeActivityDrawFinish(() -> {
            addUnLockViewRect(titleView);
            requestAllLock();
            onRefresh();
        });
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.id_family_applicant_list_title);
        titleView.setTitle(R.string.string_family_apply_title);
        titleView.setActionBack((view) -> {
            finish();
        });

        approveAllButton = (Button) findViewById(R.id.id_family_applicant_approve_all);
        clearAllButton = (Button) findViewById(R.id.id_family_applicant_clear_all);
        approveAllButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_family_applicant_list_container);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.id_family_applicant_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        adapter = new FamilyApplicantListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, 0, ScreenUtils.dpToPx(0.5f), Color.parseColor("#e5e5e5")));

        // Page numbers start at 0, which requestApplicants relies on: page 0 replaces the list and
        // the offset is page * 20, so page 2 asks for skip=40&limit=20.
        RecycleViewPageHelper.PageConfig pageConfig = new RecycleViewPageHelper.PageConfig.PageConfigBuilder()
                .firstPage(0)  //第一页
                .pageSize(20)  //每页20条数据
                .autoLoad(true) //自动加载
                .listener(this)  //分页加载监听
                .build();

        pageHelper = new RecycleViewPageHelper(recyclerView, adapter, pageConfig);
    }


    @Override
    public void onRefresh() {
        pageHelper.refreshPage();
        // Captures whichever request is current right after refreshPage, so the delayed check
        // releases only that request, and only if no newer one has replaced it in
        // applicantRequest.
        final RequestTask refreshRequest = applicantRequest;
        // After 15 * 1000 = 15000 ms, the refresh request, if still executing, is cancelled and the
        // spinner stopped, so a request that hangs cannot leave the spinner running.
        runOnUiThreadSafely(() -> {
            if (refreshRequest != null && refreshRequest == applicantRequest && refreshRequest.getExecuting()) {
                refreshRequest.release();
                applicantRequest = null;
            }
            // The spinner is stopped after the delay even when nothing had to be released.
            refreshLayout.setRefreshing(false);
        }, 15 * 1000);
    }

    @Override
    public void onLoadMore(int page, int pageSize, RecyclerView.Adapter adapter) {
        requestApplicants(page, pageSize, adapter);
    }

    @Override
    public void onRefreshPage(int page, int pageSize, RecyclerView.Adapter adapter) {
        requestApplicants(page, pageSize, adapter);
    }


    /**
     * Builds and starts a GET for one page of applicants with the user's token, and routes the
     * three possible outcomes back to the adapter, the page helper and the spinner.
     */
    public void requestApplicants(int page, int pageSize, RecyclerView.Adapter adapter) {
        // Keeps at most one tracked page request: an unfinished earlier one is released before the
        // new one is built.
        if (applicantRequest != null && applicantRequest.getExecuting()) {
            applicantRequest.release();
            applicantRequest = null;
        }
        applicantRequest = RequestTask.builder()
                .setUseGet(true)
                .setPath("/group/member/require_list?skip=" + page * pageSize + "&limit=" + pageSize)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Each outcome does its work through runOnUiThreadSafely before it touches
                        // the adapter, the helper or the spinner.
                        runOnUiThreadSafely(() -> {
                            FamilyApplicantApiResult applicantList = JsonUtils.getGson().fromJson(result, FamilyApplicantApiResult.class);
                            // page 0 is the configured first page, so a refresh replaces the list,
                            // while any later page is appended to it.
                            if (page == 0) {
                                FamilyApplicantListActivity.this.adapter.updateData(applicantList.datas);
                            } else {
                                FamilyApplicantListActivity.this.adapter.addData(applicantList.datas);
                            }
                            // Every outcome unlocks the screen and stops the spinner; success then
                            // reports loadMoreFinish and both failure paths report loadMoreFailed,
                            // so the helper can tell the two cases apart.
                            requestAllUnLock();
                            pageHelper.loadMoreFinish();
                            refreshLayout.setRefreshing(false);
                        });
                    }

                    @Override
                    public void onFailed(int error, String errorMsg) {
                        runOnUiThreadSafely(() -> {
                            // A failure answered by the server shows its own message, while an
                            // exception falls back to the generic network-error toast below.
                            RunnableFactory.createMsgToastRunnable(errorMsg).run();
                            requestAllUnLock();
                            pageHelper.loadMoreFailed();
                            refreshLayout.setRefreshing(false);
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        runOnUiThreadSafely(() -> {
                            RunnableFactory.createNetworkErrorRunnable().run();
                            requestAllUnLock();
                            pageHelper.loadMoreFailed();
                            refreshLayout.setRefreshing(false);
                        });
                    }
                }).build();
        applicantRequest.execute();
    }

    @Override
    public void finish() {
        super.finish();
        // The in-flight request is released and the adapter destroyed after super.finish.
        if (applicantRequest != null && applicantRequest.getExecuting()) {
            applicantRequest.release();
        }
        if (this.adapter != null) {
            this.adapter.destroy();
        }
        RxHelper.cancel(new FamilyEvents.FamilyInfoRefreshEvent());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Approve-all locks only its own button during the call; on success the local list is
        // emptied without reloading, on error the message is shown, and the button is unlocked in
        // both cases.
        if (id == R.id.id_family_applicant_approve_all) {
            addLockViewRect(approveAllButton);
            GroupApi.acceptAllMembers((result, e) -> {
                runOnUiThreadSafely(() -> {
                    if (e != null) {
                        RunnableFactory.createMsgToastRunnable(e.getMessage()).run();
                    } else {
                        RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_approve_all)).run();
                        adapter.clear();
                    }
                    removeLockViewRect(approveAllButton);
                });
            });
        } else if (id == R.id.id_family_applicant_clear_all) {
            // Reject-all follows the same pattern as approve-all: lock the button, empty the list
            // on success, toast on error, then unlock.
            addLockViewRect(clearAllButton);
            GroupApi.rejectAllMembers((result, e) -> {
                runOnUiThreadSafely(() -> {
                    if (e != null) {
                        RunnableFactory.createMsgToastRunnable(e.getMessage()).run();
                    } else {
                        RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_reject_all)).run();
                        adapter.clear();
                    }
                    removeLockViewRect(clearAllButton);
                });
            });
        }
    }
}
