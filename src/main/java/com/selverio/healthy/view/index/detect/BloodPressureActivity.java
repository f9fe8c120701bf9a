/*
 * Shows the latest reading for one health measurement, picked by detectType, as a ring with value,
 * unit, status label and a spoken summary, with chart fragments below. onCreate reads the launch
 * extras, builds the member panel and snapshots the cached user, then setupContent creates four
 * chart fragments, lays out the screen, registers the refresh receiver and starts loading. Records
 * arrive in loadData; the first one passes through showResult, which rates it through
 * StandardValueUtils, builds resultText, draws it with showChart and reports a status code to the
 * panel. A "bloodpressurelist" broadcast, which the panel's callback 10 also sends, redraws every
 * chart and reloads the data. Scrolling fades in the title and status bars.
 */
package com.selverio.healthy.view.index.detect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.android.common.widget.DialogUtils;
import com.selverio.basics.util.DensityUtils;
import com.selverio.basics.widget.material.MaterialTextView;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.utils.xfvoice.XFVoiceUtil;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.BaseActivity3;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.index.detect.category.GraphChartFragment;
import com.selverio.healthy.view.index.detect.description.H5Activity;
import com.selverio.healthy.view.index.detect.monitor.MonitorHeartNavAct;
import com.selverio.healthy.widget.Ring.RingBase;
import com.selverio.healthy.widget.Ring.RingLight;
import com.selverio.healthy.widget.loopview.LoopView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One screen class serves every measurement type; detectType is fixed from the intent before any
 * layout or loading and picks the title, the visible buttons, the status rules and the spoken
 * text.
 */
public class BloodPressureActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * 测量成员面板
     */
    ChartMemberPanel detectPresenter;


    /**
     * 今日
     */
    private GraphChartFragment dayFragment;
    /**
     * 一周
     */
    private GraphChartFragment weekFragment;
    /**
     * 一月
     */
    private GraphChartFragment monthFragment;
    /**
     * 范围
     */
    private GraphChartFragment rangeFragment;

    /**
     * 测量值圆环
     */
    private RingLight ringChart;

    /**
     * 当前用户信息
     */
    private UpdateBean userInfo;

    /**
     * 原始用户信息
     */
    private UpdateBean originalUserInfo;


    /**
     * 最近体重数据
     */
    private MonitorDataBean latestData;


    /**
     * 测量数据类型
     */
    public int detectType;

    /**
     * Set to false while loadRecords runs and back to true once the item-type list has been
     * stored.
     */
    public boolean autoLoad = true;

    /**
     * True when each colour channel of the title background is above 250, so white icons would not
     * show on a fully opaque bar.
     */
    boolean isLightBackground;
    /**
     * Whether the icons currently carry the white tint; starts false, so the first scroll event on
     * a light background applies the white tint.
     */
    boolean isBackTinted;

    /**
     * 科大讯飞语音
     */
    XFVoiceUtil voiceUtil;
    /**
     * The sentence spoken by the voice button; showResult rebuilds it for each shown record and
     * the height dialog for weight.
     */
    String resultText;

    /**
     * Set when a launched entry screen returns RESULT_OK; the next showResult then presses the
     * voice button once and clears it.
     */
    boolean playVoiceOnResume;

    /**
     * Read from extra "key5" with true as default; when true the item-type list is fetched before
     * the records.
     */
    public boolean needLoadRecord;


    /**
     * 刷新数据广播
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Any other action is ignored. The charts are dereferenced here, so the receiver must be
        // registered only after setupContent has created all four fragments.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                switch (action) {
                    case "bloodpressurelist":
                        onRecordsChanged();
                        // 刷新图表
                        dayFragment.refreshChart();
                        weekFragment.refreshChart();
                        monthFragment.refreshChart();
                        rangeFragment.refreshChart();
                        // Reloads up to 10000 rows of page 1, so the ring and spoken text follow
                        // the changed records.
                        loadData(1, 10000);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds the day, week, month and range fragments with "key1" values 0 to 3. This has to
     * happen before initLayout, which switches to one of them at once, and before the receiver is
     * registered.
     */
    protected void setupContent() {
        Bundle bundle = new Bundle();
        bundle.putInt("key1", 0);
        dayFragment = new GraphChartFragment();
        dayFragment.setArguments(bundle);
        // 一周
        Bundle bundle2 = new Bundle();
        bundle2.putInt("key1", 1);
        weekFragment = new GraphChartFragment();
        weekFragment.setArguments(bundle2);
        // 一月
        Bundle bundle3 = new Bundle();
        bundle3.putInt("key1", 2);
        monthFragment = new GraphChartFragment();
        monthFragment.setArguments(bundle3);

        // 范围
        Bundle rangeBundle = new Bundle();
        rangeBundle.putInt("key1", 3);
        rangeFragment = new GraphChartFragment();
        rangeFragment.setArguments(rangeBundle);

        // Callback 10 from the panel shows a progress dialog and sends the same broadcast this
        // screen listens for, so a panel change goes through the full refresh path.
        detectPresenter.callMethod(10, new PresenterCallback() {
            @Override
            public void onCallback(int type, Object... args) {
                showProgressDialog("");
                sendBroadcast(new Intent("bloodpressurelist"));
            }
        });

        initLayout();


        IntentFilter filter = new IntentFilter();
        filter.addAction("bloodpressurelist");
        registerReceiver(refreshReceiver, filter);

        // With needLoadRecord the item-type list is loaded first and loadRecords calls loadData
        // when it succeeds; otherwise records are loaded straight away.
        if (needLoadRecord) {
            autoLoad = false;
            loadRecords();
        } else {
            loadData(1, 10000);
        }
    }

    /**
     * 相应的操作有 如果记录发生了变化
     */
    protected void onRecordsChanged() {

    }

    /**
     * Writes the title into the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTextViewText(R.id.chart_title, title.toString());
    }

    /**
     * Sets up the header, its scroll fading, the buttons for the current type and the first chart.
     * Needs detectType and the fragments to be set already.
     */
    protected void initLayout() {


        setStatusBarTransparent();

        if (!ApiUtils.isLolinpop()) {
            // API 21以下不显示状态栏
            GONE(findViewCached(R.id.chart_state_bar));
            GONE(findViewCached(R.id.chart_state_bar2));
        }

        // The header area is 0.9 of the screen width in pixels; on a 1080 px screen that is 972.
        int animHeight = (int) (getScreenWidth(context) * 0.9);

        findViewCached(R.id.chart_week_layout).getLayoutParams().height = animHeight;

        final View askView = findViewCached(R.id.chart_ask);
        final View voiceView = findViewCached(R.id.chart_voice);
        final View titleLayout = findViewCached(R.id.chart_title_layout);

        final int bgc = ContextCompat.getColor(context, R.color.jkjc_TitleBgColor);

        // Red, green and blue of the title colour, alpha dropped, so the bar can start fully
        // transparent and have its alpha raised while scrolling.
        final int _a = (bgc & 0xff0000) >> 16;
        final int _b = (bgc & 0xff00) >> 8;
        final int _c = (bgc & 0xff);

        titleLayout.setBackgroundColor(Color.argb(0, _a, _b, _c));


        final int color = ContextCompat.getColor(context, R.color.jkjc_StatusColor);

        final int mRed = (color & 0xff0000) >> 16;
        final int mGreen = (color & 0xff00) >> 8;
        final int mBlue = (color & 0xff);

        findViewCached(R.id.chart_state_bar).setBackgroundColor(Color.argb(0, mRed, mGreen, mBlue));

        isLightBackground = _a > 250 && _b > 250 && _c > 250;

        // Scroll distance over which the bars reach full opacity: the header height minus 45 dp.
        // With 972 px and a density of 3 this is 972 minus 135, that is 837.
        final int anim = animHeight - DensityUtils.dpToPx(context, 45.0f);

        final NestedScrollView nestedScrollView = (NestedScrollView) findViewCached(R.id.chart_scrollview);

        // 滚动时标题栏和状态栏逐渐变为不透明
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Opacity grows linearly and is capped at 1. With anim 837, scrollY 418 gives a
                // ratio of about 0.499 and alpha 127; scrollY 837 or more gives alpha 255.
                float ratio = Math.min(1f, 1f * scrollY / anim);
                titleLayout.setBackgroundColor(Color.argb(((int) (255 * ratio)), _a, _b, _c));
                findViewCached(R.id.chart_state_bar).setBackgroundColor(Color.argb(((int) (255 * ratio)), mRed, mGreen, mBlue));

                // Only a near-white bar needs the icons retinted. Above 0.8 they get the dark back
                // tint, at 0.8 or below they get white; the isBackTinted flag keeps each tint from
                // being reapplied on every scroll event.
                if (isLightBackground) {
                    if (ratio > 0.8) {
                        if (isBackTinted) {
                            applyIconTint(R.color.jkjc_back_tint_color);
                            isBackTinted = false;
                        }
                    } else {
                        if (!isBackTinted) {
                            applyIconTint(R.color.jkjc_white);
                            isBackTinted = true;
                        }
                    }
                }
                // Shifts the voice and ask buttons up by the scroll distance so they move with the
                // content.
                voiceView.setTranslationY(-scrollY);
                askView.setTranslationY(-scrollY);
            }
        });

        // Types 0, 1, 2, 4, 5 and 8 each set a title and show or hide the height, device and ask
        // buttons; any other type keeps the layout defaults.
        switch (detectType) {
            case 0:
                setTitle("血压");
                VISIBLE(findViewWithClick(R.id.chart_device, this));
                GONE(findViewCached(R.id.height));
                break;
            case 1:
                setTitle("血氧");
                GONE(findViewCached(R.id.height));
                break;
            case 2:
                setTitle("体温");
                GONE(findViewCached(R.id.height));
                GONE(findViewCached(R.id.chart_ask));
                VISIBLE(findViewWithClick(R.id.chart_device, this));
                break;
            case 4:
                setTitle("体重");
                // 显示身高按钮
                VISIBLE(findViewWithClick(R.id.height, this));
                VISIBLE(findViewWithClick(R.id.chart_device, this));
                // 未设置身高时弹出身高选择框
                if (StandardValueUtils.getHeight(this) == 0.0f) {
                    showHeightPicker("设置身高", 165, 30, 240);
                }
                break;
            case 5:
                setTitle("血糖");
                GONE(findViewCached(R.id.height));
                VISIBLE(findViewWithClick(R.id.chart_device, this));
                break;
            case 8:
                setTitle("心率");
                GONE(findViewCached(R.id.height));
                GONE(findViewCached(R.id.chart_device));
                setTextViewText(R.id.chart_write, "手机测量");
                break;
            default:
                break;
        }

        this.ringChart = (RingLight) findViewCached(R.id.chart_ring);


        ImageView back = (ImageView) findViewCached(R.id.chart_back);
        // mutate gives the back icon its own drawable state, so the white tint does not carry over
        // to other users of the same drawable.
        Drawable drawable = context.getResources().getDrawable(R.drawable.jkjc_back_white);
        Drawable tintDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tintDrawable, ContextCompat.getColor(context, R.color.jkjc_white));
        back.setImageDrawable(tintDrawable);

        setTouchFeedback(findViewWithClick(R.id.chart_back, this));
        setTouchFeedback(findViewWithClick(R.id.chart_menu, this));
        setTouchFeedback(findViewWithClick(R.id.chart_device, this));
        setTouchFeedback(findViewWithClick(R.id.chart_write, this));
        setTouchFeedback(findViewWithClick(R.id.chart_voice, this));
        setTouchFeedback(findViewWithClick(R.id.chart_ask, this));

        MaterialTextView day = (MaterialTextView) findViewCached(R.id.graph_day);
        day.setOnClickListener(this);
        findViewCached(R.id.graph_week).setOnClickListener(this);
        findViewCached(R.id.graph_month).setOnClickListener(this);

        // 设置不显示
        GONE(findViewCached(R.id.chart_unit));
        GONE(findViewCached(R.id.chart_count));

        // Without the voice library loaded, the speak button is hidden.
        if (!AijkApi2.XF_LOAD) {
            GONE(findViewCached(R.id.chart_voice));
        }


        // The status stays blank and "meets" hidden until data comes; showChart later shows
        // "meets" only when the status is empty.
        setTextViewText(R.id.chart_state, "");
        findViewCached(R.id.meets).setVisibility(View.GONE);


        // Blood pressure and glucose hide the range tab and open the range fragment directly;
        // every other type clicks the day tab once its animation ends, which goes through onClick
        // to select it and show the day fragment.
        if (detectType == 0 || detectType == 5) {
            GONE(findViewCached(R.id.graph_range));
            switchFragment(currentFragment, rangeFragment, R.id.container);
        } else {
            day.performClickAfterAnimation();
        }
    }

    /**
     * 显示身高的Dialog
     */
    private void showHeightPicker(String title, int defalt, int min, int max) {

        final Dialog dialog = new Dialog(this, R.style.jkjc_DialogStyle);

        View v = LayoutInflater.from(this).inflate(R.layout.jkjc_dialog_slider, null);

        dialog.setContentView(v);

        final LoopView loopView = (LoopView) ViewUtils.findCachedView(v, R.id.loop_view);

        List<String> optionItems = new ArrayList<>();

        for (int i = 30; i < 241; i++) {
            optionItems.add(i + "");
        }

        loopView.setUnit("cm");
        loopView.setItems(optionItems);
        // The index is the default minus 30, so 165 selects item 135, which reads "165".
        loopView.setCurrentPosition((int) defalt - 30);

        setTouchFeedback(v.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        setTouchFeedback(v.findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String item = loopView.getDefaultList().get(loopView.getSelectedItem());
                // The chosen height is always stored. When a weight record has been loaded, the
                // weight status, spoken text and ring are then rebuilt with it.
                StandardValueUtils.setHeight(BloodPressureActivity.this, item + "");
                if (latestData != null) {
                    String content = "";
                    String status = StandardValueUtils.getWeightStatus(BloodPressureActivity.this, latestData.value);
                    if (status.equals("normal")) {
                        content = "正常";
                    } else if (status.equals("high")) {
                        content = "偏高";
                    } else {
                        content = "偏低";
                    }
                    resultText = "您本次测量的数据为,体重" + latestData.value + "kg," + content;

                    showChart(latestData.date, content, latestData.value, "kg");
                }
                // The day, week and month charts are redrawn whether or not a weight record was loaded.
                dayFragment.refreshChart();
                weekFragment.refreshChart();
                monthFragment.refreshChart();
            }
        });

        // The window is stretched to full screen width and pinned to the bottom before showing,
        // with the dialog animation style.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getScreenWidth(this);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.jkjc_dialogAnim);
        window.setAttributes(layoutParams);

        dialog.show();
    }

    /**
     * Fetches one page of records for this type and shows the first one. Without a cached user
     * bean it returns before any dialog or request.
     */
    private void loadData(int page, int row) {

        UpdateBean bean = AppCache.getInstance().getUpdateBean();

        if (bean == null) {
            return;
        }

        showProgressDialog("数据获取中...");

        createDataLoader(new BaseActivity2.ResultCallback() {
            @Override
            public void onResult(DataLoader dataLoader, RequestInfo requestInfo, String code, ResponseData result, String error) {
                List<MonitorDataBean> monitorDataBeen = new ArrayList<MonitorDataBean>();
                // Each list item is converted for the current detectType; the first converted
                // record is taken as the latest, and for weight it is also kept in latestData so
                // the height dialog can re-rate it.
                List<ListItemBean> beans = (List<ListItemBean>) result.getData();
                if (!ListUtils.isEmpty(beans)) {
                    for (ListItemBean itemBean : beans) {
                        MonitorDataBean monitorDataBean = itemBean.convert(detectType);

                        monitorDataBeen.add(monitorDataBean);
                    }
                    if (monitorDataBeen.size() > 0) {
                        if (detectType == 4) {
                            latestData = monitorDataBeen.get(0);
                        }
                        showResult(monitorDataBeen.get(0));

                    } else {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String date = df.format(System.currentTimeMillis());
                        showChart(date, "", "", "");
                    }
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String date = df.format(System.currentTimeMillis());
                    showChart(date, "", "", "");
                }
            }
        }, 1543, ApiService.class).sendRequest(CodeMapper.codeForIndex(detectType),
                bean.cardNo, bean.cardType, "", "", page, row, bean.dataId, "restMdcDataService"
        );
    }


    /**
     * Hook for type 7 only, called just before its speak text is read from the record; the return
     * value is not used here.
     */
    protected MonitorDataBean prepareData(MonitorDataBean monitorDataBean) {
        return monitorDataBean;
    }

    /**
     * Fills the time, status and unit, then runs the ring from 0 to a full 100 of 100, so the ring
     * always ends full whatever the value. The value text is shown on every animation frame; at
     * the end it is set again, blank if empty, and the value view is disabled.
     */
    public void showChart(final String date1, final String state, final String value, String unit) {
        VISIBLE(findViewCached(R.id.chart_unit));
        VISIBLE(findViewCached(R.id.chart_count));
        setTextViewText(R.id.chart_time, date1);
        setTextViewText(R.id.chart_state, state);
        setTextViewText(R.id.chart_unit, unit);

        if (StringUtil.isEmpty(state)) {
            VISIBLE(findViewCached(R.id.meets));
        } else {
            GONE(findViewCached(R.id.meets));
        }

        this.ringChart.setMax(100);
        this.ringChart.setProgress(100, new RingBase.AnimCallback() {
            @Override
            public void onAnimEnd(Animator animator) {
                setTextViewText(R.id.chart_count, TextUtils.isEmpty(value) ? "" : value).setEnabled(false);
            }

            @Override
            public void onAnimUpdate(ValueAnimator animator) {
                setTextViewText(R.id.chart_count, value + "");
            }
        }, false);
    }

    /**
     * Rates a record for the current type, builds the display value, unit and resultText, shows it
     * and reports the rating. Fields stay "--" and the status "normal" for a type without a
     * branch.
     */
    void showResult(MonitorDataBean dataBean) {
        String value = "--";
        String t = "--";
        String resultStatus = "normal";

        if (detectType == 0) {
            // 血压
            String dStatus = StandardValueUtils.getDiastolicStatus(this, dataBean.diastolic);
            String sStatus = StandardValueUtils.getSystolicStatus(this, dataBean.systolic);
            // A low reading on either pressure wins over a high one: diastolic "high" with
            // systolic "low" gives "low". The value reads systolic over diastolic, such as 120/80.
            if (dStatus.equals("low") || sStatus.equals("low")) {
                resultStatus = "low";
            } else if (dStatus.equals("high") || sStatus.equals("high")) {
                resultStatus = "high";
            }
            value = dataBean.systolic + "/" + dataBean.diastolic;
            t = "mmHg";
            resultText = "收缩压" + dataBean.systolic + ",舒张压" + dataBean.diastolic;
        } else if (detectType == 1) {
            // 血氧
            resultStatus = StandardValueUtils.getOxygenStatus(this, dataBean.value);
            value = dataBean.value;
            t = "%";
            resultText = "血氧" + value + t;
        } else if (detectType == 2) {
            // 体温
            resultStatus = StandardValueUtils.getTemperatureStatus(this, dataBean.value);
            value = dataBean.value;
            t = "℃";
            resultText = "体温" + dataBean.value + "摄氏度";
        } else if (detectType == 8) {
            // 心率
            resultStatus = StandardValueUtils.getRateStatus(this, dataBean.value);
            value = dataBean.value;
            t = "BPM";
            resultText = "每分钟跳动" + value + "次";
        } else if (detectType == 5) {
            // 血糖
            t = "mmol/L";
            if (!"0".equals(dataBean.fastingXT)) {
                StringUtil.isEmpty(dataBean.fastingXT);
            }
            // The fasting value is used unless it is "0" or empty; then the postprandial value is
            // used, and the matching status rule follows the same test.
            value = !"0".equals(dataBean.fastingXT) && !StringUtil.isEmpty(dataBean.fastingXT) ? dataBean.fastingXT : dataBean.postprandialXT;
            if ("0".equals(dataBean.fastingXT) || StringUtil.isEmpty(dataBean.fastingXT)) {
                resultStatus = StandardValueUtils.getPostprandialBloodStatus(this, value);
            } else {
                resultStatus = StandardValueUtils.getFastingBloodStatus(this, value);
            }
            resultText = dataBean.title + value;
        } else if (detectType == 4) {
            // 体重
            resultStatus = StandardValueUtils.getWeightStatus(this, dataBean.value);
            value = dataBean.value;
            t = "kg";
            resultText = "体重" + value + t;
        }

        String dealReuslt = "";
        // For glucose the title with "血糖" removed, such as a meal time, is added after the date.
        // Any status other than normal or high is shown as low.
        if (detectType == 5) {
            String date = DateUtils.convertDateFormat(dataBean.date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");

            String sport = "";
            if (!TextUtils.isEmpty(dataBean.title)) {
                sport = dataBean.title.replace("血糖", "");
            }

            if (resultStatus.equals("normal")) {
                dealReuslt = "正常";
            } else if (resultStatus.equals("high")) {
                dealReuslt = "偏高";
            } else {
                dealReuslt = "偏低";
            }
            showChart(date + " | " + sport, dealReuslt, value, t);
        } else if (detectType == 7) {
            prepareData(dataBean);
            resultText = dataBean.speekContent;
        } else {
            String date;
            // Blood pressure keeps the year in its date; the other types show month, day, hour and
            // minute.
            if (detectType == 0) {
                date = DateUtils.convertDateFormat(dataBean.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            } else {
                date = DateUtils.convertDateFormat(dataBean.date, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
            }
            if (resultStatus.equals("normal")) {
                dealReuslt = "正常";
            } else if (resultStatus.equals("high")) {
                dealReuslt = "偏高";
            } else {
                dealReuslt = "偏低";
            }
            showChart(date, dealReuslt, value, t);
        }


        // Heart rate gets its own prefix without a label; every other type adds the label after
        // the value, and for type 7 that label is empty.
        if (detectType == 8) {
            resultText = "您本次测量心率为," + resultText;
        } else {
            resultText = "您本次测量的数据为," + resultText + "," + dealReuslt;
        }

        // Maps the label to a status code for the panel: normal 0, high 1, low 2, and 3 when there
        // is no label, as with type 7.
        String action = "3";
        switch (dealReuslt) {
            case "正常":
                action = "0";
                break;
            case "偏高":
                action = "1";
                break;
            case "偏低":
                action = "2";
                break;
            default:
                break;
        }

        detectPresenter.callMethod(11, null,
                action
        );


        // Runs after resultText is complete, so the voice button speaks the new record.
        if (playVoiceOnResume) {
            findViewCached(R.id.chart_voice).performClick();
            playVoiceOnResume = false;
        }
    }

    /**
     * 切换Tab
     *
     * @param tabId
     */
    protected void selectTab(int tabId) {
        final int[] ids = new int[]{
                R.id.graph_day, R.id.graph_week, R.id.graph_month
        };

        for (int id : ids) {
            findViewCached(id).setSelected(tabId == id);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.graph_day) {
            selectTab(v.getId());
            switchFragment(currentFragment, dayFragment, R.id.container);
        } else if (v.getId() == R.id.graph_week) {
            selectTab(v.getId());
            switchFragment(currentFragment, weekFragment, R.id.container);
        } else if (v.getId() == R.id.graph_month) {
            selectTab(v.getId());
            switchFragment(currentFragment, monthFragment, R.id.container);
        } else if (v.getId() == R.id.chart_write) {
            Bundle bundle;
            if (detectType == 8) {
                bundle = getIntent().getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putSerializable("key1", userInfo);
                JKJCIntentHelper.openClassForResult(context, MonitorHeartNavAct.class, 100, bundle);
            } else {
                bundle = getIntent().getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("uiTag", 0);
                bundle.putInt("typeTag", detectType);
                bundle.putSerializable("key1", userInfo);
                JKJCIntentHelper.openClassForResult(context, DataEnterActivity.class, 100, bundle);
            }
        } else if (v.getId() == R.id.chart_device) {
            // The thermometer needs at least API 18. Glucose first asks for the measuring time and
            // stores it. The detecting screen opens only when userInfo is set; otherwise nothing
            // happens.
            if (detectType == 2 && !ApiUtils.isJellyBeanMr2()) {
                showToast("当前手机版本过低，无法使用体温设备~");
            } else {
                if (detectType == 5) {
                    DialogUtils.showRadioDialog(context, "请选择测量时间", StandardValueUtils.getSugarItem(), getResources().getColor(R.color.jkjc_themeColor), new DialogUtils.ItemSelectListener() {
                        @Override
                        public void onItemSelected(String value) {
                            StandardValueUtils.setSugarType(context, value);

                            Bundle bundle = getIntent().getExtras();
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            bundle.putInt("key1", detectType);
                            if (userInfo != null) {
                                bundle.putString("key2", userInfo.mobile);
                                JKJCIntentHelper.openClass(context, DetectingActivity.class, bundle);
                            }

                        }
                    });
                } else {
                    Bundle bundle = getIntent().getExtras();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("key1", detectType);
                    if (userInfo != null) {
                        bundle.putString("key2", userInfo.mobile);
                        JKJCIntentHelper.openClass(context, DetectingActivity.class, bundle);
                    }


                }
            }
        } else if (v.getId() == R.id.chart_menu) {
            JKJCIntentHelper.openClass(this.context, BloodListActivity.class, detectType);
        } else if (v.getId() == R.id.chart_back) {
            finish();
        } else if (v.getId() == R.id.height) {
            // Uses 165 when no height is stored; a stored height is cut to whole centimetres, so
            // 170.6 becomes 170.
            int height = (int) StandardValueUtils.getHeight(this);
            if (height == 0) {
                height = 165;
            } else {
                height = (int) StandardValueUtils.getHeight(this);
            }
            showHeightPicker("设置身高", height, 30, 240);
        } else if (v.getId() == R.id.chart_voice) {
            // Speaks whatever resultText the last shown record or height change built.
            voiceUtil.speekText(resultText);
        } else if (v.getId() == R.id.chart_ask) {
            Bundle bundle = new Bundle();
            // The system property "hospital.server" points the page's host elsewhere, as it does AppService's hosts.
            bundle.putString("url", System.getProperty("hospital.server", "http://203.0.113.10:39003")
                    + "/h5/mdc/common/knowledge?navHide=1"
                    + "&classifySn=" + CodeMapper.codeForIndex(detectType));
            JKJCIntentHelper.openClass(context, H5Activity.class, bundle);
        }
    }

    /**
     * The order matters: the layout must be set before views are looked up, the extras read before
     * the panel gets detectType, and the cached user copied before setupContent can change it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jkjc_activity_bloodpressure);
        readIntentExtras();
        voiceUtil = new XFVoiceUtil(this);
        detectPresenter = new ChartMemberPanel(this, detectType);
        originalUserInfo = AppCache.getInstance().getUpdateBean() == null ? null : (UpdateBean) AppCache.getInstance().getUpdateBean().clone();
        setupContent();
    }

    private void readIntentExtras() {

        // Defaults are true for needLoadRecord and 0 (blood pressure) for detectType; a missing
        // "key3" user falls back to the cached one.
        needLoadRecord = getIntent().getBooleanExtra("key5", true);

        detectType = getIntent().getIntExtra("key4", 0);

        userInfo = (UpdateBean) getIntent().getSerializableExtra("key3");

        if (userInfo == null) {
            userInfo = AppCache.getInstance().getUpdateBean();
        }
    }

    /**
     * Request 1544 fetches the item-type list. On code "1" it is stored in AppCache, autoLoad is
     * restored, the day chart is redrawn and the records are loaded; an exception there is printed
     * and loadData is skipped.
     */
    private void loadRecords() {
        createDataLoader(new BaseActivity2.ResultCallback() {
            @Override
            public void onResult(DataLoader dataLoader, RequestInfo requestInfo, String code, ResponseData result, String error) {

                if (code.equals("1")) {
                    //加载成功
                    try {

                        List datas = (ArrayList) result.getData();

                        AppCache.getInstance().setItemTypeList(datas);
                        autoLoad = true;

                        dayFragment.refreshChart();
                        loadData(1, 10000);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Shows the generic network message only when the code is neither -400 nor
                    // -100 and error is empty; otherwise the error text is shown, even if empty,
                    // as for -400 with no error.
                    String message = !code.equals("-400") && !code.equals("-100") && TextUtils.isEmpty(error)
                            ? "网络异常..." : error;
                    showToast(message);
                }

            }
        }, 1544, ApiService.class)
                .requestItemTypeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from request 100, the entry screens, arms the voice replay.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                playVoiceOnResume = true;
            }
        }
    }

    /**
     * Puts the user bean copied in onCreate back into AppCache, which may be null, undoing any
     * change made while this screen was open.
     */
    @Override
    protected void onDestroy() {
        voiceUtil.close();
        unregisterReceiver(refreshReceiver);

        AppCache.getInstance().setUpdateBean(originalUserInfo);
        super.onDestroy();
    }

    /**
     * Tints the back, list and height icons with one colour resource. The title and member texts
     * take the title text colour when the dark back tint is passed and the same colour otherwise.
     */
    void applyIconTint(int color) {

        ImageView back = (ImageView) findViewCached(R.id.chart_back);
        Drawable drawableback = context.getResources().getDrawable(R.drawable.jkjc_back_white);
        Drawable backTintDrawable = DrawableCompat.wrap(drawableback.mutate());
        DrawableCompat.setTint(backTintDrawable, ContextCompat.getColor(context, color));
        back.setImageDrawable(backTintDrawable);

        ImageView menu = (ImageView) findViewCached(R.id.chart_menu);
        Drawable drawablemenu = context.getResources().getDrawable(R.drawable.jkjc_ajk_list_white);
        Drawable menuTintDrawable = DrawableCompat.wrap(drawablemenu.mutate());
        DrawableCompat.setTint(menuTintDrawable, ContextCompat.getColor(context, color));
        menu.setImageDrawable(menuTintDrawable);

        ImageView height = (ImageView) findViewCached(R.id.height);
        Drawable heightDrawableMenu = context.getResources().getDrawable(R.drawable.jkjc_ic_health_height);
        Drawable heightTintDrawable = DrawableCompat.wrap(heightDrawableMenu.mutate());
        DrawableCompat.setTint(heightTintDrawable, ContextCompat.getColor(context, color));
        height.setImageDrawable(heightTintDrawable);

        int txColor;

        if (color == R.color.jkjc_back_tint_color) {
            txColor = R.color.jkjc_TitleTxtColor;
        } else {
            txColor = color;
        }

        TextView titleView = (TextView) findViewCached(R.id.chart_title);
        titleView.setTextColor(ContextCompat.getColor(context, txColor));
        TextView members = (TextView) findViewCached(R.id.chart_menbers);
        members.setTextColor(ContextCompat.getColor(context, txColor));
    }
}
