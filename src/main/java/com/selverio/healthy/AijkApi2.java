/*
 * Provides static entry points for embedding the health-check screens: host apps put user data
 * into the AppCache singleton, then open a screen or start the step service. openGasstationIndex
 * and initStep both begin with registerApi, which reads the open id and key from string resources
 * and stops early if either is empty. They then cache the user's dataId and bean in AppCache, set
 * up the speech SDK through initXF when its class is present, and send an Intent carrying the user
 * and credentials. News lists, feature flags and the detect listener are plain static setters that
 * other screens read back later.
 */
package com.selverio.healthy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.aijk.jkjc.R;
import com.base.step.service.StepService;
import com.basic.util.ToastManager;
import com.iflytek.cloud.SpeechUtility;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.JKJCLogUtil;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;
import com.selverio.healthy.view.index.detect.DetectingGridActivity;
import com.selverio.healthy.view.index.detect.RecentRecordActivity;
import com.selverio.healthy.view.index.detect.XDTListActivity;
import com.selverio.healthy.view.index.detect.chart.ChartBodyFatAct;
import com.selverio.healthy.view.index.detect.monitor.MonitorNoiseAct;
import com.selverio.healthy.view.run.RunDayActivity;
import com.selverio.healthy.view.run.RunDayDoctorActivity;

import java.util.ArrayList;

public class AijkApi2 {

	/**
	 * Log tag passed to JKJCLogUtil when the credentials check in registerApi fails.
	 */
	private static final String TAG = "AijkApi2 1.2.5";
	/**
	 * 请求参数有错
	 */
	public static final String PARAMS_ERROR_CODE = "500";
	/**
	 * 其他错误
	 */
	public static final String OTHER_ERROR_CODE = "9001";

	/**
	 * 无效的AppId
	 */
	public static final String INVALID_APP_ERROR_CODE = "-1";

	public static final int EXTRA_CLICK_NEWS_ITEM = 0; //监听autoHead中item被点击

	public static final int EXTRA_CLICK_DETECT = 1; // 监听检测AI(检测界面中AI助手)

	public static final int EXTRA_CLICK_NEWS_HEAD = 2; // 监听autoHead中head了

	public static final int EXTRA_CLICK_STEP = 3;

	/**
	 * Doubles as a newsType for setExtraNews and as a curSchema for openGasstationIndex, where it
	 * opens XDTListActivity.
	 */
	public static final int EXTRA_NEWS_BLOOD_SUGAR = 3; //血糖自动加载新闻

	/**
	 * Selects the blood-pressure news cache in setExtraNews; as a curSchema it has no case of its
	 * own and reaches the default branch of openGasstationIndex.
	 */
	public static final int EXTRA_NEWS_BLOOD_PRESSURE = 4; //血压自动加载新闻

	/**
	 * Used only as a curSchema, which openGasstationIndex routes to the daily run screen;
	 * setExtraNews has no case for it.
	 */
	public static final int EXTRA_NEWS_BUSHU = 6; // 步数

	/**
	 * One process-wide listener that each setOnDetectOpenExtraListener call replaces and
	 * getOnDetectOpenExtraListener returns; it is null until set.
	 */
	private static OnDetectOepnExtraListener mOnDetectOpenExtraListener;

	public static String TEST_PACKAGE_NAME;

	/**
	 * Set once by the static block below; it stays false when the speech SDK class cannot be
	 * loaded, and initXF then skips speech setup.
	 */
	public static boolean XF_LOAD;

	// 检测是否集成了讯飞语音SDK
	static {
		try {
			XF_LOAD = Class.forName("com.iflytek.cloud.SpeechUtility") != null;
		} catch (ClassNotFoundException e) {
			Logger.info("========\u300b Not Found XF SDK");
			e.printStackTrace();
		}
	}

	/**
	 * 初始化自动加载新闻功能
	 * <p>
	 * <b>初始化参数：</b><br>
	 * <i>extraItemBean</i>插在列表首位的新闻Item <br>
	 * <i>extraItemList</i>新闻Item列表 <br>
	 * <i>newsType</i> 新闻类型
	 * </p>
	 *
	 * @param extraItemBean
	 * @param extraItemList
	 * @param newsType
	 */
	public static void setExtraNews(ExtraItemBean extraItemBean,
						 ArrayList<ExtraItemBean> extraItemList, int newsType) {
		// If either argument is null, both the list and the cache are left untouched.
		if (extraItemBean == null || extraItemList == null) {
			return;
		}

		// The caller's list is modified in place, so the extra item becomes index 0 and earlier
		// items shift by one; passing the same list to a second call inserts the item at the front
		// again.
		extraItemList.add(0, extraItemBean);

		// Only types 3 and 4 are cached; for any other newsType, such as EXTRA_NEWS_BUSHU, the
		// insertion above still happens but nothing is stored.
		switch (newsType) {
		case EXTRA_NEWS_BLOOD_SUGAR:
			AppCache.getInstance().setSugarNews(extraItemList);
			break;
		case EXTRA_NEWS_BLOOD_PRESSURE:
			AppCache.getInstance().setBloodrNews(extraItemList);
			break;
		default:
			break;
		}

	}

	public static OnDetectOepnExtraListener getOnDetectOpenExtraListener() {
		return mOnDetectOpenExtraListener;
	}

	/**
	 * 打开自动加载
	 *
	 * @param context
	 */
	public static void setExtraSupportLinkSetp(Context context) {
		// Sets the step flag in AppCache, which isNeedLinkStep reads back.
		AppCache.getInstance().markExtraStep();
	 }

	/**
	 * 自动步数是否引导
	 *
	 * @return
	 */
	public static boolean isNeedLinkStep() {
		return AppCache.getInstance().isExtraStep();
	}

	/**
	 * 设置是否需要需要自动兑换积分
	 */
	public static void setExtraSupportLinkStore() {
		AppCache.getInstance().markExtraStore();
	}

	/**
	 * 自动兑换积分是否开启
	 */
	public static boolean isNeedLinkStore() {
		return AppCache.getInstance().isExtraStore();
	}

	/**
	 * 设置调式模式
	 */
	public static void setDebug(boolean enable) {
		// Switches logging and the network loader's debug mode together, so both follow one
		// setting.
		Logger.setDebug(enable);
		DataLoader.setDebugMode(enable);
	}

	/**
	 * The id comes from a string resource, so it is fixed per build rather than set at runtime;
	 * registerApi checks the same resource.
	 */
	public static String getOpenId(Context context) {
		return context.getResources().getString(R.string.jkjc_open_id);
	}

	public static String getOpenKey(Context context) {
		return context.getResources().getString(R.string.jkjc_open_key);
	}

	/**
	 * 设置用户基本信息
	 * @param list
	 */
	public static void setMemberList(ArrayList<UpdateBean> list) {
		AppCache.getInstance().setMemberList(list);
	}

	/**
	 *
	 * @param mContext
	 * @param user
	 *            用户数据
	 * @param curSchema
	 *            模块
	 */
	public static void openGasstationIndex(Context mContext, UpdateBean user,
			int curSchema, boolean[] mArr) throws AijkApiException2 {

		// Credentials are checked before the user, so an empty open id or key shows a toast and
		// returns without throwing.
		if (!registerApi(mContext)) {
			return;
		}

		if (user == null) {
			throw new AijkApiException2(PARAMS_ERROR_CODE, "用户信息不能为空");
		}

		// Speech setup runs before the user is cached and before any screen starts.
		initXF(mContext);

		// A null or empty dataId is cached as an empty string rather than null.
		AppCache.getInstance().setDataId(!StringUtil.isEmpty(user.dataId)?user.dataId:"");
		AppCache.getInstance().setUpdateBean(user);

		Intent intent = new Intent();

		// Routing example: curSchema 6 opens the run screen, 3 opens XDTListActivity, 7 opens
		// ChartBodyFatAct with key4 = 7, and an unlisted value such as 4 or 5 falls to
		// BloodPressureActivity with key5 = true and key4 set to that value.
		if (curSchema == EXTRA_NEWS_BUSHU) {
			intent.putExtra("key5", true);

			// The jkjc_is_doctor boolean resource chooses the doctor variant of the run screen.
			Class target = mContext.getResources().getBoolean(R.bool.jkjc_is_doctor) ? RunDayDoctorActivity.class : RunDayActivity.class;
			intent.setClass(mContext, target);

		} else if (curSchema == EXTRA_NEWS_BLOOD_SUGAR) {
			intent.setClass(mContext, XDTListActivity.class);
			intent.putExtra("key5", true);
		} else {
			// Cases -1, -2 and 9 pass mArr as a boolean[] under "key4". The body-fat screen and the
			// default case put the int curSchema under the same key: it is their detect type.
			switch (curSchema) {
			case -1: //检测首页
				intent.setClass(mContext, DetectingGridActivity.class);
				intent.putExtra("key4", mArr);
				break;
			case -2: //最近记录
				intent.setClass(mContext, RecentRecordActivity.class);
				intent.putExtra("key4", mArr);
				break;
			case 7: //体脂
				intent.setClass(mContext, ChartBodyFatAct.class);
				intent.putExtra("key4", curSchema);
				break;
			case 9: // 噪音检测
				intent.setClass(mContext, MonitorNoiseAct.class);
				intent.putExtra("key4", mArr);
				break;
			default:
				intent.setClass(mContext, BloodPressureActivity.class);
				intent.putExtra("key5", true);
				intent.putExtra("key4", curSchema);
				break;
			}
		}
		// These extras are added after routing, so every branch receives the same user, openId and
		// openKey.
		intent.putExtra("key1", user);
		intent.putExtra("openId", getOpenId(mContext));
		intent.putExtra("openKey", getOpenKey(mContext));
		mContext.startActivity(intent);
	}

	/**
	 * Returns false and shows a toast when either resource string is empty; callers treat false as
	 * a silent early return.
	 */
	public static boolean registerApi(final Context context) {
		String openId = context.getResources().getString(R.string.jkjc_open_id);
		String openKey = context.getResources().getString(
				R.string.jkjc_open_key);
		if (ListUtils.isEmpty(openId) || StringUtil.isEmpty(openKey)) {
			JKJCLogUtil.log(TAG, "openId或openKey未配置");
			ToastManager.showToast(context, "OpenId或OpenKey为空,请检查配置", Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	/**
	 * 初始化科大讯飞
	 */
	private static void initXF(Context context) {

		// When the SDK class was not found, nothing happens here.
		if (XF_LOAD) {
			String appid = context.getResources().getString(
					R.string.jkjc_xf_appid);
			// An empty appid is reported only as a printed stack trace: the exception is caught
			// immediately, so createUtility below still runs with that appid.
			if (TextUtils.isEmpty(appid)) {
				try {
					throw new AijkApiException2(PARAMS_ERROR_CODE,
							"既然你集成了语音功能，那么请设置Appid，Appid可以从讯飞官网申请");
				} catch (AijkApiException2 e) {
					e.printStackTrace();
				}
			}
			SpeechUtility.createUtility(context, "appid=" + appid);
		}
	}

	/**
	 * 初始化步数模块
	 *
	 * @param context
	 */
	public static void initStep(Context context) {
		// Uses whatever user was last cached by openGasstationIndex or the two-argument initStep;
		// that may be null, which the overload accepts.
		initStep(context, AppCache.getInstance().getUpdateBean());
	}

	/**
	 * 初始化步数模块
	 * @param mContext
	 * @param user
	 */
	public static void initStep(Context mContext, UpdateBean user) {
		if (!registerApi(mContext)) {
			return;
		}

		// A null user clears the cached dataId but keeps the previously cached UpdateBean, and the
		// service still starts with a null key1 extra.
		if (user != null) {
			AppCache.getInstance().setDataId(!StringUtil.isEmpty(user.dataId)?user.dataId:"");
			AppCache.getInstance().setUpdateBean(user);
		} else {
			AppCache.getInstance().setDataId("");
		}

		initXF(mContext);

		// Marks the step feature as enabled before the service starts.
		StandardValueUtils.setBUSHUEnabled(mContext, true);

		Intent intent = new Intent(mContext, StepService.class);
		intent.putExtra("key1", user);
		mContext.startService(intent);

	}

	/**
	 * 停止步数模块
	 *
	 * @param context
	 */
	public static void stopStep(Context context) {
		Intent intent = new Intent(context, StepService.class);
		// The stop order is sent through startService with bushu_stop_order = true, so it reaches
		// StepService as a start command carrying that flag.
		intent.putExtra("bushu_stop_order", true);
		context.startService(intent);
	}

	/**
	 * 初始化检测AI功能
	 *
	 * @param mOnDetectOpenExtraListener
	 */
	public static void setOnDetectOpenExtraListener(
			OnDetectOepnExtraListener mOnDetectOpenExtraListener) {
		AijkApi2.mOnDetectOpenExtraListener = mOnDetectOpenExtraListener;
	}
}
