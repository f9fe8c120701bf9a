/*
 * Pins the reference ranges and parsing rules of the standard-value helpers against fixed inputs.
 * Most of the statuses are checked at or just past a boundary, and several helpers are called with
 * both string and numeric arguments. The weight status is checked before and after a height is
 * stored, and the spoken-number parser is given both digits and written-out numerals.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.utils.xfvoice.XFVoiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandardValueRulesTest {

    /**
     * Robolectric's application context, which the status helpers are given.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statusesFollowTheReferenceRanges() {
        assertEquals("high", StandardValueUtils.getSystolicStatus(context, "141"));
        // 141 is high but 140 is normal, so 140 itself lies inside the systolic range.
        assertEquals("normal", StandardValueUtils.getSystolicStatus(context, 140));
        assertEquals("low", StandardValueUtils.getDiastolicStatus(context, "59"));
        assertEquals("low", StandardValueUtils.getOxygenStatus(context, "93"));
        // Oxygen is accepted both as a percentage string ("93") and as a fraction (0.95f).
        assertEquals("normal", StandardValueUtils.getOxygenStatus(context, 0.95f));
        assertEquals("high", StandardValueUtils.getTemperatureStatus(context, 37.5f));
        assertEquals("high", StandardValueUtils.getFastingBloodStatus(context, "6.2"));
        assertEquals("high", StandardValueUtils.getPostprandialBloodStatus(context, "9.5"));
        // A placeholder "--" yields an empty status rather than an error.
        assertEquals("", StandardValueUtils.getRateStatus(context, "--"));
    }

    @Test
    public void weightIsRatedByBmiOnlyOnceTheHeightIsKnown() {
        // With no height stored, even 150 kg rates normal.
        assertEquals("normal", StandardValueUtils.getWeightStatus(context, 150f));
        StandardValueUtils.setHeight(context, "170");
        // 70 / 1.70² = 24.22, and the 0.001 tolerance shows the BMI comes back rounded to one
        // decimal, 24.2.
        assertEquals(24.2f, StandardValueUtils.getBMI(StandardValueUtils.getHeight(context), "70"), 0.001f);
        assertEquals("high", StandardValueUtils.getWeightStatus(context, 70f));
        // 60 / 2.89 = 20.8, which lies in the normal band.
        assertEquals("normal", StandardValueUtils.getWeightStatus(context, "60"));
        assertEquals("low", StandardValueUtils.getBMIStatus(context, 18.4f));
        // A height of zero gives a BMI of 0 instead of a division by zero.
        assertEquals(0f, StandardValueUtils.getBMI(0, 70f), 0f);
    }

    @Test
    public void sugarSlotsTellFastingFromAfterMeals() {
        assertEquals(8, StandardValueUtils.getSugarItem().length);
        assertTrue(StandardValueUtils.isBeforeEat("空腹血糖"));
        assertTrue(StandardValueUtils.isBeforeEat("晚餐前血糖"));
        assertFalse(StandardValueUtils.isBeforeEat("午餐后血糖"));
        // isBeforeEat returns a Boolean that is null for a title that names no meal slot.
        assertNull(StandardValueUtils.isBeforeEat("血糖"));
    }

    @Test
    public void spokenNumbersAreRead() {
        assertEquals("120", XFVoiceUtil.getNumberForText("高压120 "));
        assertEquals("4.5", XFVoiceUtil.getNumberForText("午餐后4.5"));
        // Written-out numerals are converted to digits, including the decimal word, as in 36.8.
        assertEquals("120", XFVoiceUtil.getNumberForText("高压一百二十"));
        assertEquals("36.8", XFVoiceUtil.getNumberForText("体温三十六点八"));
        // Text without a number yields an empty string.
        assertEquals("", XFVoiceUtil.getNumberForText("心率"));
    }
}
