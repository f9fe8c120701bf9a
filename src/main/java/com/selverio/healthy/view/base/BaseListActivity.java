/*
 * Runs a pull-to-refresh list that pages through results from a loader. onCreate sets the layout
 * from getLayoutResId(-1), binds the list to the subclass's adapter, calls initViews and, when
 * shouldAutoRefresh is true, puts the list into its refreshing state after 500 ms. requestData
 * builds a loader whose callback fills or clears the adapter, stores hasMore in enabled and calls
 * updateLoadingLabels. updateLoadingLabels then decides whether pulling from the bottom is allowed
 * and what the footer says. Paging by scrolling stays off until enableLoadMore is called.
 */
package com.selverio.healthy.view.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aijk.jkjc.R;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.ListUtils;
import com.selverio.healthy.api.BaseApiLoader;
import com.selverio.library.ILoadingLayout;
import com.selverio.library.PullToRefreshBase;
import com.selverio.library.PullToRefreshListView;

import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity2 implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listView;
    private BaseListAdapter<T> adapter;
    /**
     * Handler used for the delayed automatic refresh in onCreate.
     */
    public Handler handler = new Handler();

    /**
     * True makes onCreate start a refresh 500 ms after creation.
     */
    protected abstract boolean shouldAutoRefresh();

    /**
     * @param contentView 动态设置 不用@layout 因为刷新
     */
    protected int getLayoutResId(int contentView) {
        // Any positive id is used as given; onCreate passes -1, so it gets the default list layout
        // unless a subclass overrides this.
        if (contentView > 0) {
            return contentView;
        }
        return R.layout.jkjc_activity_listview;
    }

    private void initListView() {
        // The layout must contain a PullToRefreshListView with id list; this activity receives
        // both its refresh events and its item clicks.
        listView = findViewCached(R.id.list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setShowIndicator(false);
        // createAdapter runs before initViews, so subclasses can already use getAdapter there.
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

// 请求接口
    public <U extends BaseApiLoader> U requestData(
            final boolean isLoadMore, int commandIndex, final String emptyTip, Class<U> loderClz) {
        // Example: a load more while on page 2 requests page 3; a refresh goes back to page 1.
        if (isLoadMore) {
            pageIndex++;
        } else {
            // 已经被禁用，且为下拉刷新时，需要重置底部提示
            pageIndex = 1;
            // The footer label and spinner are restored because updateLoadingLabels may have
            // replaced them with the end label and no drawable when the last page arrived.
            if (loadMoreEnabled) {
                ILoadingLayout footerLayout = getListView().getLoadingLayoutProxy(
                        false, true);
                footerLayout.setRefreshingLabel(getResources().getString(
                        R.string.jkjc_pull_to_refresh_refreshing_label));
                footerLayout.setLoadingDrawable(getResources().getDrawable(
                        R.drawable.jkjc_default_ptr_rotate));
            }
        }

        return createDataLoader(new ResultCallback() {
                    @Override
                    public void onResult(DataLoader dataLoader,
                                         RequestInfo rinfo, String status, ResponseData response,
                                         String errorMsg) {
                        // The refresh indicator is closed before the result is handled, whatever
                        // the status.
                        listView.onRefreshComplete();
                        // hasMore decides whether scrolling to the bottom may fetch another page.
                        enabled = response.hasMore();
                        List<T> data = (List<T>) response
                                .getData();
                        if (status == "1") {
                            if (!ListUtils.isEmpty(data)) {
                                // A refresh replaces the rows; a load more appends to them.
                                if (!isLoadMore) {
                                    adapter.clear();
                                }
                                adapter.addItems(data);
                                updateLoadingLabels(
                                        getResources().getString(
                                                R.string.jkjc_base_list_loadDone),
                                        getResources()
                                                .getString(
                                                        R.string.jkjc_base_list_hasLoadAllData));
                            } else {
                                // Status 1 with no rows shows the empty tip, as does status 0; any
                                // other status shows the loader's error message instead.
                                setListEmptyState(listView, adapter, emptyTip,
                                        status);
                                updateLoadingLabels(
                                        getResources().getString(
                                                R.string.jkjc_base_list_loadDone),
                                        getResources()
                                                .getString(
                                                        R.string.jkjc_base_list_hasLoadAllData));
                            }
                        } else if (status == "0") {
                            setListEmptyState(listView, adapter, emptyTip,
                                    status);
                            updateLoadingLabels(getResources().getString(
                                    R.string.jkjc_base_list_loadDone), getResources()
                                    .getString(R.string.jkjc_base_list_hasLoadAllData));
                        } else {
                            setListEmptyState(listView, adapter, errorMsg, status);
                            updateLoadingLabels(getResources().getString(
                                    R.string.jkjc_base_list_loadDone), getResources()
                                    .getString(R.string.jkjc_base_list_hasLoadAllData));
                        }

                    }

                }, commandIndex, loderClz
        );
    }

    /**
     * 在加载完列表后调用，用于更新列表底部加载完毕提示
     *
     * @param endLabel      全部数据加载完后的提示
     */
    protected void updateLoadingLabels(String loadDoneLabel, String endLabel) {
        if (loadMoreEnabled) {
            int size = getAdapter().getItems().size();
            // Example with the default page size of 10: 7 items allow only pulling down, 10 items
            // allow both directions, and more than 40 turn on fast scrolling.
            if (size >= getPageSize()) {
                if (size > (getPageSize() * 4)) {
                    getListView().getRefreshableView()
                            .setFastScrollEnabled(true);
                }
                getListView().setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            ILoadingLayout footerLayout = getListView().getLoadingLayoutProxy(false,
                    true);
            // With no more data, every footer label shows endLabel and the spinner is removed, so
            // pulling up only shows the end text.
            if (!enabled) {
                footerLayout.setPullLabel(endLabel);
                footerLayout.setLoadingDrawable(null);
                footerLayout.setRefreshingLabel(endLabel);
                footerLayout.setReleaseLabel(endLabel);
            } else {
                footerLayout.setPullLabel(loadDoneLabel);
                footerLayout.setReleaseLabel(loadDoneLabel);
                footerLayout.setLoadingDrawable(getResources().getDrawable(
                        R.drawable.jkjc_default_ptr_rotate));
                footerLayout.setRefreshingLabel(getResources().getString(
                        R.string.jkjc_pull_to_refresh_refreshing_label));
            }
        } else {
            // Without load more the same size test only decides whether pulling up is offered.
            if (getAdapter().getItems().size() >= getPageSize()) {
                getListView().setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    protected abstract BaseListAdapter<T> createAdapter();

    protected int getPageSize() {
        // Rows per page, used by the size tests in updateLoadingLabels.
        return 10;
    }

    protected abstract void initViews();

    public PullToRefreshListView getListView() {
        return listView;
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    public void setDivider() {
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.jkjc_Gray_stroke));
        getListView().getRefreshableView().setDivider(colorDrawable);
        // A 1-pixel divider in the gray stroke color.
        getListView().getRefreshableView().setDividerHeight(1);
    }

    /**
     * 是否使用分页上拉加载
     */
    public boolean loadMoreEnabled = false;

    public void enableLoadMore() {
        // Needs the list view, so it only works once onCreate has bound the list, for example from
        // initViews.
        loadMoreEnabled = true;
        getListView().getLoadingLayoutProxy(false, true)
                .setPullLabel("加载完毕");
        getListView().getLoadingLayoutProxy(false, true)
                .setReleaseLabel("加载完毕");
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: with 10 items, last visible position 9 gives 9 + 1 == 10, so when
                // enabled the list switches to pulling from the end and starts the footer refresh.
                if (view.getLastVisiblePosition() + 1 == totalItemCount
                        && enabled) {
                    getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    getListView().setRefreshing(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 selects the default layout unless getLayoutResId is overridden.
        setContentView(getLayoutResId(-1));
        initListView();
        initViews();
        if (shouldAutoRefresh()) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    listView.setRefreshing(true);
                }
            }, 500);
        }
    }
}
