/*
 * Shows one day's step count, distance and calories on a ring, with arrows to step back through
 * earlier days. Today's count comes from broadcasts sent by StepService, which onCreate starts.
 * Earlier days are read from the SPUtils cache and, when the entry is missing or "0", fetched from
 * the server and then cached. calendar and dayOffset track the selected day together, and
 * getDateString refreshes year, month and dayOfMonth from calendar before refreshDayData reads
 * them. Drawing ends in updateStepView or in the receiver, both of which post the view changes to
 * the decor view.
 */
package com.selverio.healthy.view.run;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.base.step.service.StepService;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.bean.RecentItemBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.healthy.utils.CommonUtils;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.utils.SPUtils;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.widget.Ring.RingBase;
import com.selverio.healthy.widget.Ring.RingLight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** 计步（按天） */

public class RunDayActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Read from AppCache in onCreate. Its cardNo, cardType and dataId select the server records,
     * and it is handed to StepService; without it loadStepRange returns before any request.
     */
    UpdateBean card;
    RingLight ringLight;
    /**
     * Read from the "key5" intent extra, default true, and forwarded as "key2" when the week
     * screen opens.
     */
    boolean extraFlag;
    /**
     * The selected day; always moved together with dayOffset so the two agree.
     */
    Calendar calendar;
    int year, month, dayOfMonth;
    /**
     * Days between the selected day and today: 0 is today, -1 yesterday, and so on. It never goes
     * above 0 because the right arrow is refused at 0.
     */
    int dayOffset;
    private long animDuration = 500;
    /**
     * Latest live count from the step broadcast. It stays 0 until the first update arrives, and it
     * is updated even while another day is shown.
     */
    int stepCount;
    BroadcastReceiver stepReceiver;
    String dayStepText;
    boolean dataLoaded = true;

    /**
     * Fetches one day's count from the server and shows it. Return code "1" shows the fetched count,
     * any other code shows zeros, and the dialog is dismissed for every code. Does nothing when
     * there is no card.
     */
    private void loadStepRange(final String startDate, String endDate){
        if(card == null){
            return;
        }
        showProgressDialog("");
        createDataLoader(new ResultCallback() {
            @Override
            public void onResult(DataLoader loader, RequestInfo requestInfo, String returnCode, ResponseData responseData, String errorMsg) {
                if(returnCode.equals("1")){
                    ArrayList<RecentItemBean> ds = (ArrayList<RecentItemBean>)responseData.getData();
                    int step = 0;
                    if(!ListUtils.isEmpty(ds)){
                        for(RecentItemBean it : ds){
                            // Only entries whose classifySn equals CodeMapper.codeForIndex(6) and
                            // that have items count, and only their first item's measureValue is
                            // read. If several entries match, the last one wins; a value that
                            // fails to parse leaves step at its previous value.
                            if(TextUtils.equals(it.classifySn, CodeMapper.codeForIndex(6)) && !ListUtils.isEmpty(it.items)){
                                try{
                                    step = Integer.parseInt(it.items.get(0).measureValue);
                                }catch(NumberFormatException e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Past days are cached under their date so the next visit reads SPUtils
                    // instead of the server. Today's value is not cached here because the receiver
                    // writes it from live counts.
                    if(dayOffset != 0){
                        SPUtils.setDayDate(context, startDate, ""+step);
                    }
                    updateStepView(""+step);
                }else{
                    // An empty value makes updateStepView show the live stepCount when today is
                    // selected, and zeros for any earlier day.
                    updateStepView("");
                }
                dismissProgressDialog();
            }
        },1543, ApiService.class).getRecentRecord(card.cardNo,card.cardType,card.dataId,startDate);
    }

    /**
     * Starts StepService with the card under "key1". On Android, starting a service that is
     * already running delivers the intent to it again rather than creating a second instance.
     */
    private void startStepService(boolean start){
        Intent intent = new Intent(this, StepService.class);
        intent.putExtra("key1",card);
        startService(intent);
    }

    /**
     * Draws a day from a step string. A parsable number is shown with its distance and calories.
     * An empty string falls back to the live stepCount on today and to zeros otherwise, and a
     * non-numeric string is swallowed by the catch, leaving the fields as they were. Posting to
     * the decor view queues the work on the UI thread.
     */
    private void updateStepView(final String value){
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                // The target is re-read on every draw, and the ring maximum is set before the
                // progress.
                setStepTarget(StandardValueUtils.getStandardStepTarget(context));
                if(!ListUtils.isEmpty(value)){
                    try{
                        int count = Integer.parseInt(value);
                        setStepCount(count, true);
                        DecimalFormat df = new DecimalFormat("#.00");
                        float km = count * 0.6f/1000f;//按步长0.6米换算公里
                        // Worked example: 800 steps give 0.48 km, which "#.00" formats as ".48";
                        // values under 1 get a leading "0", giving "0.48". 5000 steps give "3.00".
                        setKmCount((km < 1f ? "0" : "")+df.format(km));
                        // For 800 steps: 0.48 × 60 × 0.8214 ≈ 23.656, shown as "23.66". Values
                        // under 1 get the same leading zero.
                        float calory = km * 60 * 0.8214f;
                        setCaloryCount((calory < 1f ? "0" : "") + df.format(calory));
                    }catch(NumberFormatException e){}
                }else if(dayOffset == 0){
                    // Today with no stored value uses the count last received from the step
                    // service.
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
    }

    /**
     * Listens for two broadcasts whose action names end in the package name: step updates and an
     * initialisation result. The receiver is kept in stepReceiver so onDestroy can unregister it.
     */
    private void registerStepReceiver(){
        final String updateAction = "action_bushu_update"+getPackageName();
        final String initAction = "action_bushu_init_code" +getPackageName();
        IntentFilter ift = new IntentFilter(updateAction);
        ift.addAction(initAction);
        context.registerReceiver(stepReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(updateAction.equals(intent.getAction())){
                    final String extra_data = intent.getStringExtra("bushu_extra_data");
                    // The count is stored on every update, even when another day is displayed, so
                    // going back to today shows the latest value. A missing or non-numeric extra
                    // makes parseInt throw.
                    stepCount = Integer.parseInt(extra_data);
                    if(dayOffset == 0){//正好在当天，需要更新界面
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                setStepTarget(StandardValueUtils.getStandardStepTarget(RunDayActivity.this));
                                // Passes false for anim, unlike the other draw paths, which pass
                                // true.
                                setStepCount(stepCount, false);
                                // Today's count is cached in the same yyyy-MM-dd form
                                // getDateString produces, so later reads for today find it.
                                SPUtils.setDayDate(RunDayActivity.this, DateUtils.formatDate(new Date(), "yyyy-MM-dd"), ""+stepCount);
                                DecimalFormat df = new DecimalFormat("#.00");
                                float km = stepCount*0.6f/1000f;
                                setKmCount((km < 1f ? "0" : "")+df.format(km));
                                float calory = km * 60 * 0.8214f;
                                setCaloryCount((calory < 1f ? "0" : "") +  df.format(calory));
                            }
                        });
                    }
                }else if(initAction.equals(intent.getAction())){
                    // -1 is also the default when the extra is absent, so a missing code shows the
                    // unsupported-device toast as well.
                    int initCode = intent.getIntExtra("bushu_extra_CODE", -1);
                    if(initCode == -1){
                        showToast("当前设备不支持计步");
                    }
                }
            }
        }, ift);
    }

    /**
     * Clears the ring and shows the selected date as month and day, then picks a source. Today
     * uses stepCount directly. An earlier day uses the cache, and falls back to a one-day server
     * request when the cached value is empty or "0"; on that path updateStepView runs from the
     * request callback instead.
     */
    private void refreshDayData(){
        ringLight.clearArc();
        dayStepText = "";
        setDateText(""+(month+1)+"月"+dayOfMonth+"日");
        if(dayOffset == 0){
            dayStepText = ""+stepCount;
        }else{
            // previousDay and nextDay already refreshed the date fields used just above; this call
            // returns the cache key for the same day.
            dayStepText = SPUtils.getDayDate(this, getDateString());
            if(StringUtil.isEmpty(dayStepText) || "0".equals(dayStepText)){
                Calendar c = Calendar.getInstance();
                // Midnight of the selected day. Only its date part is sent, as both start and end.
                c.set(year, month, dayOfMonth, 0, 0, 0);
                String startTime = DateUtils.formatDate(c.getTime(), "yyyy-MM-dd");
                loadStepRange(startTime, startTime);
                return;
            }
        }
        updateStepView(dayStepText);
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
        // The extra link is visible only when AijkApi2.isNeedLinkStep() is true. Its click goes to
        // the external listener in onClick.
        bindClickAndTouch(R.id.run_step_extra, this).setVisibility(AijkApi2.isNeedLinkStep() ? View.VISIBLE : View.GONE);
        TextView tv = (TextView)findViewCached(R.id.run_step_extra);
        Drawable drawable = context.getResources().getDrawable(R.drawable.jkjc_back_white);
        // mutate() gives this drawable its own state, so tinting it white does not change other
        // users of the same resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable,
                ContextCompat.getColor(context, R.color.jkjc_white));
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        // calendar starts at the current moment, matching dayOffset 0.
        calendar = Calendar.getInstance();
        getDateString();//init year/month/day
    }

    /**
     * Refreshes year, month and dayOfMonth from calendar and returns them as yyyy-MM-dd. month is
     * zero-based, so month < 9 marks a one-digit month: month 8 becomes "09" and month 9 becomes
     * "10".
     */
    private String getDateString(){
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return year+"-"+(month < 9 ? "0":"")+(month+1)+"-"+(dayOfMonth < 10 ? "0":"")+dayOfMonth;
    }

    private String previousDay(){
        dayOffset--;
        // Calendar.add rolls over month and year boundaries, so stepping back from the first of a
        // month lands on the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getDateString();
    }
    private String nextDay(){
        dayOffset++;
        calendar.add(Calendar.DAY_OF_MONTH,1);
        return getDateString();
    }

    private void checkStepService(){
        // Asks CommonUtils whether StepService is running and passes the negated result on.
        boolean isConnect = CommonUtils.isServiceWork(this, StepService.class.getName());
        startStepService(!isConnect);
    }

    /**
     * A zero count only sets the text to "0" and leaves the ring as refreshDayData cleared it.
     * Otherwise the ring runs to count and the text follows: at fraction 0.5 of 3000 it reads
     * 1500, and Math.min keeps it from passing count. When the animation ends the exact count is
     * written and the text view is disabled.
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

    /**
     * Hides the run_loading view. Every draw path calls it before showing data.
     */
    public void showLoading(){
        hideViewById(R.id.run_loading);
    }

    @Override
    public void onClick(View view) {
        // The arrows change the selected day and fall through to refreshDayData. A click on
        // run_day_target also refreshes without moving the day. Any other id returns, after
        // calling the external extra listener when the id is run_step_extra and a listener is
        // registered.
        int id = view.getId();
        if(id == R.id.run_back){
            finish();
        }else if(id == R.id.run_week){
            Bundle data = new Bundle();
            // The week screen gets the live count as a string under "key1" and extraFlag under
            // "key2".
            data.putString("key1", ""+stepCount);
            data.putBoolean("key2", extraFlag);
            JKJCIntentHelper.openClass(this, RunWeekAct.class, data);
        }else{
            if(id == R.id.run_day_left){
                previousDay();
            }else if(id == R.id.run_day_right){
                // Refused at today, so dayOffset never becomes positive and no future day is
                // shown.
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
            refreshDayData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // card is read before the service starts and before any request. initViews creates
        // calendar and fills year, month and dayOfMonth before refreshDayData reads them. The
        // receiver is registered last, so today first shows a stepCount of 0 until a broadcast
        // arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_act_run_day);
        card = AppCache.getInstance().getUpdateBean();
        extraFlag = getIntent().getBooleanExtra("key5", true);
        initViews();
        checkStepService();
        refreshDayData();
        registerStepReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in registerStepReceiver.
        unregisterReceiver(stepReceiver);
    }

}
