package com.selverio.android.common.util;

/**
 * The health platform's classify sn (类目编号) of each measuring category index used by the
 * screens: 0 blood pressure, 1 blood oxygen, 2 temperature, 3 ECG, 4 weight, 5 blood sugar,
 * 6 steps ("013", as the step screens query it), 7 body fat, 8 heart rate.
 */
public class CodeMapper {

    private static final String[] CLASSIFY_SN = {
            "xy", "xyang", "tw", "xdt", "tz", "xt", "013", "tzf", "xl"
    };

    /** The classify sn of the category, or "" for an index outside the table. */
    public static String codeForIndex(int index) {
        return index >= 0 && index < CLASSIFY_SN.length ? CLASSIFY_SN[index] : "";
    }
}
