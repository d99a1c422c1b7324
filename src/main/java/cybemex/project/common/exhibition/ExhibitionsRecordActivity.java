/*
 * Screen that lists gift history records for the user id passed in the launch intent, loaded page
 * by page from ApiManager.getGiftHistory. onCreate loads page 0, pull-to-refresh reloads page 0,
 * and scrolling to the last item while idle loads the next page. Responses reach onRecordsLoaded
 * on the UI thread, which fills the records list that RecordsAdapter also holds. The flags
 * loading, refreshing and noMoreData keep loads from overlapping, and a failed load rolls page
 * back to the last page that loaded.
 */
package cybemex.project.common.exhibition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import cn.sytarex.support.NetworkUtils;

import com.garteria.ToastUtils;
import com.R;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.model.GiftHistoryResult;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.TitleView;

/**
 * 礼物纪录界面
 */

public class ExhibitionsRecordActivity extends SafeActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "ExhibitionsRecordActivi";

    private TitleView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;

    private RecordsAdapter adapter;

    /**
     * Last adapter position seen on screen, updated while scrolling; the scroll listener compares
     * it with the item count to detect the end of the list.
     */
    private int lastVisiblePosition;
    /**
     * page is the page being requested, and lastLoadedPage is the last one that returned data.
     * Example: page 2 has loaded, a scroll bumps page to 3 and the load fails; onLoadFailed sets
     * page back to 2, so the next scroll asks for 3 again.
     */
    private int page = 0;//页数
    private int lastLoadedPage = 0;
    /**
     * refreshing stays true from a pull-to-refresh until its response. loading covers a request
     * until its response or failure. noMoreData is set by an empty response and blocks loadRecords
     * until onRefresh clears it.
     */
    private boolean refreshing = false;
    private boolean loading = false;
    private boolean noMoreData = false;
    private String userId;

    /**
     * The same list object is handed to the adapter, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    private List<GiftRecordItem> records = new ArrayList<>();

    private static final int PAGE_SIZE = 10000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitions_records);
        initViews();
        initTitle();
        initData();
        page = 0;
        // The first load needs the views from initViews and the userId from initData, so it must
        // run after both.
        loadRecords();
    }

    private void loadRecords() {
        // Once an earlier response came back empty, nothing is requested until onRefresh clears
        // noMoreData.
        if (!noMoreData) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loading = true;
                // The callback posts to the UI thread before touching state or views. On error it
                // shows the message and rolls the page back.
                ApiManager.getGiftHistory(userId, page, true, (ret, ex) -> {
                    runOnUiThreadSafely(() -> {
                        if (ex == null) {
                            onRecordsLoaded(ret);
                        } else {
                            ToastUtils.showLong(ex.getMessage());
                            onLoadFailed();
                        }
                    });
                });
            } else {
                // With no network the attempt ends at once and is undone, just like a failed
                // request.
                Toast.makeText(this, R.string.network_is_unavailable, Toast.LENGTH_SHORT).show();
                onLoadFailed();
            }
        }
    }

    /**
     * Undoes a load attempt: it clears both flags, stops the spinner and restores page to
     * lastLoadedPage, so a later scroll retries the same page.
     */
    private void onLoadFailed() {
        loading = false;
        page = lastLoadedPage;
        refreshing = false;
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityWindowInitFinish() {
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.exhibitions_title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.exhibitions_record_fresh);
        recyclerView = (RecyclerView) findViewById(R.id.exhibitions_record);
        layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops with the last item visible and no
                // load or refresh is running. Example: with 20 items and last visible position 19,
                // 19 + 1 == 20 triggers page++.
                if (!refreshing && !loading && newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == adapter.getItemCount()) {
                    page++;
                    loadRecords();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While refreshing, the list may be cleared and rebuilt, so the last visible
                // position is not tracked then.
                if (!refreshing) {
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            }
        });
        // The adapter gets the shared records list before any data arrives, so it starts empty.
        adapter = new RecordsAdapter(this);
        adapter.setRecords(records);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        Intent intent = getIntent();
        // Read with the same key that launch writes.
        userId = intent.getStringExtra("USER_ID");
        refreshLayout.setOnRefreshListener(this); // 设置重刷听者
    }

    private void initTitle() {
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color);
        titleView.setTitle(R.string.gifts_exhibitions_title_string);
        titleView.setActionBack(v -> finish());
    }

    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, ExhibitionsRecordActivity.class);
        intent.putExtra("USER_ID", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        records.clear();
        System.gc();
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh: ");
        refreshing = true;
        noMoreData = false;
        page = 0;
        loadRecords();
    }

    /**
     * Items whose gift type GiftsSupervisor does not support, or whose sender id is missing from
     * users, are dropped. The refresh spinner is stopped once the response is handled.
     */
    public void onRecordsLoaded(GiftHistoryResult ret) {
        runOnUiThreadSafely(() -> {
            loading = false;
            try {
                // A response counts as data only when histories is non-empty and users is present.
                // Anything else sets noMoreData, so later scrolls stop requesting.
                if (ret != null && ret.histories != null && ret.histories.size() > 0 && ret.users != null) {
                    // Page 0 (the first load or a refresh) replaces the list; later pages append
                    // to it.
                    if (page == 0) {
                        records.clear();
                    }
                    for (GiftHistoryResult.GiftHistoryItem item : ret.histories) {
                        if (GiftsSupervisor.SupportThisGiftType(item.type)) {
                            // Sender details come from the users map, keyed by the history item's
                            // from id.
                            GiftHistoryResult.GiftHistoryUserDataItem userDataItem = ret.users.get(item.from);
                            if (userDataItem != null) {
                                GiftRecordItem item2 = new GiftRecordItem(userDataItem.name, userDataItem.image, item.type, item.time);
                                item2.setUserId(userDataItem.id);
                                records.add(item2);
                            }
                        }
                    }
                    // Setting the same list again triggers notifyDataSetChanged so the
                    // RecyclerView redraws.
                    adapter.setRecords(records);
                    Log.i(TAG, "onSuccess: updateRecord Finish");
                    // Only a page that returned data becomes lastLoadedPage, so a later failure
                    // rolls back to the last page with data.
                    lastLoadedPage = page;
                    if (refreshing) {
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                        Log.i(TAG, "onSuccess: updateFresh false");
                    }
                } else {
                    noMoreData = true;
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    public void showToast(int id, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showException(Exception ex) {
        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
