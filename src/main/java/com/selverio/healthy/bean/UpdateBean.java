/*
 * Holds one person's identity and measurement details plus a list of device readings, and turns
 * them into upload payloads. toJson nests the fields and the device array under a "data" key.
 * toMap gives flat string pairs, with the devices written as one JSON string. Both device
 * serializers loop over devicesList directly, so callers fill it with setDevice or setDevices
 * first. devicesToString also stores its output in the devices field, and equality and hashing use
 * only cardType, cardNo and dataId.
 */
package com.selverio.healthy.bean;

import com.selverio.android.common.util.JsonUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.AijkApiException2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBean implements Serializable, Cloneable {

	public String cardType;
	public String cardNo;
	public String name;
	public String mobile;
	public String birthday;
	public String age;
	public String sex;
	public String inputer;//录入人姓名
	public String dataId;
	public String merchantSn;//商户编号
	public String measureDate;

	public String summary;

	public String suggest;
	public String devices;


	/**
	 * Created lazily by setDevice and null until setDevice or setDevices runs; a clone shares this
	 * same list with its source.
	 */
	private List<Devices> devicesList;

	/**
	 * Copies the identity fields plus inputer and dataId only; merchantSn, measureDate, summary,
	 * suggest and the device list stay null, so the copy gets its own list on its first setDevice
	 * and never touches the source's devices.
	 */
	public static UpdateBean instanceHeart(UpdateBean bean){
		UpdateBean newString = new UpdateBean();
		newString.cardNo = bean.cardNo;
		newString.cardType = bean.cardType;
		newString.name = bean.name;
		newString.mobile = bean.mobile;
		newString.birthday = bean.birthday;
		newString.age = bean.age;
		newString.sex = bean.sex;
		newString.inputer = bean.inputer;
		newString.dataId = bean.dataId;

		return newString;
	}

	public void clearDevice(){
		if(devicesList!=null){
			devicesList.clear();
		}
	}

	public void setDevice(Devices device){
		if(devicesList==null){
			devicesList = new ArrayList<Devices>();
		}
		devicesList.add(device);
	}

	/**
	 * Keeps the caller's list reference, so later clearDevice or setDevice calls change that same
	 * list.
	 */
	public void setDevices(List<Devices> devices){
		this.devicesList = devices;
	}

	public List<Devices> getDevices(){
		return devicesList;
	}

	/**
	 * Object.clone copies field references, so the clone and the original share devicesList and
	 * clearDevice on either empties both; null is returned only when the exception is caught.
	 */
	@Override
	public Object clone() {
		UpdateBean box = null;
		try {
			box = (UpdateBean) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return box;
	}


	@Override
	public String toString() {
		return name;
	}

	/**
	 * Builds one JSON object per device; an empty deviceSn aborts the whole array with a "500"
	 * exception, and measureDate and summary are added only when ListUtils.isEmpty reports them
	 * non-empty.
	 */
	public JSONArray devicesToJsonArray() throws AijkApiException2 {
		JSONArray jDevices = new JSONArray();

		for(Devices device : devicesList){
			JSONObject jDevice = new JSONObject();

			if (ListUtils.isEmpty(device.deviceSn)) {
				throw new AijkApiException2("500", "deviceSn 不能为空");
			} else {
				JsonUtils.put(jDevice, "deviceSn", device.deviceSn);
			}
			if (ListUtils.isEmpty(device.deviceTitle)) {
				JsonUtils.put(jDevice, "deviceTitle", device.deviceTitle);
			}
			if (ListUtils.isEmpty(device.deviceModel)) {
				JsonUtils.put(jDevice, "deviceModel", device.deviceModel);
			}
			if (!ListUtils.isEmpty(device.measureDate)) {
				JsonUtils.put(jDevice, "measureDate", device.measureDate);

			}
			if (!ListUtils.isEmpty(device.summary)) {
				JsonUtils.put(jDevice, "summary", device.summary);
			}
			// These three keys are put for every device whatever their values.
			JsonUtils.put(jDevice,"inputer",device.inputer);
			JsonUtils.put(jDevice,"deviceModel",device.deviceModel);
			JsonUtils.put(jDevice,"deviceTitle",device.deviceTitle);

			JsonUtils.put(jDevice, "items", device.getJSONArrayItems());
			jDevices.put(jDevice);
		}
		return jDevices;
	}

	/**
	 * Stricter than devicesToJsonArray: it requires measureDate as well as deviceSn, and it saves
	 * the result in the devices field before returning it.
	 */
	public String devicesToString() throws AijkApiException2 {
		JSONArray jDevices = new JSONArray();

		for(Devices device : devicesList){
			JSONObject jDevice = new JSONObject();

			if (ListUtils.isEmpty(device.deviceSn)) {
				throw new AijkApiException2("500", "deviceSn 不能为空");
			} else {
				JsonUtils.put(jDevice, "deviceSn", device.deviceSn);
			}
			if (!ListUtils.isEmpty(device.deviceTitle)) {
				JsonUtils.put(jDevice, "deviceTitle", device.deviceTitle);
			}
			if (!ListUtils.isEmpty(device.deviceModel)) {
				JsonUtils.put(jDevice, "deviceModel", device.deviceModel);
			}
			if (ListUtils.isEmpty(device.measureDate)) {
				throw new AijkApiException2("500", "measureDate 不能为空");
			} else {
				JsonUtils.put(jDevice, "measureDate", device.measureDate);
			}
			if (!ListUtils.isEmpty(device.summary)) {
				JsonUtils.put(jDevice, "summary", device.summary);
			}
			JsonUtils.put(jDevice, "items", device.getJSONArrayItems());
			jDevices.put(jDevice);
		}
		devices = jDevices.toString();
		return devices;
	}

	/**
	 * Checks none of the person fields, only each device's deviceSn; for example, a bean with just
	 * name and one device yields {"data":{"name":...,"devices":[...]}}.
	 */
	public JSONObject toJson() throws AijkApiException2 {
		JSONObject jSelf = new JSONObject();

		JsonUtils.put(jSelf, "cardNo", cardNo);
		JsonUtils.put(jSelf, "cardType", cardType);
		JsonUtils.put(jSelf, "name", name);
		JsonUtils.put(jSelf, "mobile", mobile);
		JsonUtils.put(jSelf, "birthday", birthday);

		JsonUtils.put(jSelf, "age", age);
		JsonUtils.put(jSelf, "sex", sex);
		JsonUtils.put(jSelf, "merchantSn", merchantSn);
		JsonUtils.put(jSelf, "measureDate", measureDate);

		JsonUtils.put(jSelf, "summary", summary);

		JsonUtils.put(jSelf, "suggest", suggest);
		JsonUtils.put(jSelf, "dataId", dataId);

		JsonUtils.put(jSelf, "devices", devicesToJsonArray());


		JSONObject jData = new JSONObject();
		JsonUtils.put(jData, "data", jSelf);

		return jData;
	}

	/**
	 * Required fields are checked in the order cardType, cardNo, name, age, sex, and the first
	 * empty one throws, so a bean missing both name and sex reports only name. Optional fields go
	 * in as they are, null included.
	 */
	public Map<String, String> toMap() throws AijkApiException2 {
		Map<String, String> map = new HashMap<String, String>();

		if (StringUtil.isEmpty(cardType)) {
			throw new AijkApiException2("500", "cardType 不能为空");
		}
		if (StringUtil.isEmpty(cardNo)) {
			throw new AijkApiException2("500", "cardNo 不能为空");
		}
		if (StringUtil.isEmpty(name)) {
			throw new AijkApiException2("500", "name 不能为空");
		}
		if (StringUtil.isEmpty(age)) {
			throw new AijkApiException2("500", "age 不能为空");
		}
		if (StringUtil.isEmpty(sex)) {
			throw new AijkApiException2("500", "sex 不能为空");
		}
		map.put("cardNo", cardNo);
		map.put("cardType", cardType);
		map.put("name", name);
		map.put("mobile", mobile);
		map.put("birthday", birthday);

		map.put("age", age);
		map.put("sex", sex);

		map.put("merchantSn", merchantSn);
		map.put("measureDate",measureDate);

		map.put("summary",summary);

		map.put("suggest",suggest);
		// Runs last, so device errors surface only after the person fields pass, and it overwrites
		// the devices field as a side effect.
		map.put("devices", devicesToString());

		return map;
	}

	/**
	 * Two beans with the same cardType, cardNo and dataId are equal even if name or devices
	 * differ; a null field matches only another null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		UpdateBean that = (UpdateBean) o;

		if (cardType != null ? !cardType.equals(that.cardType) : that.cardType != null)
			return false;
		if (cardNo != null ? !cardNo.equals(that.cardNo) : that.cardNo != null) return false;
		return dataId != null ? dataId.equals(that.dataId) : that.dataId == null;

	}

	@Override
	public int hashCode() {
		// Hashes the same three fields as equals, so equal beans always produce equal hash codes.
		int result = cardType != null ? cardType.hashCode() : 0;
		result = 31 * result + (cardNo != null ? cardNo.hashCode() : 0);
		result = 31 * result + (dataId != null ? dataId.hashCode() : 0);
		return result;
	}
}
