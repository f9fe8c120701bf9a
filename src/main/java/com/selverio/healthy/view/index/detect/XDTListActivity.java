/*
 * Shows the current member's electrocardiogram records as a paged list whose rows open the record
 * images. When the key5 extra is true (its default), refresh is turned off and the item type list
 * is requested first. A successful load caches that list in AppCache and turns refresh back on.
 * Pull-down and pull-up send the same paged request of 20 for index code 3 with the member's card
 * fields. The adapter keeps only entries whose data keys map, through the cached item types, to
 * the title "心电", and stores that key's value in oo_value for the image view.
 */
package com.selverio.healthy.view.index.detect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.android.common.view.OnViewClickListener;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.BaseListActivity;
import com.selverio.healthy.view.base.ImageActivity;
import com.selverio.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 心电图列表
 */
public class XDTListActivity extends BaseListActivity<ListItemBean> implements View.OnClickListener {


    /**
     * Member whose records are requested; set in initViews and read again from AppCache by the
     * refresh handlers while it is still null.
     */
    UpdateBean cardInfo;

    /**
     * Read from the key5 extra, defaulting to true; when true, the item type load must succeed
     * before refreshing works.
     */
    public boolean showChartOnly;

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Both refresh handlers return at once while this is false. initViews clears it when key5 is
     * true, and only a successful item type load sets it again, so a failed load leaves it false.
     */
    public boolean refreshEnabled = true;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshEnabled) return;
        // Falls back to AppCache's current member; if there is still none, it ends the refresh
        // without a request.
        if (cardInfo == null) {
            this.cardInfo = AppCache.getInstance().getUpdateBean();
        }
        if (cardInfo == null) {
            getListView().onRefreshComplete();
            return;
        }
        // requestData is given the empty-state text, and the request asks for page pageIndex with
        // 20 rows under index code 3.
        ApiService service = (ApiService) requestData(false, 1543, "暂无数据", ApiService.class);
        service.sendRequest(CodeMapper.codeForIndex(3), cardInfo.cardNo, cardInfo.cardType, "", "",
                pageIndex, 20, cardInfo.dataId, "restMdcDataService");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshEnabled) return;

        if (cardInfo == null) {
            this.cardInfo = AppCache.getInstance().getUpdateBean();
        }
        if (cardInfo == null) {
            getListView().onRefreshComplete();
            return;
        }
        // When enabled is false, no request is sent and the refresh is simply finished.
        if (enabled) {
            ApiService service = (ApiService) requestData(false, 1543, "暂无数据", ApiService.class);
            service.sendRequest(
                    CodeMapper.codeForIndex(3), cardInfo.cardNo, cardInfo.cardType, "", "",
                    pageIndex, 20, cardInfo.dataId, "restMdcDataService");
        } else {
            onRefreshFinished("", getListView());
        }

    }

    /**
     * Requests the item type list and caches it in AppCache, where addItems looks up each data
     * key's type by sn.
     */
    private void initListView() {
        final ApiService dl = createDataLoader(new BaseActivity2.ResultCallback() {

            @Override
            public void onResult(DataLoader dl, RequestInfo ri, String code, ResponseData responseData, String msg) {
                // Only code "1" counts as success; a failing cast or cache call is caught and
                // printed, which leaves refresh turned off.
                if (code.equals("1")) {
                    try {
                        ArrayList dts = (ArrayList) responseData.getData();
                        AppCache.getInstance().setItemTypeList(dts);
                        refreshEnabled = true;
                        enableLoadMore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Keeps the server message when it is non-empty or when the code is -400 or
                    // -100; otherwise it substitutes a generic network error text before the
                    // toast.
                    if (code.equals("-400") || code.equals("-100") || !TextUtils.isEmpty(msg)) {
                    } else {
                        msg = "网络异常...";
                    }
                    showToast(msg);
                }
            }

        }, 1544, ApiService.class);
        dl.requestItemTypeList();
    }

    @Override
    protected BaseListAdapter<ListItemBean> createAdapter() {
        return new BaseListAdapter<ListItemBean>(context, null) {

            @Override
            public void addItems(List<ListItemBean> items) {
                if (!isEmpty(items) && null != this.items) {
                    List<ListItemBean> ajk_list = new ArrayList();
                    if (!ListUtils.isEmpty(items)) {
                        for (ListItemBean item : items) {
                            MonitorDataBean dataBean = new MonitorDataBean();
                            Map<String, String> map = item.getDataMap();
                            Iterator<String> iter = map.keySet().iterator();
                            while (iter.hasNext()) {
                                String sn = iter.next();
                                //心电图数据
                                if ("心电".equals(AppCache.getInstance().getItemTypeBySn(context, sn).title)) {
                                    item.oo_value = map.get(sn);
                                    ajk_list.add(item);
                                }
                            }
                        }
                        this.items.addAll(ajk_list);
                        this.notifyDataSetChanged();
                    }
                } else {
                    Logger.log("ajk_list is null ");
                }
            }


            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = inflater.inflate(
                            R.layout.jkjc_layout_xindiantu, viewGroup,
                            false);
                }
                ListItemBean item = getItem(i);
                // A row shows only the measure time; its click goes through setClickListener with
                // the item and its position.
                bindText(view, R.id.xdt_text, "测量时间：" + item.measure_date);
                setClickListener(view, item, i);
                return view;
            }
        };
    }

    @Override
    protected void initViews() {
        cardInfo = AppCache.getInstance().getUpdateBean();
        Intent intent = getIntent();
        // With the default of true, a plain launch waits for the item type list before any refresh
        // can load records.
        showChartOnly = intent.getBooleanExtra("key5", true);
        if (showChartOnly) {
            refreshEnabled = false;
            initListView();
        }

        setTitleText("心电图");
        this.createBackButton();
        enableLoadMore();
        setDivider();
        this.getAdapter().setOnItemClickListener(new OnViewClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                ListItemBean info = (ListItemBean) item;
                // oo_value, filled in addItems, is the image data handed to ImageActivity.
                JKJCIntentHelper.openClass(context, ImageActivity.class, info.oo_value);

            }
        });
    }

    @Override
    protected boolean shouldAutoRefresh() {
        return true;
    }
}
