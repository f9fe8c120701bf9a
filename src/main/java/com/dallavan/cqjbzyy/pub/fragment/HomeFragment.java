/*
 * Home screen: the layout is inflated and its views bound in onCreateView, then onActivityCreated
 * sets the hospital name, builds the paged menu grid through MenuController, sizes the banner and
 * three image tiles to the screen width and wires five tiles to routes. Every tile click first
 * passes checkLogin, which opens the login or the info-completion screen instead when the user is
 * not logged in or has no ID number. The bindings made in onCreateView are released in
 * onDestroyView.
 */
package com.dallavan.cqjbzyy.pub.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.helper.MenuController;

import fj.mtsortbutton.lib.SoreButton;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 首页
 */
public class HomeFragment extends BaseFragment {
    @BindView(R.id.hosp_tv)
    TextView mHospTv;
    @BindView(R.id.appoint_layout)
    LinearLayout mAppointLayout;
    @BindView(R.id.recharge_layout)
    LinearLayout mRechargeLayout;
    private List<Object> items = new ArrayList<>();
    /**
     * Created by ButterKnife.bind in onCreateView and used in onDestroyView; the bound view fields
     * are null after that.
     */
    Unbinder unbinder;
    @BindView(R.id.zy_report_iv)
    ImageView mZyReportIv;
    @BindView(R.id.inventory_iv)
    ImageView mInventoryIv;
    @BindView(R.id.prepay_iv)
    ImageView mPrepayIv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_fragment_home, container, false);
        // Binding right after inflation fills the @BindView fields before onActivityCreated reads
        // them in initViews and bindClicks.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps depend on rootView and the bound fields set in onCreateView, so this must not
        // run before the view exists.
        initViews();
        bindClicks();
    }


    /**
     * 初始化界面元素
     */
    private void initViews() {
        mHospTv.setText(getResources().getString(R.string.app_name));
        final SoreButton sortButton = rootView.findViewById(R.id.soreButton);
        // The controller registers itself on sortButton in its constructor, so no reference to it
        // needs to be kept here.
        new MenuController(context, sortButton);
        //初始化banner尺寸
        adjustBannerSize();
        //调整图片尺寸
        adjustImageSizes();
    }

    private void adjustImageSizes() {
        // The width left after 40dp of margins is split 300:360 between the left tile and the
        // right column; e.g. a 1080px screen at density 3 leaves 960px, so img1w = 960*300/660 =
        // 436 and img1h = 436*340/300 = 494, with integer division truncating each step.
        int img1w = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(40.0F)) * 300 / 660;
        int img1h = img1w * 340 / 300;
        // The casts require this view's parent to be a LinearLayout and the other two tiles'
        // parents RelativeLayouts; changing the parent in the layout XML throws ClassCastException
        // here.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mZyReportIv.getLayoutParams();
        params1.width = img1w;
        params1.height = img1h;
        mZyReportIv.setLayoutParams(params1);
        // With the same 960px, img2w = 960*360/660 = 523 and img2h = 523*160/360 = 232; both
        // right-hand tiles get this size.
        int img2w = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(40.0F)) * 360 / 660;
        int img2h = img2w * 160 / 360;
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mInventoryIv.getLayoutParams();
        params2.width = img2w;
        params2.height = img2h;
        mInventoryIv.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mPrepayIv.getLayoutParams();
        params3.width = img2w;
        params3.height = img2h;
        mPrepayIv.setLayoutParams(params3);
    }

    /**
     * 初始化轮播容器的高度
     */
    private void adjustBannerSize() {
        CardView cardView = rootView.findViewById(R.id.card_view);
        // The card spans the screen width less 30dp of margins.
        int width = ScreenUtils.getScreenWidth() - DensityUtil.dp2px(30.0F);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // The banner bitmap is decoded only to read its size, so the card keeps the image's aspect
        // ratio; e.g. a 750x300 bitmap and a 990px width give a height of 990*300/750 = 396.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_banner);
        params.width = width;
        params.height = width * bitmap.getHeight() / bitmap.getWidth();
        cardView.setLayoutParams(params);
    }

    private void bindClicks() {
        ClickUtil.setOnClickListener(mAppointLayout, this::openAppoint);
        ClickUtil.setOnClickListener(mRechargeLayout, this::openRecharge);
        ClickUtil.setOnClickListener(mZyReportIv, this::openZyReport);
        ClickUtil.setOnClickListener(mInventoryIv, this::openInventory);
        ClickUtil.setOnClickListener(mPrepayIv, this::openPrepay);
    }

    /**
     * 预约挂号Home
     */
    private void openAppoint(View view) {
        if (checkLogin()) {
            ARouter.getInstance().build("/appoint/AppointNoticeActivity")
                    .navigation();
        }
    }

    /**
     * 账户充值Home
     */
    private void openRecharge(View view) {
        if (checkLogin()) {
            ARouter.getInstance().build("/recharge/RechargeHomeActivity")
                    .navigation();
        }
    }

    /**
     * 住院报告Home
     */
    private void openZyReport(View view) {
        if (checkLogin()) {
            // Source 2 marks entry from the home tiles; the report entry in MenuController passes
            // 1.
            ARouter.getInstance().build("/report/ReportHomeActivity")
                    .withInt("source", 2)
                    .navigation();
        }
    }

    /**
     * 查询清单
     */
    private void openInventory(View view) {
        if (checkLogin()) {
            ARouter.getInstance().build("/inventory/InventoryHomeActivity")
                    .navigation();
        }
    }

    /**
     * 入院预交金
     */
    private void openPrepay(View view) {
        if (checkLogin()) {
            ARouter.getInstance().build("/prepay/PrepayHomeActivity")
                    .navigation();
        }
    }



    /**
     * 检查登录
     */
    private boolean checkLogin() {
        // The login check comes first, because getLoginUser is only read once the user is logged
        // in; each failing branch starts its own screen and returns false, so the caller opens
        // nothing.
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
            // Sent with isCanModify true so the ID number can be entered on that screen.
            ARouter.getInstance().build("/family/CompleteInfoActivity")
                    .withBoolean("isCanModify", true)
                    .navigation();
            return false;
        }
        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields; the binding clears its target on the first call, so a second
        // unbind throws IllegalStateException.
        unbinder.unbind();
    }

}
