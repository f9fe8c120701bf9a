/*
 * Shows one inspection report in a scroll view. A header gives the inspection name, patient name
 * and department, followed by the requesting doctor and report details, then a list of result
 * items that does not scroll on its own. Once layout finishes, the header's measured height is
 * saved in headerHeight. On API 23 and above, a scroll listener compares scrollY against it to
 * show or hide a fixed bar. inspectVo and familyVo must be set before initView runs.
 */
package com.dallavan.report.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectContentVo;
import com.dallavan.report.model.InspectVo;

import java.util.List;

/**
 * 检验报告详情
 */
@Route(path = "/report/InspectDetailActivity")
public class InspectDetailActivity extends BaseActivity {

    @Autowired(name = "inspectVo")
    InspectVo inspectVo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    /**
     * Pixel height of item_layout, which stays 0 until the posted setHeaderImage runs. While it is
     * 0, every scroll position counts as past the header and shows the fixed bar.
     */
    private int headerHeight;//头部高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_inspect);
        initView();

        // View.setOnScrollChangeListener exists only from API 23, so older devices never get the
        // fixed bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showFixedBarOnScroll();
        }
    }
    /**
     * 滑过头部后显示固定栏
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showFixedBarOnScroll() {
        NestedScrollView srcollview = (NestedScrollView) findViewById(R.id.srcollview);
        final LinearLayout fixed_layout = (LinearLayout) findViewById(R.id.fixed_layout);

        srcollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With headerHeight 480, scrollY 479 hides the bar and 480 shows it.
                if (scrollY >= headerHeight)
                    fixed_layout.setVisibility(View.VISIBLE);
                else
                    fixed_layout.setVisibility(View.GONE);
            }
        });

    }
    /**
     * 初始化视图
     */
    private void initView() {
        setupToolbar(getResString(R.string.report_inspect_report));

        TextView item_name_tv = (TextView) findViewById(R.id.item_name_tv);
        TextView doc_name_tv = (TextView) findViewById(R.id.doc_name_tv);
        TextView dept_name_tv = (TextView) findViewById(R.id.dept_name_tv);
        final ImageView bg_iv = (ImageView) findViewById(R.id.bg_iv);
        item_name_tv.setText(inspectVo.inspectName);
        doc_name_tv.setText(familyVo.realname);
        dept_name_tv.setText(inspectVo.departmentName);

        final RelativeLayout item_layout=(RelativeLayout)findViewById(R.id.item_layout);
        // Posted so it runs after item_layout has been laid out and getHeight returns the real
        // size.
        item_layout.post(()->setHeaderImage(item_layout,bg_iv));

        TextView send_check_doc_tv = (TextView) findViewById(R.id.send_check_doc_tv);
        TextView send_check_time_tv = (TextView) findViewById(R.id.send_check_time_tv);
        TextView report_doc_tv = (TextView) findViewById(R.id.report_doc_tv);
        TextView report_time_tv = (TextView) findViewById(R.id.report_time_tv);
        send_check_doc_tv.setText(inspectVo.doctorName);
        send_check_time_tv.setText(inspectVo.inspectTime);
        report_doc_tv.setText(inspectVo.reporter);
        report_time_tv.setText(inspectVo.reportTime);

        initRecyclerView();
    }

    /**
     *
     * @param headerLayout 头部布局
     * @param headerImageView 头部背景图
     */
    private void setHeaderImage(RelativeLayout headerLayout,ImageView headerImageView) {
        // Storing the height here arms the threshold that the scroll listener checks.
        headerHeight=headerLayout.getHeight();
        headerImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerImageView.setImageResource(R.drawable.report_bg_top_green);
    }

    private void initRecyclerView() {
        // The list is kept final so convert can read its size to place the last divider.
        final List<InspectContentVo> itemList=inspectVo.inspectionItems;
        SimpleAdapter adapter = new SimpleAdapter<InspectContentVo>(context,R.layout.report_item_inspect_detail,itemList) {
            @Override
            protected void convert(CommonViewHolder holder, InspectContentVo itemVo, int position) {
                holder.setText(R.id.item_name_tv, itemVo.itemName);
                holder.setText(R.id.reference_range_tv, itemVo.refRange);

                TextView result_tv=(TextView) holder.getView(R.id.result_tv);
                // getResult takes the context, so the result text can use resources as well as
                // itemVo's own data.
                result_tv.setText(itemVo.getResult(context));

                // Hides the divider under the last row only. With 4 items, position 3 has none.
                holder.setVisible(R.id.divider_view,position!=itemList.size()-1);
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the rows move with the outer NestedScrollView instead
        // of scrolling inside it.
        recyclerView.setNestedScrollingEnabled(false);
    }

}
