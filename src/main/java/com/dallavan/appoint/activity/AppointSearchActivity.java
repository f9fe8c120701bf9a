/*
 * Searches departments and doctors by keyword and lists the hits, highlighting the keyword inside
 * each one. The keyboard's search action stores the keyword, sets searching and posts the query.
 * The reply replaces searchResults and refreshes the adapter, while viewHelper switches between
 * loading, content, empty and error views. Tapping a row opens the doctor's home page or the
 * department's schedules, passing isCloud on. A RefreshEvent closes the screen, and onDestroy
 * cancels the request.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.SearchVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointSearchActivity")
public class AppointSearchActivity extends BaseActivity {
    private EditText searchEdt;
    private SimpleAdapter<SearchVo> adapter;
    /**
     * The adapter was built around this list, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<SearchVo> searchResults = new ArrayList<>();
    /**
     * Holds the last submitted keyword; rows read it when they are bound, so any row bound after a
     * new search highlights the new keyword.
     */
    private String keyword;
    /**
     * Set when a search is submitted from the keyboard; it decides whether a reply drives the
     * loading, empty and error views or just clears the list.
     */
    private boolean searching;
    private ApiRequest httpRequest;
    @Autowired(name = "isCloud")
    boolean isCloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_search);
        initViews();
        initListeners();
    }

    private void initViews() {
        searchEdt = (EditText) findViewById(R.id.search_edt);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        viewHelper = new LoadingHelper(recyclerView);
        adapter = new SimpleAdapter<SearchVo>(context, R.layout.appoint_item_search, searchResults) {

            @Override
            protected void convert(CommonViewHolder holder, SearchVo searchVo, int position) {
                holder.setText(R.id.type_tv, searchVo.getTypeStr());
                TextView nameTv = (TextView) holder.getView(R.id.name_tv);
                String str = searchVo.getStr();
                // indexOf runs before the contains check, so begin is -1 when there is no match,
                // and the span is built only on a match. For "Cardiology" with keyword "dio",
                // begin is 3 and end is 6.
                int begin = str.indexOf(keyword);
                int end = begin + keyword.length();
                if (str.contains(keyword)) {
                    nameTv.setText(PriceUtil.colorSpan(str, begin, end, ContextCompat.getColor(context, R.color.main)));
                } else {
                    nameTv.setText(str);
                }
                ClickUtil.setOnClickListener(holder.getItemView(), view -> onItemClick(searchVo, view));
            }

            // Both branches pass a DeptVo holding the row's department name and code; only doctor
            // rows also build a DocVo with the doctor's code and name.
            private void onItemClick(SearchVo searchVo, View view) {
                DeptVo deptVo = new DeptVo();
                deptVo.departmentName = searchVo.departmentName;
                deptVo.departmentCode = searchVo.departmentCode;
                if (searchVo.isDoc()) {
                    DocVo docVo = new DocVo();
                    docVo.doctorCode = searchVo.doctorCode;
                    docVo.doctorName = searchVo.doctorName;
                    ARouter.getInstance()
                            .build("/appoint/DocHomeActivity")
                            .withBoolean("isCloud", isCloud)
                            .withParcelable("deptVo", deptVo)
                            .withParcelable("docVo", docVo)
                            .navigation();
                } else {
                    ARouter.getInstance()
                            .build("/appoint/DocSchedulesActivity")
                            .withBoolean("isCloud", isCloud)
                            .withParcelable("deptVo", deptVo)
                            .navigation();
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initListeners() {
        findViewById(R.id.back_iv).setOnClickListener(view -> onBackClick(view));
        searchEdt.setOnEditorActionListener((view, id, event) -> onSearchAction(view, id, event));
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Any other editor action returns false so default handling still runs; the search action
        // is always consumed, even when the keyword is empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEdt.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                KeyboardUtils.hideKeyboard(this);
                searching = true;
                searchDeptAndDoctor(keyword);
            } else {
                // An empty keyword sends no request; a toast asks for keywords and the soft
                // keyboard is reopened on the search field.
                ToastUtil.show(getResources().getString(R.string.base_input_key_words_please));
                KeyboardUtils.showSoftInput(context, searchEdt);
            }
            return true;
        }
        return false;
    }

    private void searchDeptAndDoctor(final String query) {
        if (searching) {
            viewHelper.showLoading();
        }
        // One ApiRequest is created on the first search and reused for every later search and
        // retry, which leaves onDestroy a single request to cancel.
        if (httpRequest == null) {
            httpRequest = new ApiRequest();
        }
        httpRequest.setUrl("auth/appointment/queryDeptAndDoctor")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("query", query)
                .addParam("outpatientTpye", 1)
                .setSuccessListener((msg, data, extras) -> onSearchSuccess(msg, data, extras))
                .setFailListener((code, errorMsg) -> onSearchError(query, code, errorMsg))
                .post();
    }

    private void onSearchSuccess(String msg, String data, String extras) {
        List<SearchVo> results = JSON.parseArray(data, SearchVo.class);
        // When searching is set, a null or empty reply leaves searchResults untouched and only
        // shows the empty view over the previous rows.
        if (null != results && results.size() > 0) {
            searchResults.clear();
            searchResults.addAll(results);
            adapter.notifyDataSetChanged();
            viewHelper.showContent();
        } else {
            if (searching) {
                viewHelper.showEmpty();
            } else {
                searchResults.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onSearchError(String query, int errorNo, String strMsg) {
        if (searching) {
            ToastUtil.show(strMsg);
            // The retry reruns the query captured by this lambda, not whatever the search box
            // holds at retry time.
            viewHelper.showError(view -> retrySearch(query, view));
        } else {
            searchResults.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void retrySearch(String query, View view) {
        searchDeptAndDoctor(query);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(httpRequest);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(RefreshEvent event) {
        finish();
    }
}
