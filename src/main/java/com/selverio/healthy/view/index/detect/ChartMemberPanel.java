/*
 * Drives a chart screen's member selector and its suggestion text for one chart type. callMethod
 * runs action 10 to bind the selector and action 11 to request a suggestion for a card number. Any
 * other action does nothing, and every action returns null. Binding reads the member list and the
 * current member from AppCache, labels the selector with the current member's name and opens a
 * dropdown popup when it is tapped. Picking a member stores it as AppCache's current member and
 * reports action 10 back through the caller's PresenterCallback.
 */
package com.selverio.healthy.view.index.detect;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.ListUtils;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.SuggestBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.BaseActivity3;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;

import java.util.ArrayList;

public class ChartMemberPanel extends ViewHelper {

    /**
     * Chart index kept from the constructor; loadSuggestion passes it through
     * CodeMapper.codeForIndex to choose the index the suggestion is requested for.
     */
    int chartType;

    public ChartMemberPanel(BaseActivity3 activity,int chartType) {
        super(activity);
        this.chartType = chartType;
    }

    /**
     * Action 11 expects params[0] to be a String card number; a missing or non-String argument
     * throws before any request is sent.
     */
    @Override
    public <T> T callMethod(int action, PresenterCallback callback, Object... params) {
        switch (action) {
            case 10://初始化成员选择器
                bindMemberSelector(callback);
                break;
            case 11://加载建议
                loadSuggestion((String) params[0]);
                break;
        }
        return null;
    }

    /**
     * Hides the selector when there are no members. Otherwise it makes sure the current member is
     * in the list so the popup can offer it; for example, a current member whose dataId matches no
     * entry is appended at the end.
     */
    private void bindMemberSelector(final PresenterCallback callback) {
        final ArrayList<UpdateBean> members = AppCache.getInstance().getMemberList();
        if (ListUtils.isEmpty(members)) {
            hideView(R.id.chart_menbers);
            return;
        }
        //判断是否包含当前的成员
        UpdateBean crt = AppCache.getInstance().getUpdateBean();
        // Matching uses TextUtils.equals on dataId, so two null ids count as equal. The loop keeps
        // going after a match, which does not change the result.
        boolean exist = false;
        for (UpdateBean item : members) {
            if (TextUtils.equals(item.dataId, crt.dataId)) {
                exist = true;
            }
        }
        // The append changes the list object returned by getMemberList, and the click listener
        // below captures that same object.
        if (!exist) {
            members.add(crt);
        }
        final TextView tvSelector = (TextView) getActivity().findViewCached(R.id.chart_menbers);
        tvSelector.setText(crt.name);
        getActivity().setTouchFeedback(tvSelector);
        // Every popup opening shows the captured list as it stood at binding time, including any
        // appended current member.
        tvSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMemberPopup(members, tvSelector,callback);
            }
        });
    }

    /**
     * Sends an asynchronous request; the callback shows chart_tag_desc only when the data is
     * non-null, so an empty response leaves its visibility unchanged.
     */
    private void loadSuggestion(String cardNo) {
        getActivity().createDataLoader(
                new BaseActivity2.ResultCallback() {
                    @Override
                    public void onResult(DataLoader dl,
                                         RequestInfo ri, String code, ResponseData responseData, String msg) {
                        // The cast assumes the response data for this request is a SuggestBean.
                        SuggestBean suggestObject = (SuggestBean) responseData
                                .getData();
                        if (suggestObject != null) {
                            getActivity().setTextViewText(R.id.chart_tag_desc, suggestObject.suggest)
                                    .setVisibility(View.VISIBLE);
                        }
                    }
                },
                1592,
                ApiService.class).getDetectSuggest(CodeMapper.codeForIndex(chartType), cardNo);
    }

    /**
     * Builds a new popup on each call, 120dp wide with a height that wraps the list. It swaps the
     * selector's arrow to point up while the popup is open.
     */
    private void showMemberPopup(
            final ArrayList<UpdateBean> members,
            final TextView anchor, final PresenterCallback callback) {
        View pview = LayoutInflater.from(context)
                .inflate(R.layout.jkjc_pop_members, null);
        final PopupWindow window = new PopupWindow(pview, DensityUtils.dpToPx(context, 120.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with the outside-touchable and focusable settings,
        // lets a touch outside the popup dismiss it.
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.popCenterAnim);
        // Restores the down arrow however the popup closes, whether by picking an item or by
        // touching outside.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_health_downarrow, 0);
            }
        });

        ListView lvMembers = (ListView) pview.findViewById(R.id.pop_members);
        // Caps the list at five rows of 44dp each (5 × 44 = 220dp), so longer member lists scroll
        // inside it. Five or fewer members keep the layout's own height.
        if (members.size() > 5) {
            lvMembers.getLayoutParams().height = DensityUtils.dpToPx(context, 44.0F) * 5;
        }
        //分割线设为淡灰
        lvMembers.setDivider(new ColorDrawable(context.getResources().getColor(R.color.jkjc_Gray_stroke)));
        //线粗1像素
        lvMembers.setDividerHeight(1);

        // The stock simple_list_item_1 row shows each UpdateBean through its toString(); getView
        // only centres that text.
        final ArrayAdapter<UpdateBean> mAdapter = new ArrayAdapter<UpdateBean>(context,
                android.R.layout.simple_list_item_1,
                members) {
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);
                return view;
            }
        };
        lvMembers.setAdapter(mAdapter);
        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Dismisses before storing the pick; the chosen member then becomes AppCache's
                // current member, and onCallback(10) tells the caller to act on it.
                window.dismiss();
                UpdateBean updateBean = members.get(position);
                anchor.setText(updateBean.name);
                AppCache.getInstance().setUpdateBean(updateBean);
                callback.onCallback(10);
            }
        });

        anchor.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_health_uparrow, 0);

        // Shifts x by minus half the anchor's width, with Gravity.CENTER alignment; for example, a
        // 200px selector gives an x offset of -100.
        PopupWindowCompat.showAsDropDown(window, anchor,
                -anchor.getWidth() / 2, 0, Gravity.CENTER);
    }

}
