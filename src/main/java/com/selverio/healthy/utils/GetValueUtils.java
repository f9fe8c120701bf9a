/*
 * Fetches a user's latest health measurements and flattens them into one MeasureDataBean, which
 * goes to a MeasureDataListener. getLastValue is the entry point: once AijkApi2.registerApi
 * succeeds, it makes sure AppCache holds the item-type list, loading it through getItemTypeData if
 * it is missing, and then requests the latest records with getLastData. The response goes to
 * dealData, which matches each returned item to an item type by classify serial number and copies
 * its value into the bean field chosen by the type's title. The failure paths shown (registration,
 * item-type load, a response code other than "1", or an exception in the response handling) each
 * end with the listener receiving null.
 */
package com.selverio.healthy.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.ListUtils;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.api.ApiManager;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.MeasureDataBean;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.listener.FinishListener;
import com.selverio.listener.MeasureDataListener;

import java.util.ArrayList;
import java.util.List;

public class GetValueUtils {

	/**
	 * Compares every cached item type with every returned item, and reads only the pairs whose
	 * classify serial numbers are equal. The type's title picks the bean field, and getSnByTitle
	 * supplies the key for reading that item's data map; a title whose key comes back empty is
	 * skipped. If several items match one type, the last match in data wins, because each match
	 * overwrites the field.
	 */
	private static void dealData(Context context, List<ListItemBean> data, final MeasureDataListener callBack) {
		List<ItemTypeBean> itemTypeList = AppCache.getInstance().getItemTypeList();
		// Without the cached type list no title can be resolved, so the listener gets null rather
		// than an empty bean.
		if (itemTypeList == null) {
			callBack.onMeasureData(null);
			return;
		}
		MeasureDataBean bean = new MeasureDataBean();
		for (ItemTypeBean bean1 : itemTypeList) {
			for (ListItemBean itemBean : data) {
				// A type with a null classifySn never matches, and this check also keeps equals
				// from being called on null.
				if (bean1.classifySn == null || !bean1.classifySn.equals(itemBean.classify_sn))
					continue;
				// Titles are compared exactly, so a type whose title matches none of these
				// branches is ignored. The value read by get is null when the map lacks the key.
				if ("舒张压".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "舒张压");
					if (ListUtils.isEmpty(index))
						continue;
					bean.diastolic = itemBean.getDataMap().get(index);
				} else if ("收缩压".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "收缩压");
					if (ListUtils.isEmpty(index))
						continue;
					bean.systolic = itemBean.getDataMap().get(index);
				} else if ("心率".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "心率");
					if (ListUtils.isEmpty(index))
						continue;
					bean.heartRate = itemBean.getDataMap().get(index);
				} else if ("步数".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "步数");
					if (ListUtils.isEmpty(index))
						continue;
					bean.step = itemBean.getDataMap().get(index);
				} else if ("空腹血糖".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "空腹血糖");
					if (ListUtils.isEmpty(index))
						continue;
					bean.fastingBlood = itemBean.getDataMap().get(index);
				} else if ("餐后血糖".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "餐后血糖");
					if (ListUtils.isEmpty(index))
						continue;
					bean.postprandialBlood = itemBean.getDataMap().get(index);
				} else if ("BMI".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "BMI");
					if (ListUtils.isEmpty(index))
						continue;
					bean.bmi = itemBean.getDataMap().get(index);
				} else if ("血氧饱和度".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "血氧饱和度");
					if (ListUtils.isEmpty(index))
						continue;
					bean.oxygenSaturation = itemBean.getDataMap().get(index);
				} else if ("体温".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "体温");
					if (ListUtils.isEmpty(index))
						continue;
					bean.temperature = itemBean.getDataMap().get(index);
				} else if ("身高".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "身高");
					if (ListUtils.isEmpty(index))
						continue;
					bean.height = itemBean.getDataMap().get(index);
				} else if ("体重".equals(bean1.title)) {
					String index = AppCache.getInstance().getSnByTitle(context, "体重");
					if (ListUtils.isEmpty(index))
						continue;
					bean.weight = itemBean.getDataMap().get(index);
				}
			}
		}

		// Compute BMI from height and weight when the server did not provide one
		if (StringUtil.isEmpty(bean.bmi)) {
			// Both strings must be present. Float.parseFloat on non-numeric text, for example
			// "abc", throws NumberFormatException; the catch absorbs it and bmi simply stays
			// empty.
			if (!StringUtil.isEmpty(bean.height) && !StringUtil.isEmpty(bean.weight)) {
				try {
					float bmi = StandardValueUtils.getBMI(Float.parseFloat(bean.height), bean.weight);
					// Stored as the float's default string form, so a result of 22.5f becomes
					// "22.5".
					bean.bmi = bmi + "";
				} catch (Exception e) {

				}
			}
		}

		// Reached even when no field was filled, so callers can receive a bean whose fields are
		// all unset instead of null.
		callBack.onMeasureData(bean);
	}

	/**
	 * Stores the item-type list in AppCache before reporting success, so code run from
	 * finish(true) sees a non-null cached list.
	 */
	private static void getItemTypeData(final Context context, final FinishListener callBack) {
		BaseActivity2.ResultCallback resultCallback = new BaseActivity2.ResultCallback() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onResult(DataLoader loader, RequestInfo request, String code, ResponseData data, String msg) {
				if (code.equals("1")) {
					try {
						// Because of erasure, this cast checks only that the payload is an
						// ArrayList. Wrong element types would show up later, when dealData
						// iterates the list.
						ArrayList<ItemTypeBean> data1 = (ArrayList<ItemTypeBean>) data.getData();
						AppCache.getInstance().setItemTypeList(data1);
						callBack.finish(true);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (code.equals("-400") || code.equals("-100")) {

				} else if (!TextUtils.isEmpty(msg)) {

				}
				// Reached on any code other than "1", and on an exception thrown inside the
				// success branch.
				callBack.finish(false);
			}
		};
		ApiManager.getInstance().create(context, resultCallback, 1544, ApiService.class).requestItemTypeList();
	}

	/**
	 * Requests the latest records for the given card and classification and hands them to
	 * dealData. dealData calls the listener itself, which is why the success branch returns early.
	 */
	private static void getLastData(final Context context, String cardNo, String cardType, String classifySn,
			String dataId, final MeasureDataListener iGetMeasureDataCallBack) {
		BaseActivity2.ResultCallback resultCallback = new BaseActivity2.ResultCallback() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void onResult(DataLoader loader, RequestInfo request, String code, ResponseData data, String msg) {
				if (code.equals("1")) {
					try {
						ArrayList<ListItemBean> datas = (ArrayList<ListItemBean>) data.getData();
						dealData(context, datas, iGetMeasureDataCallBack);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (code.equals("-400") || code.equals("-100")) {

				} else if (!TextUtils.isEmpty(msg)) {

				}
				// Reached on any code other than "1", or when the cast or dealData throws inside
				// the try.
				iGetMeasureDataCallBack.onMeasureData(null);
			}
		};
		ApiManager.getInstance().create(context, resultCallback, 1548, ApiService.class)
				.requestLastData(cardNo, cardType, classifySn, dataId);
	}

	/**
	 * Registration must succeed first; after that, the cached type list decides whether one
	 * request is made or two are made in sequence.
	 */
	public static void getLastValue(final Context context,
			final String cardNo, final String cardType,
			final String classifySn, final String dataId,
			final MeasureDataListener iGetMeasureDataCallBack) {
		if (!AijkApi2.registerApi(context)) {
			iGetMeasureDataCallBack.onMeasureData(null);
			return;
		}
		// A list already cached by an earlier call skips the item-type request.
		if (AppCache.getInstance().getItemTypeList() != null) {
			getLastData(context, cardNo, cardType, classifySn, dataId, iGetMeasureDataCallBack);
		}else {
			// Item types must be loaded before the last values can be mapped
			getItemTypeData(context, new FinishListener() {
				
				@Override
				public void finish(boolean isSuccess) {
					if (isSuccess) {
						getLastData(context, cardNo, cardType, classifySn, dataId, iGetMeasureDataCallBack);
					}else {
						iGetMeasureDataCallBack.onMeasureData(null);
						// Besides the null result, the user sees a long toast; failing to load
						// item types is the only path in this class that shows one.
						Toast.makeText(context, "获取信息失败", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
