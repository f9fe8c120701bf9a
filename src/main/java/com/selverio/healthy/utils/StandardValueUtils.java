/*
 * Reads each reference bound from the jkjc_standard preferences under a HealthyValue key, falling
 * back to the matching HealthyValue default when nothing is stored. The status methods compare a
 * reading with those bounds through status; each String overload parses first and returns "" for
 * null or non-numeric text. Weight bounds are not stored but derived from the BMI bounds and the
 * saved height. The same file also keeps the chosen sugar period, the height, the step switch and
 * the thermometer type.
 */
package com.selverio.healthy.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 各项指标的参考范围（可在本地保存，默认取 HealthyValue）、判断偏高/偏低/正常，以及身高、血糖时段、计步开关等设置
 */
public class StandardValueUtils {

	private static final String NAME = "jkjc_standard";

	/**
	 * The order matters: index 1 is the default period in getSugarType, and getSugarItem hands out
	 * copies of this array.
	 */
	private static final String[] SUGAR_ITEMS = {"凌晨", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前"};

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A key must be read with the type it was written with; SharedPreferences throws
	 * ClassCastException on a mismatch instead of returning the default.
	 */
	private static int getInt(Context context, String key, int def) {
		return sp(context).getInt(key, def);
	}

	private static float getFloat(Context context, String key, float def) {
		return sp(context).getFloat(key, def);
	}

	/**
	 * Blood pressure and rate bounds are whole numbers, and a stored value always replaces the
	 * HealthyValue default.
	 */
	public static int getStandardSystolicUpper(Context context) {
		return getInt(context, HealthyValue.JKJC_SYSTOLIC_UPPER, HealthyValue.SYSTOLIC__PRESSURE_UPPER_VALUE);
	}

	public static int getStandardSystolicLower(Context context) {
		return getInt(context, HealthyValue.JKJC_SYSTOLIC_LOWER, HealthyValue.SYSTOLIC_PRESSURE_LOWER_VALUE);
	}

	public static int getStandardDiastolicUpper(Context context) {
		return getInt(context, HealthyValue.JKJC_DIASTOLIC_UPPER, HealthyValue.DIASTOLIC_PRESSURE_UPPER_VALUE);
	}

	public static int getStandardDiastolicLower(Context context) {
		return getInt(context, HealthyValue.JKJC_DIASTOLIC_LOWER, HealthyValue.DIASTOLIC_PRESSURE_LOWER_VALUE);
	}

	public static int getStandardRateUpper(Context context) {
		return getInt(context, HealthyValue.JKJC_RATE_UPPER, HealthyValue.PULSE_RATE_UPPER_VALUE);
	}

	public static int getStandardRateLower(Context context) {
		return getInt(context, HealthyValue.JKJC_RATE_LOWER, HealthyValue.PULSE_RATE_LOWER_VALUE);
	}

	/**
	 * 血氧下限，为比例（0.94）
	 */
	public static float getStandardOxygenLower(Context context) {
		return getFloat(context, HealthyValue.JKJC_OXYGEN_LOWE, HealthyValue.OXYGEN_SATURATION_LOWER_VALUE);
	}

	/**
	 * Temperature, blood sugar and BMI bounds are floats, read the same way.
	 */
	public static float getStandardTemperatureUpper(Context context) {
		return getFloat(context, HealthyValue.JKJC_TEMPERATURE_UPPER, HealthyValue.TEMPERATURE_UPPER_VALUE);
	}

	public static float getStandardTemperatureLower(Context context) {
		return getFloat(context, HealthyValue.JKJC_TEMPERATURE_LOWER, HealthyValue.TEMPERATURE_LOWER_VALUE);
	}

	public static float getStandardFastingBloodUpper(Context context) {
		return getFloat(context, HealthyValue.JKJC_FASTING_BLOOD_UPPER, HealthyValue.FASTING_BLOOD_UPPER_VALUE);
	}

	public static float getStandardFastingBloodLower(Context context) {
		return getFloat(context, HealthyValue.JKJC_FASTING_BLOOD_LOWER, HealthyValue.FASTING_BLOOD_LOWER_VALUE);
	}

	public static float getStandardPostprandialBloodUpper(Context context) {
		return getFloat(context, HealthyValue.JKJC_POSTPRANDIAL_BLOOD_UPPER, HealthyValue.POSTPRANDIAL_BLOOD_UPPER_VALUE);
	}

	public static float getStandardPostprandialBloodLower(Context context) {
		return getFloat(context, HealthyValue.JKJC_POSTPRANDIAL_BLOOD_LOWER, HealthyValue.POSTPRANDIAL_BLOOD_LOWER_VALUE);
	}

	public static float getStandardBMIUpper(Context context) {
		return getFloat(context, HealthyValue.JKJC_BMI_UPPER, HealthyValue.BMI_UPPER_VALUE);
	}

	public static float getStandardBMILower(Context context) {
		return getFloat(context, HealthyValue.JKJC_BMI_LOWER, HealthyValue.BMI_LOWER_VALUE);
	}

	/**
	 * 体重上限 = BMI 上限 × 身高²（kg，一位小数）；未设身高时为 0
	 */
	public static float getStandardWeightUpper(Context context) {
		return weightForBMI(getHeight(context), getStandardBMIUpper(context));
	}

	/**
	 * Uses the BMI lower bound with the same height.
	 */
	public static float getStandardWeightLower(Context context) {
		return weightForBMI(getHeight(context), getStandardBMILower(context));
	}

	/**
	 * Example: 170 cm and BMI 24 give 24 × 1.7² = 69.36; ×10 is 693.6, rounded to 694, so 69.4 kg.
	 * A height of 0 gives 0.
	 */
	private static float weightForBMI(float heightCm, float bmi) {
		float m = heightCm / 100f;
		return Math.round(bmi * m * m * 10) / 10f;
	}

	public static int getStandardStepTarget(Context context) {
		return getInt(context, HealthyValue.JKJC_STEP_TARGET, HealthyValue.STEP_TARGET);
	}

	/**
	 * Both bounds count as normal: with lower 90 and upper 140, 140 is normal and 140.5 is high.
	 * NaN fails both comparisons and reads as normal.
	 */
	private static String status(float value, float lower, float upper) {
		if (value > upper) {
			return HealthyValue.TARGET_HIGH;
		} else if (value < lower) {
			return HealthyValue.TARGET_LOW;
		}
		return HealthyValue.TARGET_NORMAL;
	}

	/**
	 * 数值文本转 float；空或不是数字时为 null
	 */
	private static Float parse(String value) {
		if (value == null) {
			return null;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static String getSystolicStatus(Context context, float value) {
		return status(value, getStandardSystolicLower(context), getStandardSystolicUpper(context));
	}

	/**
	 * Like every String overload here, it returns "" instead of a status when the text does not
	 * parse.
	 */
	public static String getSystolicStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getSystolicStatus(context, v);
	}

	public static String getDiastolicStatus(Context context, float value) {
		return status(value, getStandardDiastolicLower(context), getStandardDiastolicUpper(context));
	}

	public static String getDiastolicStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getDiastolicStatus(context, v);
	}

	public static String getRateStatus(Context context, float value) {
		return status(value, getStandardRateLower(context), getStandardRateUpper(context));
	}

	public static String getRateStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getRateStatus(context, v);
	}

	/**
	 * 血氧只有偏低；读数可为百分数（98）或比例（0.98）
	 */
	public static String getOxygenStatus(Context context, float value) {
		// Readings above 1 are taken as percentages: 98 becomes 0.98, and 93 becomes 0.93, which
		// is low against a 0.94 bound. A reading of exactly 1 stays 1.
		float fraction = value > 1 ? value / 100f : value;
		return fraction < getStandardOxygenLower(context) ? HealthyValue.TARGET_LOW : HealthyValue.TARGET_NORMAL;
	}

	public static String getOxygenStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getOxygenStatus(context, v);
	}

	public static String getTemperatureStatus(Context context, float value) {
		return status(value, getStandardTemperatureLower(context), getStandardTemperatureUpper(context));
	}

	public static String getTemperatureStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getTemperatureStatus(context, v);
	}

	/**
	 * 未设身高时无法判断，为正常
	 */
	public static String getWeightStatus(Context context, float value) {
		// Without a height, both weight bounds would be 0 and every positive weight would read
		// high, so this check returns normal first.
		if (getHeight(context) == 0) {
			return HealthyValue.TARGET_NORMAL;
		}
		return status(value, getStandardWeightLower(context), getStandardWeightUpper(context));
	}

	public static String getWeightStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getWeightStatus(context, v);
	}

	public static String getBMIStatus(Context context, float value) {
		return status(value, getStandardBMILower(context), getStandardBMIUpper(context));
	}

	public static String getBMIStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getBMIStatus(context, v);
	}

	public static String getFastingBloodStatus(Context context, float value) {
		return status(value, getStandardFastingBloodLower(context), getStandardFastingBloodUpper(context));
	}

	public static String getFastingBloodStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getFastingBloodStatus(context, v);
	}

	public static String getPostprandialBloodStatus(Context context, float value) {
		return status(value, getStandardPostprandialBloodLower(context), getStandardPostprandialBloodUpper(context));
	}

	public static String getPostprandialBloodStatus(Context context, String value) {
		Float v = parse(value);
		return v == null ? "" : getPostprandialBloodStatus(context, v);
	}

	/**
	 * 血糖时段，与手动录入的时间表（05:59、07:29 ... 23:59 截止）一一对应
	 */
	public static String[] getSugarItem() {
		// Returns a copy, so callers cannot change the shared order that getSugarType's default
		// depends on.
		return SUGAR_ITEMS.clone();
	}

	/**
	 * 血糖项目名（如"午餐后血糖"）是否为餐前；餐后为 false，认不出时为 null
	 */
	public static Boolean isBeforeEat(String title) {
		if (title == null) {
			return null;
		}
		// "后" is tested first, so any title containing it counts as after a meal. "睡前血糖" and
		// "凌晨血糖" give true; a title with none of the markers gives null, which callers must check
		// before unboxing.
		if (title.contains("后")) {
			return false;
		}
		if (title.contains("前") || title.contains("空腹") || title.contains("凌晨")) {
			return true;
		}
		return null;
	}

	/**
	 * 所选测量时间的血糖项目名（如"空腹血糖"）
	 */
	public static String getSugarType(Context context) {
		// "血糖" is appended on read, so setSugarType expects a bare period such as an entry of
		// getSugarItem. When nothing is stored the result is "空腹血糖".
		return sp(context).getString(HealthyValue.JKJC_SUGAR_TYPE, SUGAR_ITEMS[1]) + "血糖";
	}

	public static void setSugarType(Context context, String type) {
		sp(context).edit().putString(HealthyValue.JKJC_SUGAR_TYPE, type).apply();
	}

	/**
	 * 身高（cm），未设置为 0
	 */
	public static float getHeight(Context context) {
		return getFloat(context, HealthyValue.JKJC_HEIGHT, 0f);
	}

	public static void setHeight(Context context, String height) {
		// Text that does not parse leaves the stored height unchanged. "0" is stored and makes
		// weight checks return normal.
		Float h = parse(height);
		if (h != null) {
			sp(context).edit().putFloat(HealthyValue.JKJC_HEIGHT, h).apply();
		}
	}

	/**
	 * BMI = 体重(kg) / 身高(m)²，一位小数；身高为 0 时为 0
	 */
	public static float getBMI(float heightCm, float weight) {
		// The guard prevents a division by zero height. Example: 65 kg at 170 cm is 65 / 2.89 =
		// 22.49; ×10 is 224.9, rounded to 225, so 22.5.
		if (heightCm <= 0) {
			return 0f;
		}
		float m = heightCm / 100f;
		return Math.round(weight / (m * m) * 10) / 10f;
	}

	public static float getBMI(float heightCm, String weight) {
		Float w = parse(weight);
		// Unparseable weight text gives 0, the same result as a missing height.
		return w == null ? 0f : getBMI(heightCm, w);
	}

	/**
	 * 今天的步数（计步服务按日期保存的值）
	 */
	public static String getTodayStep(Context context) {
		// The key must use the same yyyy-MM-dd form as whatever saved the steps through
		// SPUtils.setDayDate. A new formatter is built per call, so no SimpleDateFormat instance
		// is shared between threads.
		return SPUtils.getDayDate(context, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
	}

	public static void setBUSHUEnabled(Context context, boolean enabled) {
		// The switch stays off until it is set to true.
		sp(context).edit().putBoolean("jkjc_bushu_enabled", enabled).apply();
	}

	public static boolean isBUSHUEnabled(Context context) {
		return sp(context).getBoolean("jkjc_bushu_enabled", false);
	}

	/**
	 * 体温计类型：HealthyValue.DEVICE_TYPE_TEMPERATURE_*
	 */
	public static void setTiWenDeviceType(Context context, int type) {
		sp(context).edit().putInt(HealthyValue.JKJC_TEMPERATURE_DEVICE_TYPE, type).apply();
	}

	public static int getTiWenDeviceType(Context context) {
		// Falls back to a HealthyValue default type when none has been saved.
		return getInt(context, HealthyValue.JKJC_TEMPERATURE_DEVICE_TYPE, HealthyValue.DEVICE_TYPE_TEMPERATURE_MEDXING_IRT);
	}

	/**
	 * 数据来源：00 手动录入，mobile 手机测量，其余为设备测量
	 */
	public static String getMeasureType(String deviceSn) {
		// The constants are compared on the left, so a null deviceSn falls through to "设备测量".
		if (HealthyValue.UPLOAD_TYPE_MANUAL.equals(deviceSn)) {
			return "手动录入";
		} else if (HealthyValue.UPLOAD_TYPE_PHONE.equals(deviceSn)) {
			return "手机测量";
		}
		return "设备测量";
	}
}
