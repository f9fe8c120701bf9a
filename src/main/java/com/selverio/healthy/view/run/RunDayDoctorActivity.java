/*
 * Shows one day's step count, distance and calories on a ring, using step values recorded on the
 * server rather than a local counter. Each day's value is kept in the SPUtils cache under its
 * yyyy-MM-dd key. Moving to a day whose cache entry is empty or "0" requests the eight days ending
 * on that day, stores every step value found, writes "0" for days that stay empty, and then draws
 * from the cache. calendar and dayOffset track the selected day, and getDateString refreshes year,
 * month and dayOfMonth for refreshDayData.
 */
package com.selverio.healthy.view.run;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.ListUtils;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.utils.SPUtils;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.widget.Ring.RingBase;
import com.selverio.healthy.widget.Ring.RingLight;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** 计步（按天，数据来自服务端记录） */

public class RunDayDoctorActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Read in onCreate, and read again from AppCache in loadStepRange if still null. Its fields
     * identify the records to request.
     */
    UpdateBean card;
    RingLight ringLight;
    boolean extraFlag;
    Calendar calendar;
    int year, month, dayOfMonth;
    /**
     * 0 is today and negative values are earlier days. The right arrow stops at 0.
     */
    int dayOffset;
    int stepCount;
    String dayStepText;
    boolean dataLoaded = true;

    /**
     * Requests server records between two "yyyy-MM-dd HH:mm:ss" strings. It returns without a
     * request when no card is found, or when dataLoaded is false, which also shows a toast.
     */
    private void loadStepRange(final String startDate, final String endDate){
        if(card == null){
            card = AppCache.getInstance().getUpdateBean();
        }
        if(card == null){
            return;
        }
        if(!dataLoaded){
            showToast("数据加载中");
            return ;
        }
        showProgressDialog("");
        createDataLoader(new ResultCallback() {
            @Override
            public void onResult(DataLoader loader, RequestInfo requestInfo, String returnCode, ResponseData responseData, String errorMsg) {
                // Both "1" and "0" count as success here. Other codes show the error and redraw
                // the day from the cache.
                if(returnCode.equals("1") || returnCode.equals("0")){
                    List<ListItemBean> ds = (List<ListItemBean>)responseData.getData();
                    if(!ListUtils.isEmpty(ds)){
                        for(ListItemBean it : ds){
                            // Each item maps item sn keys to values. AppCache resolves each key to
                            // a type, and a title of "步数" marks a step value.
                            Map<String, String> datas = it.getDataMap();
                            for(String key : datas.keySet()){
                                if("步数".equals(AppCache.getInstance().getItemTypeBySn(RunDayDoctorActivity.this, key).title)){
                                    String dateStr = it.measure_date;
                                    // measure_date needs at least 10 characters. Its first ten,
                                    // the yyyy-MM-dd part, become the cache key, so a later record
                                    // for the same day overwrites an earlier one.
                                    if(!StringUtil.isEmpty(dateStr) && dateStr.length() > 9){
                                        dateStr = dateStr.substring(0, 10);
                                        SPUtils.setDayDate(RunDayDoctorActivity.this, dateStr, datas.get(key));
                                    }
                                }
                            }
                        }
                    }
                    //补充空步数
                    int startYear = Integer.parseInt(startDate.substring(0,4));
                    // Both arguments are parsed by fixed positions and must start with yyyy-MM-dd:
                    // the year is characters 0-4, the month 5-7 and the day 8-10.
                    int startMonth = Integer.parseInt(startDate.substring(5,7));
                    int startDay = Integer.parseInt(startDate.substring(8,10));
                    int endYear = Integer.parseInt(endDate.substring(0,4));
                    int endMonth = Integer.parseInt(endDate.substring(5,7));
                    int endDay = Integer.parseInt(endDate.substring(8,10));
                    Calendar c1 = Calendar.getInstance();
                    // Starting at 00:00:01 on the first day and ending at 23:59:59 on the last
                    // makes the loop visit each day in the range once; a request built by
                    // refreshDayData covers eight days. The month in the strings is one-based,
                    // hence the -1.
                    c1.set(startYear,startMonth-1,startDay , 0,0,1);
                    Calendar c2 = Calendar.getInstance();
                    c2.set(endYear,endMonth-1,endDay, 23,59,59);
                    while(c1.before(c2)){
                        int y = c1.get(Calendar.YEAR);
                        int m = c1.get(Calendar.MONTH);
                        int d = c1.get(Calendar.DAY_OF_MONTH);
                        String dayS = y + "-"+ (m<9?"0":"") + (m+1)+"-"+(d<10?"0":"")+d;
                        String sss = SPUtils.getDayDate(RunDayDoctorActivity.this, dayS);
                        // Days the server left without a step value get "0", so the whole range is
                        // cached; existing values are written back unchanged. A stored "0" still
                        // counts as missing for refreshDayData(false), so that day is requested
                        // again on a later visit.
                        if(StringUtil.isEmpty(sss)){
                            SPUtils.setDayDate(RunDayDoctorActivity.this, dayS, "0");
                        }else{
                            SPUtils.setDayDate(RunDayDoctorActivity.this, dayS, sss);
                        }
                        c1.add(Calendar.DATE, 1);
                    }
                    // Redraws the selected day from the cache just filled.
                    refreshDayData(true);
                }else if(returnCode.equals("-400")){
                }else if(returnCode.equals("-100")){
                }
                // Any code other than "1" or "0" shows the server message, or a default when it is
                // empty, then redraws the day from whatever the cache holds.
                if(!returnCode.equals("1") && !returnCode.equals("0")){
                    showToast(StringUtil.isEmpty(errorMsg) ? "数据加载失败" : errorMsg);
                    refreshDayData(true);
                }
                dismissProgressDialog();
            }
        },1543, ApiService.class).sendRequest("013", card.cardNo,card.cardType,startDate, endDate, 1, 100, card.dataId, "restMdcDataService");
    }

    /**
     * Clears the ring, shows the selected date and reads its cached value. With fromLocal true the
     * value is drawn: a number with its distance and calories, an empty value as stepCount on
     * today or zeros otherwise; a non-numeric value is ignored by the catch. With fromLocal false,
     * an empty or "0" entry triggers loadStepRange, whose callback redraws, and any other value is
     * drawn directly.
     */
    private void refreshDayData(boolean fromLocal){
        ringLight.clearArc();
        dayStepText = "";
        setDateText(""+(month+1)+"月"+dayOfMonth+"日");
        dayStepText = SPUtils.getDayDate(this, getDateString());
        if(fromLocal){
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    setStepTarget(StandardValueUtils.getStandardStepTarget(context));
                    if(!ListUtils.isEmpty(dayStepText)){
                        try{
                            int count = Integer.parseInt(dayStepText);
                            setStepCount(count, true);
                            DecimalFormat df = new DecimalFormat("#.00");
                            float km = count * 0.6f/1000f;//按步长0.6米换算公里
                            setKmCount((km < 1f ? "0" : "")+df.format(km));
                            // Worked example: 5000 steps give 3.0 km, shown "3.00", and 3.0 × 60 ×
                            // 0.8214 ≈ 147.85 calories. Results under 1, such as ".48", get a
                            // leading "0".
                            float calory = km * 60 * 0.8214f;
                            setCaloryCount((calory < 1f ? "0" : "") + df.format(calory));
                        }catch(NumberFormatException e){}
                    }else if(dayOffset == 0){
                        setStepCount(stepCount, true);
                        DecimalFormat df = new DecimalFormat("#.00");
                        float km = stepCount * 0.6f/1000f;
                        setKmCount((km < 1f ? "0" : "")+df.format(km));
                        float calory = km * 60 * 0.8214f;
                        setCaloryCount((calory < 1f ? "0" : "")+df.format(calory));
                    }else{
                        setStepCount(0, true);
                        setKmCount("0");
                        setCaloryCount("0");
                    }
                }
            });
        }else{
            if(StringUtil.isEmpty(dayStepText) || "0".equals(dayStepText)){
                //本地没有数据时，向服务端请求最近7天的记录
                Calendar c = Calendar.getInstance();
                // The range ends at 23:59:50 on the selected day and starts seven days earlier at
                // 00:00:10, so it spans eight calendar days.
                c.set(year, month, dayOfMonth, 23,59,50);
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                String endTime=format.format(c.getTime());
                c.add(Calendar.DATE, -7);
                c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0,0,10);
                String startTime=format.format(c.getTime());
                loadStepRange(startTime,endTime);
                return;
            }
            refreshDayData(true);
        }
    }

    private void initViews(){
        setStatusBarTransparent();
        if(!ApiUtils.isLolinpop()){
            hideViewById(R.id.run_state_bar);
        }
        ringLight = (RingLight)findViewCached(R.id.run_ring);
        bindClickAndTouch(R.id.run_week, this);
        bindClickAndTouch(R.id.run_back, this);
        bindClickAndTouch(R.id.run_day_left, this);
        bindClickAndTouch(R.id.run_day_right, this);
        bindClickAndTouch(R.id.run_step_extra, this).setVisibility(AijkApi2.isNeedLinkStep() ? View.VISIBLE : View.GONE);
        TextView tv = (TextView)findViewCached(R.id.run_step_extra);
        // mutate() gives this drawable its own state, so the white tint does not reach other users
        // of the resource.
        Drawable drawable = context.getResources().getDrawable(R.drawable.jkjc_back_white);
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable,
                ContextCompat.getColor(context, R.color.jkjc_white));
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // calendar starts at the current moment, matching dayOffset 0.
        calendar = Calendar.getInstance();
        getDateString();//init year/month/day
    }

    /**
     * Refreshes the date fields from calendar and returns yyyy-MM-dd. The month is zero-based, so
     * month 8 is written as "09".
     */
    private String getDateString(){
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return year+"-"+(month < 9 ? "0":"")+(month+1)+"-"+(dayOfMonth < 10 ? "0":"")+dayOfMonth;
    }

    private String previousDay(){
        dayOffset--;
        // Calendar.add handles month and year rollover.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getDateString();
    }
    private String nextDay(){
        dayOffset++;
        calendar.add(Calendar.DAY_OF_MONTH,1);
        return getDateString();
    }

    /**
     * Zero only sets the text. Otherwise the text follows the ring's animated fraction, capped at
     * count, and ends on the exact count with the text view disabled.
     */
    public void setStepCount(final int count, boolean anim){
        if(count == 0){
            setTextViewText(R.id.run_day_count, "0");
            return ;
        }
        ringLight.setProgress(count, new RingBase.AnimCallback() {
            @Override
            public void onAnimUpdate(ValueAnimator valueAnimator) {
                int c = (int)(valueAnimator.getAnimatedFraction()*count);
                c = Math.min(c, count);
                setTextViewText(R.id.run_day_count, ""+c);
            }

            @Override
            public void onAnimEnd(Animator animator) {
                setTextViewText(R.id.run_day_count, ""+count).setEnabled(false);
            }
        }, anim);
    }

    public void setKmCount(String km){
        setTextViewText(R.id.run_km_count, km);
    }

    public void setCaloryCount(String calory){
        setTextViewText(R.id.run_calory_count, calory);
    }

    public void setStepTarget(int target){
        ringLight.setMax(target);
        setTextViewText(R.id.run_day_target, "目标"+target);
    }

    public void setDateText(String txt){
        setTextViewText(R.id.run_day, txt);
    }

    public void showLoading(){
        hideViewById(R.id.run_loading);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.run_back){
            finish();
        }else if(id == R.id.run_week){
            // The week screen receives stepCount through JKJCIntentHelper.
            JKJCIntentHelper.openClass(this, RunWeekDoctorAct.class, stepCount);
        }else{
            if(id == R.id.run_day_left){
                previousDay();
            }else if(id == R.id.run_day_right){
                // Refused at today, so no future day is shown.
                if(dayOffset == 0){
                    showToast("后面没有了");
                    return ;
                }
                nextDay();
            }else if(id != R.id.run_day_target){
                if(id == R.id.run_step_extra && AijkApi2.getOnDetectOpenExtraListener() != null)
                AijkApi2.getOnDetectOpenExtraListener().OnExtraClick(3, this, view
                        , new ExtraItemBean("计步",""));
                return;
            }
            // Navigation passes fromLocal false, so a day without a cached value is fetched from
            // the server.
            refreshDayData(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before refreshDayData because it creates calendar and fills the date
        // fields. No step service or receiver is used here, so values come only from the cache and
        // the server.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_act_run_day);
        card = AppCache.getInstance().getUpdateBean();
        extraFlag = getIntent().getBooleanExtra("key5", true);
        initViews();
        refreshDayData(false);
    }

}
