/*
 * Presenter for the record list: callMethod dispatches numbered actions to load a page of records,
 * delete one record, build the swipe menu with a delete item, or add the see-more footer. Loading
 * and deleting go through the fragment's data loader and report back on the caller's
 * PresenterCallback with action 0, while the helper also drives the fragment's views directly,
 * toggling the see-more button, hiding loading, showing the empty view and progress messages.
 * listType picks both the request's category code and how each ListItemBean is converted.
 */
package com.selverio.healthy.view.index.detect.category;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.aijk.jkjc.R;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.ListUtils;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.view.base.BaseActivity2.ResultCallback;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordListHelper extends ViewHelper {

	private int listType;
	private String emptyHint;

	public RecordListHelper(BaseFragment2 fragment,int listType,String emptyHint) {
		super(fragment);
		this.listType = listType;
		this.emptyHint = emptyHint;
	}
	
	/**
	 * Action 0 takes a page and page size, 1 a data id and a position, 2 only the callback, 3 a
	 * list view id. Extras are cast straight to String or Integer, so a wrong type throws
	 * ClassCastException; unknown ids do nothing, and the result is always null.
	 */
	@Override
	public <T> T callMethod(int id , PresenterCallback callback, Object... extra) {
		switch (id) {
		case 0:
			loadPage(callback,(Integer)extra[0],(Integer)extra[1]);
			break;
		case 1:
			deleteRecord(callback, (String)extra[0], (Integer)extra[1]);
			break;

        case 2:
            buildMenuCreator(callback);
            break;

        case 3:
            addSeeMoreFooter((Integer)extra[0]);
            break;
		}
		
		return null;
	}

    /**
     * The creator goes back through callback action 0 as well as the return value; callMethod
     * drops the return value, so the callback is the only way out and must not be null.
     */
    private SwipeMenuCreator buildMenuCreator(PresenterCallback callback){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                buildDeleteItem(menu);
            }
        };
        
        callback.onCallback(0, creator);
        
        return creator;
    }
	
    /**
     * Adds one 85dp-wide red item with an 18-size white title to each menu the creator builds.
     */
    private void buildDeleteItem(SwipeMenu menu) {
        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setTitle("删除");
        deleteItem.setWidth(dpToPx(85));
        deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 59, 47)));
        deleteItem.setTitleSize(18);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }

    /**
     * With no cached UpdateBean the method returns before any request, so the callback is never
     * called and the list stays as it was.
     */
    private void loadPage(final PresenterCallback callback, final int page, int pageSize) {
        final UpdateBean bean = AppCache.getInstance().getUpdateBean();
        if (bean == null) {
            return;
        }
        // The request carries the category code mapped from listType, the cached card number, card
        // type and dataId, two empty strings, and the page and page size.
        getFragment().createDataLoader(new ResultCallback() {
            @Override
            public void onResult(DataLoader d, RequestInfo info, String result, ResponseData data, String type) {
                // The see-more button follows the server's hasMore flag on every response, empty
                // ones included.
                if (data.hasMore()) {
                    getFragment().showViewById(R.id.bloodlist_seemore);
                }
                if (!data.hasMore()) {
                    getFragment().hideViewById(R.id.bloodlist_seemore);
                }
                List<MonitorDataBean> monitorDataBeans = new ArrayList<MonitorDataBean>();
                new ArrayList<>();
                List<ListItemBean> list = (List<ListItemBean>) data.getData();
                if (!ListUtils.isEmpty(list)) {
                    // Only the first page arriving with rows hides the loading indicator.
                    if (page == 1) {
                        getFragment().hideLoading();
                    }
                    for (ListItemBean item : list) {
                        monitorDataBeans.add(item.convert(listType));
                    }
                    callback.onCallback(0,monitorDataBeans);
                } else {
                    // -400 and -100, the codes deleteRecord reports as a network error, suppress
                    // the empty view; any other empty result shows it with emptyHint. Either way
                    // the callback gets an empty list, which the fragment uses to leave its page
                    // number unchanged.
                    if (result.equals("-400") || result.equals("-100")) {
                    } else {
                        getFragment().createEmptyView(emptyHint);
                    }
                    callback.onCallback(0,monitorDataBeans);
                }
            }
        }, 1543, ApiService.class).sendRequest(CodeMapper.codeForIndex(listType),
                bean.cardNo, bean.cardType, "", "", page, pageSize, bean.dataId, "restMdcDataService");
    }
	
    /**
     * Only result "1" counts as deleted: it shows a message, broadcasts the "bloodpressurelist"
     * action and calls back with action 0 and true; every other result only shows a message and
     * never calls back.
     */
    private void deleteRecord(final PresenterCallback callback,final String dataId, final int position){
        getFragment().createDataLoader(new ResultCallback() {
			@Override
			public void onResult(DataLoader d, RequestInfo info, String result, ResponseData data, String type) {
                if (result.equals("1")) {
                    getFragment().showProgressDialog("删除成功");
    				Intent mIntent = new Intent();
    				mIntent.setAction("bloodpressurelist");
    		        context.sendBroadcast(mIntent);
                	callback.onCallback(0,true);
                } else if (result.equals("-400") || result.equals("-100")) {
	                getFragment().showProgressDialog("网络异常~");
				} else {
					getFragment().showProgressDialog("删除失败");
				}
			}
		}, 1545, ApiService.class).request(dataId);
    }
	
    /**
     * The parameter is a view id, looked up through the fragment. Inflating against the list with
     * attachToRoot false gives the footer the list's layout params without attaching it, so
     * addFooterView adds it once.
     */
    private void addSeeMoreFooter(int listView) {
        ListView listview = (ListView)getFragment().findView(listView);
		View footerView = LayoutInflater.from(context).inflate(R.layout.jkjc_layout_seemore, listview, false);
        ((Button)footerView.findViewById(R.id.bloodlist_seemore)).setText("查看更多");
        listview.addFooterView(footerView);
	}
	
    /**
     * The result is truncated toward zero; for example 85dp at a density of 3 gives 255px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

}
