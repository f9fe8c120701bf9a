/*
 * Runs a background step counter as a started service: onCreate registers screen, date and
 * shutdown broadcasts and picks a step sensor, falling back to the accelerometer. Step is the
 * callback handed to both counters; it calls save, which stores the shared StepMode.CURRENT_SETP
 * per day in SPUtils under CURRENTDATE and broadcasts it under a package-specific action. Each
 * save also schedules an upload of the day's steps, distance and calories for the current card
 * (updateBean) through ApiService, whose replies come back in dataLoadDone. Uploads wait until
 * item types and the server's record for the day have been fetched. preStep starts both requests,
 * and the recent-record reply reconciles the local and remote counts.
 */
package com.base.step.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.base.step.base.StepMode;
import com.base.step.callback.StepCallBack;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.api.BaseApiLoader;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.RecentItemBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.SPUtils;
import com.selverio.healthy.utils.StandardValueUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 后台运行计步的服务
 * 手机的传感器记步 & 加速器记步
 * 保存步数后延时20秒上传一次数据
 */

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class StepService extends Service implements StepCallBack, DataLoader.LoaderListener {

    private final String TAG = "StepService";
    /**
     * Boolean extra key for the start intent; when true, onStartCommand turns counting off and
     * stops the service.
     */
    public static final String BUSHU_STOP_ORDER="bushu_stop_order";

    //关闭广播延时 默认 0.5s
    private static final long SCREEN_OFF_RECEIVER_DELAY = 500L;
    /**
     * Delay in milliseconds (20 s) between each save and the upload it schedules.
     */
    public static final int BUSHU_UPLOAD_INTERVAL = 20 * 1000;

    /**
     * Action of the step-count broadcast, suffixed with the package name; the count travels as a
     * string in "bushu_extra_data".
     */
    private String intentFilter;
    /**
     * Action of the start-up broadcast; "bushu_extra_CODE" carries 0 when a counter was found and
     * -1 otherwise.
     */
    private String intentFilter_init;
    private BroadcastReceiver mBatInfoReceiver;
    private Context mContext;
    private UpdateBean updateBean;
    /**
     * yyyy-MM-dd key under which the day's count is stored; it stays empty until preStep runs, so
     * the first Step before that is treated as a day change.
     */
    private String CURRENTDATE = "";
    /**
     * Refreshed from StandardValueUtils on every Step; onDestroy reads it to decide whether to
     * relaunch.
     */
    private boolean enabled;
    private ApiService httpClient;
    /**
     * Gates commitTodayStep until the item-type list has loaded; preStep resets it.
     */
    private boolean hasSyncedItemType;
    /**
     * Gates commitTodayStep until the server's record for CURRENTDATE has been merged; preStep
     * resets it.
     */
    private boolean hasSynced;
    /**
     * Result of startStep; it is re-evaluated on every screen-off.
     */
    private boolean isAvailable;
    /**
     * Bound to the thread that creates the service; every delayed step in this class runs through
     * it.
     */
    private Handler mHandler = new Handler();


    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Action names must be built before the receiver and counters start, because callbacks from
     * either may broadcast with them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        mContext = this;
        intentFilter = "action_bushu_update" + getPackageName();
        intentFilter_init="action_bushu_init_code"+getPackageName();
        httpClient = new ApiService(this, this);
        initBroadcastReceiver();
        startStep();// 开始 计步
    }

    /**
     * Handles stop requests and card changes; a request is kept (START_STICKY) only when a counter
     * is available, otherwise the service stops itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isEnd=false;
        if(intent!=null){
            isEnd=intent.getBooleanExtra(BUSHU_STOP_ORDER,false);
        }
        if(isEnd){
            StandardValueUtils.setBUSHUEnabled(mContext, false);
        }else{
            StandardValueUtils.setBUSHUEnabled(mContext, true);
            // Sent on every enabling start, so listeners learn whether counting can run even when
            // the service is about to stop.
            sendBroadcast(new Intent(intentFilter_init).putExtra("bushu_extra_CODE",isAvailable?0:-1));
            if(isAvailable){
                boolean isCardChanged = false;
                if(intent!=null){
                    UpdateBean mUpdateBean = (UpdateBean) intent.getSerializableExtra("key1");
                    if(mUpdateBean!=null){
                        // A fresh instance has no card yet, so the cached card is used for the
                        // comparison.
                        if(updateBean==null)
                            updateBean = AppCache.getInstance().getUpdateBean();

                        // On a card change, the old card's day is uploaded first if it is still
                        // pending; after 3 s the count is zeroed and the new card is adopted and
                        // cached, then synced. That gives the upload request time to leave before
                        // the data is cleared.
                        if(updateBean!=null && !mUpdateBean.equals(updateBean)){
                            isCardChanged=true;
                            if(!hasUpload){
                                commitTodayStep();
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clearStepData();
                                    updateBean = mUpdateBean;
                                    AppCache.getInstance().setUpdateBean(mUpdateBean);
                                    preStep();
                                }
                            },3000);
                        }

                        // The first card, or the same card again, is taken directly without
                        // clearing the count.
                        if(!isCardChanged){
                            updateBean = mUpdateBean;
                        }
                    }else{
                        // A start without a card zeroes the stored count for the current day.
                        clearStepData();
                    }
                }
                // On a card change, preStep is skipped here because the delayed task above runs
                // it.
                if(!isCardChanged){
                    preStep();
                }

                return START_STICKY;
            }
        }
        // Reached when counting is switched off or no counter is available.
        stopSelfX();
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean hasUpload;
    /**
     * Lock held by getLock; it is separate from wl, which the screen-off handler manages.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Each call drops any existing lock and acquires a new partial wake lock with a timeout: 5 s
     * from 23:00 to 06:59, otherwise 300 000 ms (5 minutes).
     */
    private synchronized PowerManager.WakeLock getLock(Context paramContext) {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld())
                mWakeLock.release();
            mWakeLock = null;
        }
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) paramContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    StepService.class.getName());
            mWakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= 23 || hour <= 6) {
                mWakeLock.acquire(5000);
            } else {
                mWakeLock.acquire(300000);
            }
        }

        return (mWakeLock);
    }

    /**
     * 初始化广播
     */
    private void initBroadcastReceiver() {
        Log.v(TAG, "initBroadcastReceiver");
        final IntentFilter filter = new IntentFilter();
        // 屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // 日期修改
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // 关机广播
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // 屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // 屏幕解锁广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // 当长按电源键弹出“关机”对话或者锁屏时系统会发出这个广播
        // example：有时候会用到系统对话框，权限可能很高，会覆盖在锁屏界面或者“关机”对话框之上，
        // 所以监听这个广播，当收到时就隐藏自己的对话，如点击pad右下角部分弹出的对话框
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mBatInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-on cancels a wake lock still waiting to be acquired and releases the one
                // held; the release sits in a try block because it can throw when the lock is not
                // held.
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // 开屏
                    mHandler.removeCallbacks(wlRunnable);
                    try {
                        if (wl != null) {
                            wl.release();
                        }
                    } catch (Exception e) {
                    }
                    Log.v(TAG, "screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // 灭屏
                    Log.v(TAG, "screen off");
                    // Counting is restarted 0.5 s after screen-off, and a partial wake lock
                    // without a timeout is taken 15 s later so the CPU keeps running while the
                    // screen is dark.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // 重新开始计步
                            startStep();
                        }
                    };
                    mHandler.postDelayed(runnable, SCREEN_OFF_RECEIVER_DELAY);
                    Runnable runnable1 = new Runnable() {

                        @Override
                        public void run() {
                            final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            if (wl != null && wl.isHeld()) {
                                wl.release();
                            }
                            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
                            wl.acquire();
                        }
                    };
                    // Kept so that screen-on and onDestroy can cancel the pending acquire.
                    wlRunnable = runnable1;
                    mHandler.postDelayed(runnable1, 15 * 1000);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // 解锁
                    Log.v(TAG, "screen unlock");
                    save();
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    //接收 间隙长按Home键出现窗口
                    Log.v(TAG, " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
                    save();
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    // 接收手机关机广播，关机事件运行结束后才会关机
                    Log.v(TAG, " receive ACTION_SHUTDOWN");
                    save();
                } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    // 屏幕日期改变
                    Log.v(TAG, " receive ACTION_DATE_CHANGED");
                    // Zeroes the stored entry and the counter; Step is then called with 0, so it
                    // only refreshes enabled and returns.
                    clearStepData();
                    Log.v(TAG, "归零数据：" + StepMode.CURRENT_SETP);
                    Step(StepMode.CURRENT_SETP);
                }
            }

        };
        registerReceiver(mBatInfoReceiver, filter);
    }

    /**
     * Wake lock taken 15 s after screen-off; it is released on screen-on and in onDestroy.
     */
    PowerManager.WakeLock wl;
    Runnable wlRunnable;
    /**
     * 开始计步：优先使用计步传感器，不可用时改用加速度传感器
     */
    private void startStep() {
        // The accelerometer counter is tried only when the step-sensor counter reports it cannot
        // run; both receive this service as their callback.
        isAvailable = new StepInPedometer(this, this).getStep();
        if (isAvailable) {
            Log.v(TAG, "stepSenor can execute!");
        }
        if (!isAvailable) {
            isAvailable = new StepInAcceleration(this, this).getStep();
            if (isAvailable) {
                Log.v(TAG, "acceleration can execute!");
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver must be unregistered and the pending wake-lock task cancelled before the
        // service goes away, or they would outlive it.
        stopForeground(true);
        unregisterReceiver(mBatInfoReceiver);
        mHandler.removeCallbacks(wlRunnable);
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        // The service relaunches itself with the current card when a sensor was found, enabled
        // is false and counting has not been turned off. enabled is only set in Step, so it stays
        // false until the first step arrives.
        if(isAvailable && !enabled && StandardValueUtils.isBUSHUEnabled(mContext)){
            Intent intent = new Intent(this, StepService.class);
            if (updateBean != null) {
                // The relaunch carries the current card under "key1", the same key onStartCommand
                // reads.
                intent.putExtra("key1", updateBean);
            }
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Stops after 500 ms through a Handler on the calling thread, so the broadcast sent just
     * before can go out first.
     */
    private void stopSelfX() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 500);

    }

    /**
     * A disabled counter is forced to 0 and a zero count is ignored. When the date differs from
     * CURRENTDATE, the pending day is uploaded and, 5 s later, its stored entry and the counter
     * are zeroed before CURRENTDATE moves to today. The step that detects the change is not saved.
     */
    @Override
    public void Step(int setp) {
        enabled = StandardValueUtils.isBUSHUEnabled(mContext);
        if (!enabled) {
            StepMode.CURRENT_SETP = 0;
            return;
        }
        if (setp == 0)
            return;
        Log.v(TAG, "Step:" + setp);
        final String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        if (!time.equals(CURRENTDATE)) {
            if(!hasUpload){
                commitTodayStep();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearStepData();
                    CURRENTDATE = time;
                }
            }, 5000);
            return;
        }
        save();
    }

    /**
     * Writes the counter under CURRENTDATE and marks the day as not uploaded. After 1 s it
     * broadcasts the stored value, and after 20 s it uploads unless a successful upload reply has
     * come in meanwhile. Each call posts its own pair of tasks.
     */
    private void save() {
        int totalCount = StepMode.CURRENT_SETP;
        SPUtils.setDayDate(this, CURRENTDATE, totalCount + "");
        hasUpload = false;
        //发送广播
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String currntStep = SPUtils.getDayDate(mContext, CURRENTDATE);
                int currSetp = 0;
                // The stored value is parsed only when it is neither the text "null" nor empty;
                // otherwise 0 is broadcast.
                if (!("null".equals(currntStep)) && !ListUtils.isEmpty(currntStep)) {
                    currSetp = Integer.parseInt(currntStep);
                }
                Intent intent = new Intent(intentFilter).putExtra("bushu_extra_data", currSetp + "");
                sendBroadcast(intent);
            }
        }, 1000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!hasUpload){
                    commitTodayStep();
                }
            }
        }, BUSHU_UPLOAD_INTERVAL);

    }

    /**
     * Asks the server for the card's record on CURRENTDATE; the reply arrives in dataLoadDone
     * under CODE_RECENT. Without a card nothing is requested.
     */
    private void syncRemoteSteps() {
        if (updateBean == null)
            return;
        httpClient.getRecentRecord(updateBean.cardNo, updateBean.cardType, updateBean.dataId, CURRENTDATE);
    }

    private void clearStepData() {
        SPUtils.setDayDate(mContext, CURRENTDATE, "0");
        StepMode.CURRENT_SETP = 0;
    }

    /**
     * Each missing precondition triggers its request and returns without uploading. Nothing is
     * sent when the stored count is "0" or empty.
     */
    private void commitTodayStep() {
        if (!hasSyncedItemType) {
            httpClient.requestItemTypeList();
            return;
        }
        if (!hasSynced) {
            syncRemoteSteps();
            return;
        }
        if (updateBean == null)
            return;

        Devices device = new Devices();
        device.deviceSn = Build.MODEL;
        Date measureDay = new Date();
        // A step after midnight reaches here while CURRENTDATE still holds yesterday, so the
        // upload is dated yesterday.
        Date storedDay = DateUtils.parseDate(CURRENTDATE, "yyyy-MM-dd");
        // Steps still stored under an earlier day (the first step after midnight) keep that day.
        if (storedDay != null && !CURRENTDATE.equals(DateUtils.formatDate(measureDay, "yyyy-MM-dd"))) {
            measureDay = storedDay;
        }
        String currentDate = DateUtils.formatDate(measureDay);
        device.measureDate = currentDate;
        String currntStep = SPUtils.getDayDate(this, CURRENTDATE);

        Items items = new Items();
        // Each item is added only if its type was found in the cached item-type list by title; if
        // the count fails to parse, the item is still added, just without a value.
        ItemTypeBean itemTypeBean = AppCache.getInstance().getItemTypeByTitle(StepService.this, "步数");
        if (!"0".equals(currntStep) && !StringUtil.isEmpty(currntStep)) {
            if (itemTypeBean != null) {
                items.itemSn = itemTypeBean.sn;
                items.itemTitle = "步数";
                try {
                    items.measureValue = Integer.parseInt(currntStep)+"";
                    // Upper and lower are both set to the user's step target.
                    items.upper = StandardValueUtils.getStandardStepTarget(StepService.this);// 上限
                    items.lower = StandardValueUtils.getStandardStepTarget(StepService.this);// 下限
                    items.measureTip = "normal";
                } catch (NumberFormatException e) {
                }
                device.setItem(items);
            }

            Items items1 = new Items();
            ItemTypeBean itemTypeBean1 = AppCache.getInstance().getItemTypeByTitle(StepService.this, "距离");
            if (itemTypeBean1 != null) {
                items1.itemSn = itemTypeBean1.sn;
                items1.itemTitle = "距离";
                try {
                    // Assumes 0.6 m per step and truncates rather than rounds: 12345 steps gives
                    // 7407 m, then 7.407 km, then 740.7, cut to 740, then "7.4".
                    float step_len = Integer.parseInt(currntStep) * 0.6f;
                    // 千米，保留两位小数
                    items1.measureValue = ((int) (step_len / 1000f * 100) / 100f) + "";
                } catch (NumberFormatException e) {
                }
                device.setItem(items1);
            }

            Items items2 = new Items();
            ItemTypeBean itemTypeBean2 = AppCache.getInstance().getItemTypeByTitle(StepService.this, "消耗大卡");
            if (itemTypeBean2 != null) {
                items2.itemSn = itemTypeBean2.sn;
                items2.itemTitle = "消耗大卡";
                try {
                    // For 10000 steps: 10000 × 60 × 0.8214 × 0.6 / 1000 = 295.704, then ×100 =
                    // 29570.4, cut to 29570, giving "295.7".
                    double cal = Integer.parseInt(currntStep) * 60 * 0.8214 * 0.60f / 1000.0;
                    // 保留两位小数
                    items2.measureValue = ((int) (cal * 100) / 100f) + "";
                } catch (NumberFormatException e) {
                }
                device.setItem(items2);
            }

            // The card is reused as the request body, so its previous devices are cleared before
            // this day's device is attached.
            updateBean.clearDevice();
            updateBean.measureDate = currentDate;
            updateBean.setDevice(device);

            httpClient.load(updateBean);
        }

    }

    /**
     * Loads the stored count for CURRENTDATE into the counter; empty or non-numeric text,
     * including "null", leaves it at 0.
     */
    private void initTodayData() {
        String currntStep = SPUtils.getDayDate(this, CURRENTDATE);
        if (!ListUtils.isEmpty(currntStep)) {
            try {
                StepMode.CURRENT_SETP = Integer.parseInt(SPUtils.getDayDate(this, CURRENTDATE));
                return;
            } catch (NumberFormatException e) {
            }
        }
        StepMode.CURRENT_SETP = 0;
    }

    /**
     * Resets both sync gates and starts the item-type and recent-record requests. The replies may
     * arrive in any order, and an upload runs only once both have succeeded.
     */
    private void preStep() {
        if (updateBean == null)
            updateBean = AppCache.getInstance().getUpdateBean();
        CURRENTDATE = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        hasSyncedItemType = false;
        hasSynced = false;
        httpClient.requestItemTypeList();
        syncRemoteSteps();
    }


    @Override
    public boolean dataStartLoad(DataLoader caller, RequestInfo requestInfo) {
        return false;
    }

    @Override
    public void dataLoadDone(DataLoader caller, RequestInfo requestInfo, String code, ResponseData data) {
        // A successful item-type reply caches the list for the title lookups in commitTodayStep.
        if (BaseApiLoader.CODE_ITEM_TYPES == requestInfo.getRequestCode()) {
            if (code.equals("1")) {
                try {
                    List<ItemTypeBean> itemTypeBeans = (ArrayList<ItemTypeBean>) data.getData();
                    AppCache.getInstance().setItemTypeList(itemTypeBeans);
                    hasSyncedItemType = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (BaseApiLoader.CODE_RECENT == requestInfo.getRequestCode()) {
            ArrayList<RecentItemBean> beans = (ArrayList<RecentItemBean>) data.getData();
            if (code.equals("1")) {
                hasSynced = true;
                int remote_step = 0;
                if (!ListUtils.isEmpty(beans)) {
                    //获取远程服务器返回的数据
                    for (RecentItemBean bean : beans) {
                        // When several beans match, the last one wins, and only its first item's
                        // value is used.
                        if (TextUtils.equals(bean.classifySn, CodeMapper.codeForIndex(6))) {
                            if (!ListUtils.isEmpty(bean.items)) {
                                try {
                                    remote_step = Integer.parseInt(bean.items.get(0).measureValue);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                System.out.println("remote_step" + remote_step);

                int locaStep = 0;
                String currntStep = SPUtils.getDayDate(mContext, CURRENTDATE);
                if (!("null".equals(currntStep)) && !ListUtils.isEmpty(currntStep)) {
                    locaStep = Integer.parseInt(currntStep);
                }
                // The larger count wins. With local 500 and remote 800, the counter and store
                // become 800. With local 900 and remote 800, 900 is kept and uploaded at once.
                if (locaStep < remote_step) {
                    StepMode.CURRENT_SETP = remote_step;
                    SPUtils.setDayDate(mContext, CURRENTDATE, remote_step + "");
                } else if (locaStep > remote_step){
                    StepMode.CURRENT_SETP = locaStep;
                    hasUpload=false;
                    commitTodayStep();
                }else{
                    StepMode.CURRENT_SETP = locaStep;
                }
            } else {
                // If the server fetch fails, the locally stored count for the day is used instead.
                initTodayData();
            }
            //发送广播
            Intent intent = new Intent(intentFilter).putExtra("bushu_extra_data", StepMode.CURRENT_SETP + "");
            sendBroadcast(intent);
        } else if (BaseApiLoader.CODE_UPLOAD == requestInfo.getRequestCode()) {
            if (code.equals("1")) {
                // Only a successful reply marks the day uploaded, which stops the delayed uploads
                // posted by save.
                hasUpload = true;
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void requestNeedLogin(DataLoader caller, RequestInfo requestInfo, String code) {

    }
}
