/*
 * Fills a two-page swipeable button grid on a SoreButton and turns taps into screen navigation.
 * The constructor registers itself as the view control, hands over two page layouts and calls
 * init; setView then fills each page's GridView with MenuItems built from parallel icon and title
 * arrays. A tap becomes a global index of page*8 + position, and openPage maps that index to a
 * route, with most entries gated by checkLogin.
 */
package com.dallavan.cqjbzyy.pub.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.adapter.ButtonAdapter;
import com.dallavan.cqjbzyy.pub.model.MenuItem;

import fj.mtsortbutton.lib.SoreButton;
import fj.mtsortbutton.lib.Interface.ViewControl;

import java.util.ArrayList;
import java.util.List;

public class MenuController implements ViewControl {

    /**
     * Indexes 0–7 of page 0; mainIcons and mainTitles are paired by index and must have the same
     * length, since the loop walks the icons and reads the title at the same index.
     */
    private int[] mainIcons = {R.mipmap.app_icon_intelligent, R.mipmap.app_icon_sign, R.mipmap.app_icon_queue,
            R.mipmap.app_icon_report, R.mipmap.app_icon_cost, R.mipmap.app_icon_news,
            R.mipmap.app_icon_price, R.mipmap.app_icon_yyjs};
    /**
     * Page 1 entries, paired with subTitles by index, reach openPage as indexes 8–11.
     */
    private int[] subIcons = {R.mipmap.app_icon_jkbk, R.mipmap.app_icon_jkgj, R.mipmap.app_icon_yhgt, R.mipmap.app_icon_zjzf};
    private int[] mainTitles = {R.string.app_intelligent, R.string.app_sign, R.string.app_queue,
            R.string.app_report, R.string.app_cost,
            R.string.app_news, R.string.app_price, R.string.app_hosp_introduce};
    private int[] subTitles = {R.string.app_jiankang_encyclopedias, R.string.app_jiankang_tool, R.string.app_yihuangoutong,
            R.string.app_zhenjianzhifu};

    private SoreButton sortButton;
    private List<Integer> pages;

    private Context context;

    public MenuController(Context context, SoreButton sortButton) {
        this.context = context;
        this.sortButton = sortButton;
        sortButton.setViewControl(this);
        pages = new ArrayList<>();
        // Two entries make two pages; both use the same layout, which must contain a view with id
        // gridView.
        pages.add(R.layout.app_item_newtwopagehelper);
        pages.add(R.layout.app_item_newtwopagehelper);
        // setViewControl is called before init so this object is in place when pages are created.
        sortButton.setView(pages).init();
    }


    @Override
    public void setView(View view, final int position) {
        // Only pages 0 and 1 are filled; any other position leaves its view untouched.
        switch (position) {
            case 0:
                // 第一页
                GridView gridView = view.findViewById(R.id.gridView);
                gridView.setAdapter(new ButtonAdapter(context, createMainItems()));
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Page 0 contributes no offset, e.g. position 3 opens index 3, the report
                        // query.
                        openPage(position * 8 + pos);
                    }
                });
                break;
            case 1:
                GridView gridView1 = view.findViewById(R.id.gridView);
                gridView1.setAdapter(new ButtonAdapter(context, createSubItems()));
                gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Page 1 is offset by 8, e.g. position 2 opens index 10, the
                        // doctor-patient communication page; page 0 must hold at most 8 items or
                        // its indexes would collide with these.
                        openPage(position * 8 + pos);
                    }
                });
                break;
        }
    }

    private List<MenuItem> createMainItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();

        for (int i = 0; i < mainIcons.length; i++) {
            MenuItem item = new MenuItem();
            item.setIcon(mainIcons[i]);
            item.setTitle(context.getResources().getString(mainTitles[i]));
            items.add(item);
        }
        return items;
    }

    private List<MenuItem> createSubItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        for (int i = 0; i < subIcons.length; i++) {
            MenuItem item = new MenuItem();
            item.setIcon(subIcons[i]);
            item.setTitle(context.getResources().getString(subTitles[i]));
            items.add(item);
        }
        return items;
    }

    private void openPage(int id) {
        switch (id) {
            case 0:
                //智能问诊
                if (checkLogin()) {
                    openRoute("/intelligent/IntelligentPatientInfoActivity");
                }
                break;
            case 1:
                //预约签到
                openRoute("/sign/SignHomeActivity");
                break;
            case 2:
                //智慧候诊
                openRoute("/queue/QueueHomeActivity");
                break;
            case 3:
                //报告查询
                if (checkLogin()) {
                    ARouter.getInstance().build("/report/ReportHomeActivity")
                            .withInt("source", 1)
                            .navigation();
                }
                break;
            case 4:
                //门诊缴费
                openRoute("/mzfy/MzfyHomeActivity");
                break;
            case 5:
                //健康资讯
                if (checkLogin()) {
                    ARouter.getInstance().build("/datumsearch/DatumSearchListActivity")
                            .navigation();
                }
                break;
            case 6:
                //价格公示
                if (checkLogin()) {
                    ARouter.getInstance().build("/baselib/WebActivity")
                            .withString("title", "价格公示")
                            .withString("url", "http://portal.hospital.example/wechatclient/#/about/price")
                            .navigation();
                }
                break;
            case 7:
                //医院介绍
                if (checkLogin()) {
                    ARouter.getInstance().build("/hosp/HospIntroduceActivity")
                            .withString("title", "医院介绍")
                            .withString("url", "http://203.0.113.10:18090/webservice/static/yyjs.html")
                            .navigation();
                }
                break;
            case 8:
                //健康百科
                if (checkLogin()) {
                    ARouter.getInstance().build("/baselib/WebActivity")
                            .withString("title", "健康百科")
                            .withString("url", "https://wiki.vendor.example/ckbserver/view/index")
                            .navigation();
                }
                break;
            case 9:
                //健康工具
                if (checkLogin()) {
                    openRoute("/healthtool/HealthToolHomeActivity");
                }
                break;
            case 10:
                //医患沟通
                if (checkLogin()) {
                    ARouter.getInstance().build("/docpatientcommunicationforp/DocPatientCommunicationForPHomeWebActivity")
                            .withString("title", "医患沟通")
                            .withString("url", "http://203.0.113.10:18090/webservice/static/jm.html")
                            .navigation();
                }
                break;
            case 11:
                //诊间支付
                if (checkLogin()) {
                    openRoute("/pay/PayHomeActivity");
                }
                break;
            // Indexes with no case, such as 12 and above, do nothing.
            default:
                break;
        }
    }

    /**
     * Navigation happens only when checkLogin passes; otherwise checkLogin has already sent the
     * user to login or info completion.
     */
    private void openRoute(String path) {
        if (checkLogin()) {
            ARouter.getInstance().build(path).navigation();
        }
    }

    /**
     * 检查登录
     */
    private boolean checkLogin() {
        // Same gate as the home screen: login is checked before the ID number, and each failing
        // branch opens its own screen and returns false.
        if (!UserPrefs.isLoggedIn()) {
            //未登录
            ToastUtil.show("请先登录");
            ARouter.getInstance().build("/account/LoginActivity")
                    .navigation();
            return false;
        }
        if (TextUtils.isEmpty(UserPrefs.getLoginUser().idcard)) {
            //身份证号码为空
            ToastUtil.show("证件号码还未填写，请先完善信息");
            ARouter.getInstance().build("/family/CompleteInfoActivity")
                    .withBoolean("isCanModify", true)
                    .navigation();
            return false;
        }
        return true;
    }
}
