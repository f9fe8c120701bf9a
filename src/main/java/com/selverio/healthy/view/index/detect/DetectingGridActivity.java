/*
 * Shows a grid of health-measurement tiles, opens the matching screen for each tap, and also
 * uploads today's step count. onCreate first reads the launching intent through loadExtras,
 * because the tile list from buildHealthItems and the upload decision both read the enabledItems
 * flags it sets. fetchRecords then asks the server for the item-type list and caches it in
 * AppCache. Only after that succeeds does uploadSteps run, since it looks up each item's sn in
 * that cache, and submitUpdate sends the result. The title-bar text button leads to
 * RecentRecordActivity through onClick.
 */
package com.selverio.healthy.view.index.detect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.view.OnViewClickListener;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.DetectingHealth;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.adapter.DetectingHealthAdapter;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.index.detect.chart.ChartBodyFatAct;
import com.selverio.healthy.view.index.detect.monitor.MonitorNoiseAct;
import com.selverio.healthy.view.run.RunDayActivity;
import com.selverio.healthy.view.run.RunDayDoctorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 检测
 */
public class DetectingGridActivity extends BaseActivity2 implements View.OnClickListener{
	/**
	 * Read from the "key1" extra and handed to AppCache; when null, the step upload is skipped and
	 * tapped screens get null under "key2" and "key3".
	 */
	public UpdateBean updateBean;
	/**
	 * Per-tile visibility flags from the "key4" boolean-array extra. Indices 0 to 6 are required
	 * together and 7 to 9 are optional; null or fewer than 7 entries means the default seven
	 * tiles.
	 */
	boolean[] enabledItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_activity_detecting_haelth);
		loadExtras();
		initTitleBar();
		//加载检测记录类型
		fetchRecords();

		int widh = getScreenWidth(context);
		// The adapter gets a fifth of the screen width along with the tiles built from
		// enabledItems.
		DetectingHealthAdapter adapter = new DetectingHealthAdapter(DetectingGridActivity.this, buildHealthItems(), widh / 5);
		
		adapter.setOnItemClickListener(new OnViewClickListener() {
			@Override
			public void onItemClick(View view, Object t, int position) {
				// Starts from the launching intent's extras so they are forwarded; putting an int
				// under "key4" below replaces the boolean array stored there under the same key.
				Bundle bundle = getIntent().getExtras();
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.putString("key2", updateBean == null ? null : updateBean.mobile);
				bundle.putSerializable("key3", updateBean);
				bundle.putBoolean("key5", false);

				DetectingHealth detectingHealth = (DetectingHealth) t;
				// Dispatch is by tile label, so these strings must match the ones in
				// buildHealthItems exactly; the int put under "key4" selects the measurement on
				// BloodPressureActivity, e.g. 0 for "血压" and 8 for "心率".
				if (detectingHealth.getShuju().equals("血压")) {
					bundle.putInt("key4", 0);
					JKJCIntentHelper.openClass(context, BloodPressureActivity.class, bundle);
				}
				else if (detectingHealth.getShuju().equals("血氧")) {
					bundle.putInt("key4", 1);
					JKJCIntentHelper.openClass(context, BloodPressureActivity.class, bundle);
				}
				else if (detectingHealth.getShuju().equals("体温")) {
					bundle.putInt("key4", 2);
					JKJCIntentHelper.openClass(context, BloodPressureActivity.class, bundle);
				}
				else if (detectingHealth.getShuju().equals("心电图")) {
					bundle.putInt("key4", 3);
					JKJCIntentHelper.openClass(context, XDTListActivity.class);
				}
				else if (detectingHealth.getShuju().equals("体重")) {
					bundle.putInt("key4", 4);
					JKJCIntentHelper.openClass(context, BloodPressureActivity.class, bundle);
				}
				else if (detectingHealth.getShuju().equals("血糖")) {
					bundle.putInt("key4", 5);
					JKJCIntentHelper.openClass(context, BloodPressureActivity.class, bundle);
				}
				else if (detectingHealth.getShuju().equals("步数")) {
					// The step screens get a fresh empty bundle instead of the forwarded extras.
					bundle = new Bundle();

					// A boolean resource decides which of the two step screens opens.
					if(getResources().getBoolean(R.bool.jkjc_step)){
						JKJCIntentHelper.openClass(context, RunDayActivity.class, bundle);
					}else{
						JKJCIntentHelper.openClass(context, RunDayDoctorActivity.class, bundle);
					}
				}
				else if (detectingHealth.getShuju().equals("体脂")) {
					bundle.putInt("key4", 7);
					JKJCIntentHelper.openClass(context, ChartBodyFatAct.class, bundle);
				}
				else if  (detectingHealth.getShuju().equals("心率")) {
					bundle.putInt("key4", 8);
					JKJCIntentHelper.openClass(context, BloodPressureActivity.class, bundle);
				}
				else if (detectingHealth.getShuju().equals("噪音检测")){
					JKJCIntentHelper.openClass(context, MonitorNoiseAct.class);
				}
			}
		});

		GridView gridView = (GridView) findViewById(R.id.activity_detectinghealth_gridView);
		gridView.setAdapter(adapter);
	}

	private void loadExtras() {
		Intent intent = getIntent();
		updateBean = (UpdateBean) intent.getSerializableExtra("key1");
		enabledItems = intent.getBooleanArrayExtra("key4");
		// Handed to AppCache even when null.
		AppCache.getInstance().setUpdateBean(updateBean);
	}

	private void fetchRecords() {
		ApiService loader = createDataLoader(new ResultCallback() {
			@Override
			public void onResult(DataLoader loader, RequestInfo info, String code, ResponseData obj, String message) {

				// "1" is the only success code; the cached list is what uploadSteps searches by
				// title, so the upload starts here rather than in onCreate.
				if (code.equals("1")) { // 加载成功
					try {
						@SuppressWarnings("unchecked")
						ArrayList<ItemTypeBean> data = (ArrayList<ItemTypeBean>) obj.getData();
						AppCache.getInstance().setItemTypeList(data);

						// Same condition under which buildHealthItems shows the "步数" tile: no
						// flags, too few flags, or flag 6 set.
						if(enabledItems == null || enabledItems.length < 7 || enabledItems[6]){
							uploadSteps();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// For codes other than "-400" and "-100", an empty message is replaced by a
					// generic network message; the toast is shown in every failure case.
					if (!code.equals("-400") && !code.equals("-100") && TextUtils.isEmpty(message)) {
						message = "网络异常...";
					}
					asBaseActivity().showToast(message);
				}
			}
		}, 1544, ApiService.class);
		loader.requestItemTypeList();
	}
	
	private void uploadSteps() {
		// Nothing is uploaded without a bean to attach the device to, or when today's count is "0"
		// or empty (checked below).
		if(updateBean==null) return;
		//获取并设置步数、距离、消耗的数据
		//步数
		Devices devices = new Devices();
		// All three items go into one Devices stamped with the current local time, and the same
		// string is written to updateBean.measureDate so both carry the same moment.
		devices.deviceSn="00";
		String measureDate = devices.measureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(System.currentTimeMillis());

		String currentStep = StandardValueUtils.getTodayStep(this);
		Items item = new Items();
		ItemTypeBean itemType = AppCache.getInstance().getItemTypeByTitle(DetectingGridActivity.this, "步数");
		if ("0".equals(currentStep) || StringUtil.isEmpty(currentStep))
			return;
		// Each item is added only if its title is found in the cached type list; if currentStep
		// does not parse as an int, the item is still added with only its sn and title.
		if (itemType != null) {
			item.itemSn = itemType.sn;
			item.itemTitle = "步数";
			try {
				int steps = Integer.parseInt(currentStep);
				item.measureValue = steps + "";
				// Upper and lower are both set to the step target.
				item.upper =  StandardValueUtils.getStandardStepTarget(this);
				item.lower = StandardValueUtils.getStandardStepTarget(this);
				item.measureTip = "normal";
			} catch (NumberFormatException e) {

			}
			devices.setItem(item);
		}
		item = new Items();
		itemType = AppCache.getInstance().getItemTypeByTitle(DetectingGridActivity.this, "距离");
		if (itemType != null) {
			item.itemSn = itemType.sn;
			item.itemTitle = "距离";
			try {
				float stride = 0.6f;
				int ct = Integer.parseInt(currentStep);
				// Uses a 0.6 m stride and truncates to two decimals: 1234 steps gives 740.4 m,
				// 0.7404 km, 74 after the int cast, so "0.74".
				float km = (ct * stride) / 1000;
				km =  ((int)(km*100))/100f;
				item.measureValue = km + "";
			} catch (NumberFormatException e) {

			}
			devices.setItem(item);
		}

		item = new Items();
		itemType = AppCache.getInstance().getItemTypeByTitle(DetectingGridActivity.this, "消耗大卡");
		if (itemType != null) {
			item.itemSn = itemType.sn;
			item.itemTitle = "消耗大卡";
			try {
				int ct = Integer.parseInt(currentStep);
				int weightKg = 60;

				// Uses a fixed 60 kg weight, scales by 100, truncates and divides back to keep two
				// decimals: 1000 steps gives 60000 × 0.8214 × 0.6 / 1000 = 29.5704, then 2957.04
				// is cut to 2957, so 29.57 kcal.
				double mCal = (ct * weightKg) * 0.8214 * 0.6f / 1000 * 100;
				float kcal =  ((int)(mCal))/100f;
				item.measureValue = kcal + "";
			} catch (NumberFormatException e) {

			}
			devices.setItem(item);
		}
		// Devices already on the bean are cleared so the upload carries only this step device.
		updateBean.clearDevice();
		updateBean.measureDate=measureDate;
		updateBean.setDevice(devices);
		submitUpdate(updateBean);
	}
	private void submitUpdate(UpdateBean updateBean) {
		ApiService laoder = createDataLoader(new ResultCallback() {

			@Override
			public void onResult(DataLoader loader, RequestInfo info, String code, ResponseData obj, String message) {
				if (!code.equals("1") && !code.equals("-400") && !code.equals("-100")) {
					TextUtils.isEmpty(message);
				}
			}
		}, 1542, ApiService.class);
		// Sends the whole bean, including the device set in uploadSteps.
		laoder.load(updateBean);
	}



	protected void initTitleBar() {
		createBackButton();
		setTitle("健康监测");
		// This id is the one onClick checks to open RecentRecordActivity.
		createRightTextButton(R.id.jkjc_title_btn_reight1, 0, "近期记录");

		bindClickAndTouch(R.id.jkjc_title_btn_reight1, this);

	}

	public List<DetectingHealth> buildHealthItems() {
		final DetectingHealth xueya = new DetectingHealth(
				R.drawable.jkjc_monitor_xueya, "血压");
		final DetectingHealth xueyang = new DetectingHealth(
				R.drawable.jkjc_monitor_xueyang, "血氧");
		final DetectingHealth tiwen = new DetectingHealth(
				R.drawable.jkjc_monitor_tiwen, "体温");
		final DetectingHealth xindian = new DetectingHealth(
				R.drawable.jkjc_monitor_xindian, "心电图");
		final DetectingHealth tizhong = new DetectingHealth(
				R.drawable.jkjc_monitor_tizhong, "体重");
		final DetectingHealth xuetang = new DetectingHealth(
				R.drawable.jkjc_monitor_xuetang, "血糖");
		final DetectingHealth buDetectingHealth = new DetectingHealth(
				R.drawable.jkjc_ic_health_step, "步数");
		final DetectingHealth tizhiDetectingHealth = new DetectingHealth(
				R.drawable.jkjc_ic_health_bodyfat, "体脂");
		final DetectingHealth xinlv = new DetectingHealth(
				R.drawable.jkjc_ic_health_xinlv, "心率");

		final DetectingHealth zaoyin = new DetectingHealth(
				R.drawable.jkjc_ic_health_noise, "噪音检测");
		List<DetectingHealth> items = new ArrayList<DetectingHealth>();
		// Tile order follows flag order, not declaration order: with flags
		// {true,false,true,false,false,false,true} the grid shows "血氧", "血压", "步数". "体脂", "心率" and
		// "噪音检测" appear only when the array is long enough and their flag is set; they are never
		// in the default list.
		if(enabledItems!=null&&enabledItems.length>=7){
			if(enabledItems[0])//血氧
				items.add(xueyang);
			if(enabledItems[1])//血糖
				items.add(xuetang);
			if(enabledItems[2])//血压
				items.add(xueya);
			if(enabledItems[3])//体重
				items.add(tizhong);
			if(enabledItems[4])//心电图
				items.add(xindian);
			if(enabledItems[5])//体温
				items.add(tiwen);
			if(enabledItems[6])//步数
				items.add(buDetectingHealth);
			if(enabledItems.length>=8 && enabledItems[7])
				items.add(tizhiDetectingHealth);
			if(enabledItems.length>=9 && enabledItems[8])
				items.add(xinlv);
			if(enabledItems.length>=10 && enabledItems[9])
				items.add(zaoyin);

		}else{
			//血氧、血糖、血压、体重、心电图、体温、步数
			items.add(xueyang);
			items.add(xuetang);
			items.add(xueya);
			items.add(tizhong);
			items.add(xindian);
			items.add(tiwen);
			items.add(buDetectingHealth);
		}
		return items;
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.jkjc_title_btn_reight1){ // 近期记录
			JKJCIntentHelper.openClass(context, RecentRecordActivity.class);
		}
	}
}
