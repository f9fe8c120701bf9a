/*
 * Records health readings the user enters by hand and uploads them. The readings are blood
 * pressure, blood oxygen, temperature, weight, blood sugar and heart rate. callMethod routes an
 * int action code to one of two paths. Role codes fill the form's date, time and title, either
 * from an existing reading or from the current time. Submit codes read the wheel pickers and the
 * date and time text, reject future times and out-of-range values, and build a MonitorDataBean
 * plus a Devices holding Items. They then load that device into the shared upload bean, and
 * saveRecord posts it. A blood-pressure submit also posts the heart rate as a second upload.
 */
package com.selverio.healthy.view.index.detect;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.DateUtils;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.healthy.view.index.detect.monitor.MonitorHeartAct;
import com.selverio.healthy.widget.loopview.LoopView;

import java.util.Calendar;
import java.util.Date;

/**
 * Works on whatever BaseActivity2 was passed to the constructor, reaching views through
 * getActivity() and the cached view lookup.
 */
public class ManualRecordPresenter extends ViewHelper {
	/**
	 * Request body taken from AppCache. Each upload clears its devices and sets exactly one device
	 * before sending, so the same object serves every upload.
	 */
	private UpdateBean uploadBean;
	/**
	 * The reading most recently built. Every submit and recordHeartRate replace it, so after a
	 * blood-pressure submit it holds the heart-rate bean.
	 */
	private MonitorDataBean monitorData;
	/** 血压，0 */
	private static final int ROLE_BLOODPRESSURE = 0;
	/** 血氧，1 */
	private static final int ROLE_BLOODOXYGEN = 1;
	/** 体温，2 */
	private static final int ROLE_TEMPERATURE = 2;
	/** 体重，4 */
	private static final int ROLE_WEIGHT = 4;
	/** 血糖，5 */
	private static final int ROLE_BLOODSUGAR = 5;
	/** 提交体温 */
	private static final int ACTION_SUBMIT_TEMPERATURE = 6;
	/** 提交体重 */
	private static final int ACTION_SUBMIT_WEIGHT = 7;
	/** 提交血压 */
	private static final int ACTION_SUBMIT_BLOODPRESSURE = 8;
	/** 提交血氧 */
	private static final int ACTION_SUBMIT_BLOODOXYGEN = 9;
	/** 提交血糖 */
	private static final int ACTION_SUBMIT_BLOODSUGAR = 10;
	/** 提交心率 */
	private static final int ACTION_RECORD_HEARTRATE = 11;
	
	public ManualRecordPresenter(BaseActivity2 activity2) {
		super(activity2);
		// Read once here and reused by every submit of this presenter.
		uploadBean = AppCache.getInstance().getUpdateBean();
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T callMethod(int action, PresenterCallback callback,
			Object... args) {
		// Role codes (0, 1, 2, 4, 5) and action codes (6 to 11) share one int space. Any other
		// code, such as 3, falls to default and does nothing. The method returns null in every
		// case.
		switch (action) {
		case ACTION_SUBMIT_BLOODPRESSURE:
			submitBloodPressure();
			break;
		case ACTION_SUBMIT_TEMPERATURE:
			submitTemperature();
			break;
		case ACTION_SUBMIT_WEIGHT:
			submitWeight();
			break;
		case ACTION_SUBMIT_BLOODSUGAR:
			submitBloodSugar();
			break;
		case ACTION_SUBMIT_BLOODOXYGEN:
			submitBloodOxygen();
			break;
		case ROLE_BLOODPRESSURE:
		case ROLE_BLOODOXYGEN:
		case ROLE_TEMPERATURE:
		case ROLE_WEIGHT:
		case ROLE_BLOODSUGAR:
			// The optional first argument is an existing reading. A missing argument becomes null,
			// which means entry mode rather than detail mode.
			showRecordForm(action, (MonitorDataBean)(args.length > 0 ? args[0] : null));
			break;
		case ACTION_RECORD_HEARTRATE:
			// Needs two arguments, an Integer rate and a date string in yyyy-MM-dd HH:mm:ss. Fewer
			// arguments throw ArrayIndexOutOfBoundsException, and other types throw
			// ClassCastException.
			recordHeartRate((Integer)args[0],(String)args[1]);
			break;
		default:
			break;
		}
		return null;
	}
	/**
	 * 	显示记录表单
	 */
	private void showRecordForm(int role, MonitorDataBean monitorData){
		//日期和时间
		if(monitorData != null){
			// The stored reading's timestamp must be in yyyy-MM-dd HH:mm:ss. It is split into a
			// date field and an HH:mm field, dropping the seconds.
			String formatDate = DateUtils.convertDateFormat(monitorData.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			String convertDateFormat = DateUtils.convertDateFormat(monitorData.date, "yyyy-MM-dd HH:mm:ss", "HH:mm");
			getActivity().setTextViewText(R.id.bpenter_date, formatDate);
			getActivity().setTextViewText(R.id.bpenter_time, convertDateFormat);
			
			// Viewing an existing reading hides the save button, so detail mode cannot resubmit.
			getActivity().hideViewById(R.id.bloodpressuredatasave);
		}else{
			// A new entry defaults both fields to the current moment.
			Date date = new Date(System.currentTimeMillis());
			String formatDate = DateUtils.formatDate(date, "yyyy-MM-dd");
			String formatDate2 = DateUtils.formatDate(date, "HH:mm");
			getActivity().setTextViewText(R.id.bpenter_date, formatDate);
			getActivity().setTextViewText(R.id.bpenter_time, formatDate2);
		}
		//设置标题
		switch (role) {
		case ROLE_BLOODPRESSURE:
			setBloodPressureTitle(monitorData);
			break;
		case ROLE_BLOODOXYGEN:
			setBloodOxygenTitle(monitorData);
			break;
		case ROLE_TEMPERATURE:
			setTemperatureTitle(monitorData);
			break;
		case ROLE_WEIGHT:
			setWeightTitle(monitorData);
			break;
		case ROLE_BLOODSUGAR:
			setBloodSugarTitle(monitorData);
			break;
		default:
			break;
		}
	}
	/**
	 * 	血压设置标题
	 */
	private void setBloodPressureTitle(MonitorDataBean monitorData){
		// The title is "details" when a reading was passed and "enter" when it was not. The other
		// title setters follow the same rule.
		getActivity().setTitle(monitorData != null ? "血压数据详情" : "录入血压数据");
	}
	/**
	 * 血糖设置标题
	 */
	private void setBloodSugarTitle(MonitorDataBean monitorData){
		getActivity().setTitle(monitorData != null ? "血糖数据详情" : "录入血糖数据");
	}
	/**
	 * 血氧设置标题
	 */
	private void setBloodOxygenTitle(MonitorDataBean monitorData){
		getActivity().setTitle(monitorData != null ? "血氧数据详情" : "录入血氧数据");
	}
	/**
	 * 体温设置标题
	 */
	private void setTemperatureTitle(MonitorDataBean monitorData){
		getActivity().setTitle(monitorData != null ? "体温数据详情" : "录入体温数据");
	}
	private void submitTemperature(){
		TextView textView = (TextView) getActivity().findViewCached(R.id.bpenter_date);
		TextView viewCached = (TextView) getActivity().findViewCached(R.id.bpenter_time);
		String str = ":00";
		// Joins the two text fields and appends ":00" seconds, giving yyyy-MM-dd HH:mm:ss.
		// isNotFuture and the uploaded beans both need that form.
		String date = textView.getText().toString()+" "+viewCached.getText().toString()+str;
		//是否选择未来时间
		if(!isNotFuture(date)){
			getActivity().showToast("不能选择未来时间哦～");
			return;
		}
		LoopView leftView = (LoopView) getActivity().findViewCached(R.id.enter_center);
		LoopView rightView = (LoopView) getActivity().findViewCached(R.id.enter_right);
		// The selected texts of the two wheels are joined, not added. Texts "36" and ".5" would
		// parse to 36.5, so the list contents decide where the decimal point falls.
		float parseFloat = Float.parseFloat(leftView.getDefaultList().get(leftView.getSelectedItem())+
				rightView.getDefaultList().get(rightView.getSelectedItem()));
		int min = 34;
		int max = 41;
		// Inclusive bounds: 41.0 passes, 41.1 is rejected. The toast shows the same min and max.
		if(parseFloat < min || parseFloat > max){
			getActivity().showToast("体温要在"+min+"-"+max+"之间哦～");
			return;
		}
		monitorData = new MonitorDataBean();
		// meter_type 10 and source 1 are set the same way in every upload here. category matches
		// this reading's role code: 2 for temperature, 4 weight, 1 oxygen, 5 sugar, 0 blood
		// pressure, 8 heart rate.
		monitorData.meter_type = 10;
		monitorData.source = 1;
		monitorData.date = date;
		monitorData.category = 2;
		
		monitorData.value = parseFloat+"";
		
		Devices device = new Devices();
		// Serial "00" and model and title "手动输入" mark the device as manual input rather than a
		// real meter.
		device.deviceSn = "00";
		device.measureDate = date;
		device.inputer = uploadBean.inputer;
		device.deviceModel = "手动输入";
		device.deviceTitle = "手动输入";
		
		Items item = new Items();
		ItemTypeBean titleBean = AppCache.getInstance().getItemTypeByTitle(context, "体温");
		// If the cache has no item type with this title, the device is uploaded with no item.
		if(titleBean != null){
			item.itemSn = titleBean.sn;
			item.itemTitle = "体温";
			item.measureValue = parseFloat+"";
			item.upper = StandardValueUtils.getStandardTemperatureUpper(context);
			item.lower = StandardValueUtils.getStandardTemperatureLower(context);
			item.measureTip = StandardValueUtils.getTemperatureStatus(context, parseFloat);
			item.measureUnits = "℃";
			device.setItem(item);
		}
		
		if(uploadBean == null) return;
		// Clearing first leaves the request carrying only this one device, not one left from an
		// earlier upload.
		uploadBean.clearDevice();
		uploadBean.setDevice(device);
		saveRecord();
	}
	private void setWeightTitle(MonitorDataBean monitorData){
		getActivity().setTitle(monitorData != null ? "体重数据详情" : "录入体重数据");
	}
	private void submitWeight(){
		String str = ":00";
		TextView mTextView = (TextView) getActivity().findViewCached(R.id.bpenter_date);
		TextView mTextView1 = (TextView) getActivity().findViewCached(R.id.bpenter_time);
		String date = mTextView.getText().toString()+" "+mTextView1.getText().toString()+str;
		//是否选择未来时间
		if(!isNotFuture(date)){
			getActivity().showToast("不能选择未来时间哦～");
			return;
		}
		LoopView leftView = (LoopView) getActivity().findViewCached(R.id.enter_center);
		LoopView rightView = (LoopView) getActivity().findViewCached(R.id.enter_right);
		float parseFloat = Float.parseFloat(leftView.getDefaultList().get(leftView.getSelectedItem())+
				rightView.getDefaultList().get(rightView.getSelectedItem()));
		// Inclusive range 0 to 120 kg, so a selection of 0 passes.
		int min = 0;
		int max = 120;
		if(parseFloat < min || parseFloat > max){
			getActivity().showToast("体重要在"+min+"-"+max+"之间哦～");
			return;
		}
		monitorData = new MonitorDataBean();
		monitorData.meter_type = 10;
		monitorData.source = 1;
		monitorData.date = date;
		monitorData.category = 4;
		
		monitorData.value = parseFloat+"";
		
		Devices device = new Devices();
		device.deviceSn = "00";
		device.measureDate = date;
		device.inputer = uploadBean.inputer;
		device.deviceModel = "手动输入";
		device.deviceTitle = "手动输入";
		
		Items item = new Items();
		ItemTypeBean titleBean = AppCache.getInstance().getItemTypeByTitle(context, "体重");
		if(titleBean != null){
			item.itemSn = titleBean.sn;
			item.itemTitle = "体重";
			item.measureValue = parseFloat+"";
			item.upper = StandardValueUtils.getStandardWeightUpper(context);
			item.lower = StandardValueUtils.getStandardWeightLower(context);
			item.measureTip = StandardValueUtils.getWeightStatus(context, parseFloat);
			item.measureUnits = "kg";
			device.setItem(item);
		}
		
		Items item2 = new Items();
		ItemTypeBean titleBean1 = AppCache.getInstance().getItemTypeByTitle(context, "身高");
		if(titleBean1 != null){
			// Height and BMI items are added only when a nonzero height is stored. With no height,
			// the weight goes up alone.
			if(StandardValueUtils.getHeight(context) != 0){
				item2.itemSn = titleBean1.sn;
				item2.itemTitle = "身高";
				item2.measureValue = StandardValueUtils.getHeight(context)+"";
				item2.measureUnits = "cm";
				device.setItem(item2);
			}
		}
		
		Items item3 = new Items();
		ItemTypeBean titleBean2 = AppCache.getInstance().getItemTypeByTitle(context, "BMI");
		if(titleBean2 != null){
			if(StandardValueUtils.getHeight(context) != 0){
				item3.itemSn = titleBean2.sn;
				item3.itemTitle = "BMI";
				// BMI is computed from the stored height and the weight just entered.
				item3.measureValue = StandardValueUtils.getBMI(StandardValueUtils.getHeight(context), parseFloat)+"";
				item3.upper = StandardValueUtils.getStandardBMIUpper(context);
				item3.lower = StandardValueUtils.getStandardBMILower(context);
				item3.measureTip = StandardValueUtils.getBMIStatus(context, parseFloat);
				device.setItem(item3);
			}
		}
		
		if(uploadBean == null) return;
		uploadBean.clearDevice();
		uploadBean.setDevice(device);
		saveRecord();
	}
	/**血氧开始**/
	private void submitBloodOxygen(){
		TextView textView = (TextView) getActivity().findViewCached(R.id.bpenter_date);
		TextView viewCached = (TextView) getActivity().findViewCached(R.id.bpenter_time);
		String str = ":00";
		String date = textView.getText().toString()+" "+viewCached.getText().toString()+str;
		//是否选择未来时间
		if(!isNotFuture(date)){
			getActivity().showToast("不能选择未来时间哦～");
			return;
		}
		LoopView leftView = (LoopView) getActivity().findViewCached(R.id.enter_center);
		// A single wheel gives a whole-number percentage. Text that is not an integer throws
		// NumberFormatException.
		int parseFloat = Integer.parseInt(leftView.getDefaultList().get(leftView.getSelectedItem()));
		int min = 75;
		int max = 100;
		// Inclusive range 75 to 100.
		if(parseFloat < min || parseFloat > max){
			getActivity().showToast("血氧要在"+min+"-"+max+"之间哦～");
			return;
		}
		monitorData = new MonitorDataBean();
		monitorData.meter_type = 10;
		monitorData.source = 1;
		monitorData.date = date;
		monitorData.category = 1;
		
		monitorData.value = parseFloat+"";
		
		Devices device = new Devices();
		device.deviceSn = "00";
		device.measureDate = date;
		device.inputer = uploadBean.inputer;
		device.deviceModel = "手动输入";
		device.deviceTitle = "手动输入";
		
		Items item = new Items();
		ItemTypeBean titleBean = AppCache.getInstance().getItemTypeByTitle(context, "血氧饱和度");
		if(titleBean != null){
			item.itemSn = titleBean.sn;
			item.itemTitle = "血氧饱和度";
			item.measureValue = parseFloat+"";
			// Only a lower standard is attached for oxygen, not an upper one.
			item.lower = StandardValueUtils.getStandardOxygenLower(context);
			item.measureTip = StandardValueUtils.getOxygenStatus(context, parseFloat);
			item.measureUnits = "%";
			device.setItem(item);
		}
		
		if(uploadBean == null) return;
		uploadBean.clearDevice();
		uploadBean.setDevice(device);
		saveRecord();
	}
	/**
	 * 提交血糖
	 */
	private void submitBloodSugar(){
		TextView textView = (TextView) getActivity().findViewCached(R.id.bpenter_date);
		TextView viewCached = (TextView) getActivity().findViewCached(R.id.bpenter_time);
		String str = ":00";
		String date = textView.getText().toString()+" "+viewCached.getText().toString()+str;
		//是否选择未来时间
		if(!isNotFuture(date)){
			getActivity().showToast("不能选择未来时间哦～");
			return;
		}
		LoopView leftView = (LoopView) getActivity().findViewCached(R.id.enter_center);
		// The left wheel holds a meal-time label, not part of the number. Only the center and
		// right wheels form the value.
		LoopView leftView2 = (LoopView) getActivity().findViewCached(R.id.enter_left);
		LoopView rightView = (LoopView) getActivity().findViewCached(R.id.enter_right);
		// The joined text is kept as a string and sent unchanged. Temperature and weight instead
		// send the parsed float turned back into text.
		String string = leftView.getDefaultList().get(leftView.getSelectedItem())+
				rightView.getDefaultList().get(rightView.getSelectedItem());
		Double parseFloat = Double.parseDouble(string);
		int min = 2;
		int max = 30;
		// Inclusive range 2 to 30 mmol/L.
		if(parseFloat < min || parseFloat > max){
			getActivity().showToast("血糖要在"+min+"-"+max+"之间哦～");
			return;
		}
		monitorData = new MonitorDataBean();
		monitorData.meter_type = 10;
		monitorData.source = 1;
		monitorData.date = date;
		monitorData.category = 5;
		
		monitorData.value = string;
		
		Devices device = new Devices();
		device.deviceSn = "00";
		device.measureDate = date;
		device.inputer = uploadBean.inputer;
		device.deviceModel = "手动输入";
		device.deviceTitle = "手动输入";
		
		Items item = new Items();
		// The left wheel's label plus "血糖" forms the item title. That title picks the cached item
		// type and, through isBeforeEat, the standard range.
		String titleString = leftView2.getDefaultList().get(leftView2.getSelectedItem())+"血糖";
		ItemTypeBean titleBean = AppCache.getInstance().getItemTypeByTitle(context, titleString);
		if(titleBean != null){
			item.itemSn = titleBean.sn;
			item.itemTitle = titleString;
			item.measureValue = string;
			Boolean isBeforeEat = StandardValueUtils.isBeforeEat(titleString);
			// A null from isBeforeEat takes the postprandial branch, just as false does.
			if(isBeforeEat != null && isBeforeEat){
				item.upper = StandardValueUtils.getStandardFastingBloodUpper(context);
				item.lower = StandardValueUtils.getStandardFastingBloodLower(context);
				item.measureTip = StandardValueUtils.getFastingBloodStatus(context, item.measureValue);
				// The value lands in fastingXT or postprandialXT, never both, depending on the
				// branch.
				monitorData.fastingXT = string;
			}else{
				item.upper  = StandardValueUtils.getStandardPostprandialBloodUpper(context);
				item.lower = StandardValueUtils.getStandardPostprandialBloodLower(context);
				item.measureTip = StandardValueUtils.getPostprandialBloodStatus(context, item.measureValue);
				monitorData.postprandialXT = string;
			}
			monitorData.title = titleString;
			item.measureUnits = "mmol/L";
			device.setItem(item);
		}
		
		if(uploadBean == null) return;
		uploadBean.clearDevice();
		uploadBean.setDevice(device);
		saveRecord();
	}
	/**
	 * 	提交血压
	 */
	private void submitBloodPressure(){
		LoopView leftView = (LoopView) getActivity().findViewCached(R.id.enter_left);
		LoopView leftView2 = (LoopView) getActivity().findViewCached(R.id.enter_center);
		LoopView rightView = (LoopView) getActivity().findViewCached(R.id.enter_right);
		// Wheels map left to systolic, center to diastolic and right to heart rate. All three are
		// parsed before the future-time check, so bad text throws even when the time would be
		// rejected.
		int sbp = Integer.parseInt(leftView.getDefaultList().get(leftView.getSelectedItem()));
		int dbp = Integer.parseInt(leftView2.getDefaultList().get(leftView2.getSelectedItem()));
		int heart = Integer.parseInt(rightView.getDefaultList().get(rightView.getSelectedItem()));
		TextView textView = (TextView) getActivity().findViewCached(R.id.bpenter_date);
		TextView viewCached = (TextView) getActivity().findViewCached(R.id.bpenter_time);
		String str = ":00";
		String date = textView.getText().toString()+" "+viewCached.getText().toString()+str;
		//是否选择未来时间
		if(!isNotFuture(date)){
			getActivity().showToast("不能选择未来时间哦～");
			return;
		}
		int min = 20;
		int max = 200;
		//收缩压
		int pSbp = sbp;
		// Both pressures share the inclusive 20 to 200 bounds, and systolic is checked first.
		if(pSbp > max || pSbp < min){
			getActivity().showToast("收缩压要在"+min+"-"+max+"之间哦～");
			return;
		}
		int pDbp = dbp;
		//舒张压
		if(pDbp < min || pDbp > max){
			getActivity().showToast("舒张压要在"+min+"-"+max+"之间哦～");
			return;
		}
		//舒张压是否大于等于收缩压
		if(pDbp >= pSbp){
			getActivity().showToast("舒张压不能大于等于收缩压哦～");
			return;
		}
		monitorData = new MonitorDataBean();
		monitorData.meter_type = 10;
		monitorData.source = 1;
		monitorData.date = date;
		monitorData.category = 0;
		
		// Blood pressure fills systolic and diastolic instead of value.
		monitorData.systolic = pSbp+"";
		monitorData.diastolic = pDbp+"";
		
		Devices device = new Devices();
		device.deviceSn = "00";
		device.measureDate = date;
		device.inputer = uploadBean.inputer;
		device.deviceModel = "手动输入";
		device.deviceTitle = "手动输入";
		
		Items item = new Items();
		ItemTypeBean titleBean = AppCache.getInstance().getItemTypeByTitle(context, "收缩压");
		if(titleBean != null){
			item.itemSn = titleBean.sn;
			item.itemTitle = "收缩压";
			item.measureValue = sbp+"";
			item.upper = StandardValueUtils.getStandardSystolicUpper(context);
			item.lower = StandardValueUtils.getStandardSystolicLower(context);
			item.measureTip = StandardValueUtils.getSystolicStatus(context, item.measureValue);
			item.measureUnits = "mmHg";
			device.setItem(item);
		}
		
		Items item2 = new Items();
		ItemTypeBean titleBean2 = AppCache.getInstance().getItemTypeByTitle(context, "舒张压");
		if(titleBean2 != null){
			item2.itemSn = titleBean2.sn;
			item2.itemTitle = "舒张压";
			item2.measureValue = dbp+"";
			item2.upper = StandardValueUtils.getStandardDiastolicUpper(context);
			item2.lower = StandardValueUtils.getStandardDiastolicLower(context);
			item2.measureTip = StandardValueUtils.getDiastolicStatus(context, item2.measureValue);
			item2.measureUnits = "mmHg";
			device.setItem(item2);
		}
		
		if(uploadBean == null) return;
		uploadBean.clearDevice();
		uploadBean.setDevice(device);
		saveRecord();
		// The heart-rate wheel is uploaded as its own request with the same timestamp. That
		// request reuses uploadBean and replaces monitorData.
		recordHeartRate(heart, monitorData.date);
	}
	/**
	 * 保存记录
	 */
	private void saveRecord(){
		// The save button is disabled while the request runs to block repeated taps, and the
		// callback enables it again. The lookup may return null on screens without this button.
		final View saveButton = getActivity().findViewCached(R.id.bloodpressuredatasave);
		if(saveButton != null)
			saveButton.setEnabled(false);
		getActivity().showProgressDialog("");
		BaseActivity2.ResultCallback callback = new BaseActivity2.ResultCallback() {

			@Override
			public void onResult(DataLoader dataLoader, RequestInfo info,
					String result, ResponseData responseData,String msg) {
				if(saveButton != null)
					saveButton.setEnabled(true);
				// Only result "1" counts as success. It broadcasts the "bloodpressurelist" action
				// so listeners can refresh, sets RESULT_OK and closes the screen.
				if (result.equals("1")) {
					Intent intent = new Intent("bloodpressurelist");
					getActivity().showToast("保存成功");
					getActivity().sendBroadcast(intent);
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					// For any failure code other than -400 and -100, a blank message becomes
					// "保存失败...". For those two codes, msg is shown as received even when empty.
					if (!result.equals("-400")
							&& !result.equals("-100")
							&& TextUtils.isEmpty(msg))
						msg = "保存失败...";
					getActivity().showToast(msg);
				}
			}
		};
		// Request code 1542 and ApiService choose the call, and the shared uploadBean is the body.
		getActivity().createDataLoader(callback, 1542,
				com.selverio.healthy.api.ApiService.class).load(uploadBean);
	}
	/**
	 * 是否选择未来时间
	 */
	private boolean isNotFuture(String timeStr){
		// Now is read at call time. Entered times always end in ":00", so a time in the current
		// minute is not after now and is accepted.
		Calendar calendar = Calendar.getInstance();
		Date curTime = calendar.getTime();
		//转化为时间类
		Date date = DateUtils.parseDate(timeStr, "yyyy-MM-dd HH:mm:ss");
		//是否选择未来时间
		if(date.after(curTime)){
			return false;
		}
		return true;
	}
	/**
	 * 保存心率
	 */
	private void recordHeartRate(int rate,String timeStr){
		monitorData = new MonitorDataBean();
		monitorData.meter_type = 10;
		monitorData.source = 1;
		monitorData.date = timeStr;
		// Heart rate uses category 8, which has no matching role code, so it has no entry form of
		// its own here.
		monitorData.category = 8;//心率
		
		monitorData.value = rate+"";
		
		Devices device = new Devices();
		// The serial is "mobile" when the host screen is MonitorHeartAct and "00" otherwise. This
		// is the only upload whose serial depends on the screen.
		device.deviceSn = getActivity() instanceof MonitorHeartAct ? "mobile" : "00";
		device.measureDate = timeStr;
		device.inputer = uploadBean.inputer;
		device.deviceModel = "手动输入";
		device.deviceTitle = "手动输入";
		Items item = new Items();
		ItemTypeBean heartRate = AppCache.getInstance().getItemTypeByTitle(context, "心率");
		if(heartRate != null){
			item.itemSn = heartRate.sn;
			item.itemTitle = "心率";
			item.measureValue = rate+"";
			// No range check is done on the heart rate here. The standard upper and lower bounds
			// and the status tip only go along with the item.
			item.upper = StandardValueUtils.getStandardRateUpper(context);
			item.lower = StandardValueUtils.getStandardRateLower(context);
			item.measureTip = StandardValueUtils.getRateStatus(context, rate);
			item.measureUnits = "bpm";
			device.setItem(item);
		}
		
		if(uploadBean == null) return;
		uploadBean.clearDevice();
		uploadBean.setDevice(device);
		saveRecord();
	}
	
}
