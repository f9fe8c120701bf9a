/*
 * Shared constants for health measurements: default lower and upper bounds per measurement, the
 * normal/low/high status strings, unit labels, codes for where a value came from, string keys with
 * a JKJC_ prefix, and two temperature-device codes. The class has no methods or state, and every
 * member is a public static final primitive or String compile-time constant. Java inlines such
 * constants into the classes that read them, so after changing a value those readers must be
 * recompiled to see it.
 */
package com.selverio.healthy.utils;

public class HealthyValue {
	/**
	 * Default step goal as a plain int count of steps.
	 */
	public static final int STEP_TARGET = 10000;

	/**
	 * BMI bounds. Float literals equal Float.parseFloat of the same text, so parseFloat("23.9") ==
	 * 23.9f and a boundary reading compares as exactly equal.
	 */
	public static final float BMI_LOWER_VALUE = 18.5f;
	public static final float BMI_UPPER_VALUE = 23.9f;

	/**
	 * Fasting blood sugar bounds as floats. The upper bound 6.10 lies below the postprandial lower
	 * bound 6.70, so the two ranges do not overlap.
	 */
	public static final float FASTING_BLOOD_LOWER_VALUE = 3.89f;
	public static final float FASTING_BLOOD_UPPER_VALUE = 6.10f;

	/** 血氧饱和度下限 */
	public static final float OXYGEN_SATURATION_LOWER_VALUE = 0.94f;

	/**
	 * Postprandial blood sugar bounds; as with the other float bounds, parseFloat("9.4") == 9.4f.
	 */
	public static final float POSTPRANDIAL_BLOOD_LOWER_VALUE = 6.70f;
	public static final float POSTPRANDIAL_BLOOD_UPPER_VALUE = 9.4f;

	/**
	 * Blood pressure bounds are ints, unlike the float bounds above, so a comparison against a
	 * float reading widens the int to float.
	 */
	public static final int SYSTOLIC_PRESSURE_LOWER_VALUE = 90;
	public static final int SYSTOLIC__PRESSURE_UPPER_VALUE = 140;

	public static final int DIASTOLIC_PRESSURE_LOWER_VALUE = 60;
	public static final int DIASTOLIC_PRESSURE_UPPER_VALUE = 90;

	/**
	 * Pulse rate bounds 60 and 100 as ints, the same pair of numbers used for the diastolic lower
	 * bound and upper bound of 60 and 90 only at the low end.
	 */
	public static final int PULSE_RATE_LOWER_VALUE = 60;
	public static final int PULSE_RATE_UPPER_VALUE = 100;

	/**
	 * Body temperature bounds as floats, 36.1 and 37.0.
	 */
	public static final float TEMPERATURE_LOWER_VALUE = 36.1f;
	public static final float TEMPERATURE_UPPER_VALUE = 37.0f;

	/**
	 * Status labels; any code that compares them as strings needs these exact lower-case values.
	 */
	public static final String TARGET_NORMAL = "normal";
	public static final String TARGET_LOW = "low";
	public static final String TARGET_HIGH = "high";

	/**
	 * Display unit labels. UNIT_BLOOD_PULZE "bpm" and UNIT_XINLV "BPM" differ only in letter case.
	 */
	public static final String UNIT_BLOOD_PRESSURE = "mmHg";
	public static final String UNIT_BLOOD_PULZE = "bpm";
	public static final String UNIT_BLOOD_SUGAR = "mmol/L";
	public static final String UNIT_OXYGEN = "%";
	public static final String UNIT_TEMPERATURE = "℃";
	public static final String UNIT_BUSHU = "步";
	public static final String UNIT_HEIGHT = "cm";
	public static final String UNIT_WEIGHT = "kg";
	public static final String UNIT_XINLV = "BPM";

	/**
	 * String codes for where an upload came from. The int SOURCE_TYPE_ codes below use the same
	 * manual, device and phone names, but nothing in this class converts between the two sets.
	 */
	public static final String UPLOAD_TYPE_MANUAL = "00";
	public static final String UPLOAD_TYPE_DEVICE = "100";
	public static final String UPLOAD_TYPE_PHONE = "mobile";

	// 三种来源
	/** 1，手动输入 */
	public static final int SOURCE_TYPE_MANUAL = 1;
	/** 2.设备获取 */
	public static final int SOURCE_TYPE_DEVICE = 2;
	/** 3.手机步数 */
	public static final int SOURCE_TYPE_PHONE = 3;

	/**
	 * JKJC_ strings are lookup keys, and many come in pairs where the _LAST variant adds a suffix,
	 * for example JKJC_BMI_LOWER and JKJC_BMI_LOWER_LAST. Renaming a value breaks matching with
	 * anything saved under the old text.
	 */
	public static final String JKJC_HEIGHT = "jkjc_height";
	public static final String JKJC_BMI_LOWER_LAST = "jkjc_bmi_lower_last";
	public static final String JKJC_BMI_UPPER_LAST = "jkjc_bmi_upper_last";
	public static final String JKJC_BMI_LOWER = "jkjc_bmi_lower";
	public static final String JKJC_BMI_UPPER = "jkjc_bmi_upper";

	public static final String JKJC_SYSTOLIC_UPPER = "jkjc_systolic_upper";
	public static final String JKJC_SYSTOLIC_LOWER = "jkjc_systolic_lower";
	public static final String JKJC_SYSTOLIC_LAST = "jkjc_systolic_last";
	public static final String JKJC_SYSTOLIC_LOWER_LAST = "jkjc_systolic_lower_last";
	public static final String JKJC_DIASTOLIC_UPPER = "jkjc_diastolic_upper";
	public static final String JKJC_DIASTOLIC_LOWER = "jkjc_diastolic_lower";
	public static final String JKJC_DIASTOLIC_LAST = "jkjc_diastolic_last";
	public static final String JKJC_RATE_LOWER = "jkjc_rate_lower";
	public static final String JKJC_RATE_UPPER = "jkjc_rate_upper";

	/**
	 * The stored text uses "oxy", not the constant's spelling, so search for it by value.
	 */
	public static final String JKJC_OXYGEN_LOWE = "jkjc_oxy_lower";

	public static final String JKJC_TEMPERATURE_UPPER = "jkjc_temperature_upper";
	public static final String JKJC_TEMPERATURE_LOWER = "jkjc_temperature_lower";

	public static final String JKJC_STEP_TARGET = "jkjc_step_target";

	public static final String JKJC_FASTING_BLOOD_UPPER = "jkjc_fasting_blood_upper";
	public static final String JKJC_FASTING_BLOOD_UPPER_LAST = "jkjc_fasting_blood_upper_last";
	public static final String JKJC_FASTING_BLOOD_LOWER = "jkjc_fasting_blood_lower";
	public static final String JKJC_FASTING_BLOOD_LOWER_LAST = "jkjc_fasting_blood_lower_last";
	public static final String JKJC_POSTPRANDIAL_BLOOD_UPPER = "jkjc_postprandial_blood_upper";
	public static final String JKJC_POSTPRANDIAL_BLOOD_UPPER_LAST = "jkjc_postprandial_blood_upper_last";
	public static final String JKJC_POSTPRANDIAL_BLOOD_LOWER = "jkjc_postprandial_blood_lower";
	public static final String JKJC_POSTPRANDIAL_BLOOD_LOWER_LAST = "jkjc_postprandial_blood_lower_last";
	/**
	 * Pair of keys for the fasting flag, following the same plain and _LAST pattern as the bound
	 * keys.
	 */
	public static final String JKJC_IS_ADD_FASTING_LAST = "jkjc_is_add_fasting_last";
	public static final String JKJC_IS_ADD_FASTING = "jkjc_is_add_fasting";

	public static final String JKJC_OXYGEN_LOWE_LAST = "jkjc_oxy_lower_last";

	public static final String JKJC_TEMPERATURE_LOWER_LAST = "jkjc_temperature_lower_last";
	public static final String JKJC_TEMPERATURE_UPPER_LAST = "jkjc_temperature_upper_last";

	public static final String JKJC_RATE_LOWER_LAST = "jkjc_rate_lower_last";
	public static final String JKJC_RATE_UPPER_LAST = "jkjc_rate_upper_last";

	// 步数目标
	public static final String JKJC_TODAY_STEP = "jkjc_today_step";
	public static final String JKJC_TODAY_STEP_LAST = "jkjc_today_step_last";
	public static final String JKJC_STEP_TARGET_LAST = "jkjc_step_target_last";

	// 身高
	public static final String JKJC_HEIGHT_LAST = "jkjc_height_last";
	// 血糖类型(餐前，餐后)
	public static final String JKJC_SUGAR_TYPE = "JKJC_SUGAR_TYPE";
	// 体温设备类型
	public static final String JKJC_TEMPERATURE_DEVICE_TYPE = "JKJC_temperature_device_type";
	/**
	 * Int codes 0 and 1 distinguish two temperature device kinds and must stay distinct.
	 */
	public static final int DEVICE_TYPE_TEMPERATURE_BONGMI = 0;
	public static final int DEVICE_TYPE_TEMPERATURE_MEDXING_IRT = 1;
}
