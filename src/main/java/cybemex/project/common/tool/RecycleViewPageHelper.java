package cybemex.project.common.tool;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Pages a RecyclerView: refreshPage asks the listener for the first page again; when loading more
 * is on and the list is scrolled to its last row, the listener is asked for the current page
 * (once, until loadMoreFinish). With autoLoad, loadMoreFinish also moves on to the next page; else
 * the screen moves on with addPage.
 */
public class RecycleViewPageHelper {

    /** Asked for pages; a listener implements one of each pair of names. */
    public interface PageLoadListener {
        default void onLoadMore(int page, int pageSize, RecyclerView.Adapter adapter) {
            onLoadNextPage(page, pageSize, adapter);
        }

        default void onLoadNextPage(int page, int pageSize, RecyclerView.Adapter adapter) {
        }

        default void onRefreshPage(int page, int pageSize, RecyclerView.Adapter adapter) {
            onReloadPage(page, pageSize, adapter);
        }

        default void onReloadPage(int page, int pageSize, RecyclerView.Adapter adapter) {
        }
    }

    public static class PageConfig {
        int firstPage = 0;
        int pageSize = 20;
        boolean autoLoad = false;
        boolean loadMoreEnable = false;
        PageLoadListener listener;

        public static class PageConfigBuilder {
            private final PageConfig config = new PageConfig();

            public PageConfigBuilder firstPage(int page) { config.firstPage = page; return this; }
            public PageConfigBuilder setStartPage(int page) { return firstPage(page); }
            public PageConfigBuilder pageSize(int size) { config.pageSize = size; return this; }
            public PageConfigBuilder setPageSize(int size) { return pageSize(size); }
            public PageConfigBuilder autoLoad(boolean autoLoad) { config.autoLoad = autoLoad; return this; }
            public PageConfigBuilder setLoadMoreEnable(boolean enable) { config.loadMoreEnable = enable; return this; }
            public PageConfigBuilder listener(PageLoadListener listener) { config.listener = listener; return this; }
            public PageConfigBuilder setPageLoadListener(PageLoadListener listener) { return listener(listener); }

            public PageConfig build() {
                return config;
            }
        }
    }

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private final PageConfig config;
    private int page;
    private boolean loading = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            if (dy <= 0 || loading || !(config.autoLoad || config.loadMoreEnable) || config.listener == null) {
                return;
            }
            RecyclerView.LayoutManager manager = view.getLayoutManager();
            if (manager instanceof LinearLayoutManager && adapter != null
                    && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                loading = true;
                config.listener.onLoadMore(page, config.pageSize, adapter);
            }
        }
    };

    public RecycleViewPageHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter, PageConfig config) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.config = config;
        this.page = config.firstPage;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void refreshPage() {
        page = config.firstPage;
        loading = false;
        if (config.listener != null) {
            config.listener.onRefreshPage(page, config.pageSize, adapter);
        }
    }

    public void loadMoreFinish() {
        loading = false;
        if (config.autoLoad) {
            page++;
        }
    }

    /** Ends a failed load without moving on, so the same page is asked for again. */
    public void loadMoreFailed() {
        loading = false;
    }

    public void addPage() {
        page++;
    }

    public void destroy() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = null;
        adapter = null;
    }
}
