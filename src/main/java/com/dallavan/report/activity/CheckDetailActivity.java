/*
 * Shows one check report. Its content items form a list, with a header above (check name, patient
 * name, department) and a footer below (requesting doctor, check time, reporter, report time). The
 * list is a SimpleAdapter over checkVo.reportContents, wrapped in a HeaderFooterAdapter so the
 * header and footer scroll with the rows. checkVo and familyVo must already hold values when
 * initViews runs, because the list, header and footer builders all read them.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.adapter.wrapper.HeaderFooterAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckContentVo;
import com.dallavan.report.model.CheckVo;

/**
 * 检查报告单详情
 */
@Route(path = "/report/CheckDetailActivity")
public class CheckDetailActivity extends BaseActivity {

    /**
     * Taken from the Intent extra named checkVo by the companion injector class.
     */
    @Autowired(name = "checkVo")
    CheckVo checkVo;

    /**
     * Supplies only the patient's realname, which is shown in the header.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_check);
        initViews();
    }
    /**
     * 初始化视图
     */
    private void initViews() {
        setupToolbar(getResString(R.string.report_check_report));
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Each row binds its item name and content text straight from an entry of
        // checkVo.reportContents.
        SimpleAdapter adapter = new SimpleAdapter<CheckContentVo>(context,R.layout.report_item_check_detail,checkVo.reportContents) {
            @Override
            protected void convert(CommonViewHolder holder, CheckContentVo checkContentVo, int position) {
                holder.setText(R.id.item_name_tv, checkContentVo.itemName);
                holder.setText(R.id.item_content_tv, checkContentVo.itemContent);
            }
        };
        // The wrapper, not the inner adapter, is what goes on the RecyclerView, so the header and
        // footer added here appear around the rows.
        HeaderFooterAdapter wrapAdapter = new HeaderFooterAdapter(adapter);
        wrapAdapter.addHeader(createHeaderView());
        wrapAdapter.addFooter(createFooterView());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(wrapAdapter);

    }
    /**
     * 创建检查内容头视图
     */
    private View createHeaderView() {
        // Inflating with no parent drops the root's layout attributes from the XML. Full width and
        // content height are therefore set explicitly on the next line.
        View topView = LayoutInflater.from(context).inflate(R.layout.report_header_layout, null);
        topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView item_name_tv = (TextView) topView.findViewById(R.id.item_name_tv);
        TextView doc_name_tv = (TextView) topView.findViewById(R.id.doc_name_tv);
        TextView dept_name_tv = (TextView) topView.findViewById(R.id.dept_name_tv);
        ImageView icon_iv = (ImageView) topView.findViewById(R.id.icon_iv);
        final ImageView bg_iv = (ImageView) topView.findViewById(R.id.bg_iv);
        item_name_tv.setText(checkVo.checkName);
        doc_name_tv.setText(familyVo.realname);
        dept_name_tv.setText(checkVo.departmentName);
        icon_iv.setImageResource(R.drawable.report_icon_check_small);

        final RelativeLayout item_layout=(RelativeLayout)topView.findViewById(R.id.item_layout);
        // Sizing waits until after layout: post runs setHeaderImage once item_layout has been
        // measured, when getHeight returns its real height instead of 0.
        item_layout.post(() -> setHeaderImage(bg_iv,item_layout));
        return topView;
    }

    /**
     * Makes the background image full width and exactly as tall as the header layout. For example,
     * a layout measured at 480 px gives a 480 px image, so the green background fills the header
     * behind its text.
     */
    private static void setHeaderImage(ImageView headerImageView,RelativeLayout headerLayout) {
        headerImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerLayout.getHeight()));
        headerImageView.setImageResource(R.drawable.report_bg_top_green);
    }

    /**
     * 创建检查内容尾视图
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(context).inflate(R.layout.report_foot_layout, null);
        // The footer height is fixed at 60 dp, turned into pixels by DensityUtil for the screen
        // density.
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(60.0F)));
        TextView send_check_doc_tv = (TextView) footerView.findViewById(R.id.send_check_doc_tv);
        TextView send_check_time_tv = (TextView) footerView.findViewById(R.id.send_check_time_tv);
        TextView report_doc_tv = (TextView) footerView.findViewById(R.id.report_doc_tv);
        TextView report_time_tv = (TextView) footerView.findViewById(R.id.report_time_tv);
        send_check_doc_tv.setText(checkVo.doctorName);
        send_check_time_tv.setText(checkVo.checkTime);
        report_doc_tv.setText(checkVo.reporter);
        report_time_tv.setText(checkVo.reportTime);
        return footerView;
    }
}
