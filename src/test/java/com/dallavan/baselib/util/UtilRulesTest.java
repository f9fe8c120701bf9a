/*
 * Checks the DateUtil, PriceUtil, IdCardUtil, PhoneUtil and EncryptUtil rules with fixed inputs.
 * Dates relative to today are built from the current date.
 */
package com.dallavan.baselib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The rules the bills, schedules, family and account screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void datesConvertStepAndCompareByDay() {
        assertEquals("08:30", DateUtil.formatDate("2024-03-05 08:30:00", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        // Input that cannot be parsed comes back unchanged.
        assertEquals("not a date", DateUtil.formatDate("not a date", "yyyy-MM-dd", "HH:mm"));
        // 2024 is a leap year, so 02-28 steps to 02-29; isBefore is strict, so equal days give
        // false.
        assertEquals("2024-02-29", DateUtil.getNextDay("2024-02-28"));
        assertEquals("2024-03-01", DateUtil.getNextDay("2024-02-29"));
        assertEquals("2023-12-31", DateUtil.getPreviousDay("2024-01-01"));
        assertTrue(DateUtil.isBefore("2024-05-09", "2024-05-10"));
        assertFalse(DateUtil.isBefore("2024-05-10", "2024-05-10"));

        // Today is stepped one day each way, so these checks hold on any run date.
        String today = DateUtil.formatDate(new Date());
        String tomorrow = DateUtil.getNextDay(today);
        String yesterday = DateUtil.getPreviousDay(today);
        assertTrue(DateUtil.isTodayOrLater(today));
        assertFalse(DateUtil.isAfterToday(today));
        assertTrue(DateUtil.isTodayOrLater(tomorrow) && DateUtil.isAfterToday(tomorrow));
        assertFalse(DateUtil.isTodayOrLater(yesterday) || DateUtil.isAfterToday(yesterday));
    }

    @Test
    public void pricesRoundHalfUpAndSizeTheIntegerPart() {
        // The double 2.675 lies just below 2.675 in binary, yet the result must read ¥2.68; a
        // negative price puts the minus before ¥.
        assertEquals("¥2.68", PriceUtil.formatPrice(2.675));
        assertEquals("¥0.00", PriceUtil.formatPrice(0));
        assertEquals("-¥3.10", PriceUtil.formatPrice(-3.1));

        // In ¥12.50, the symbol at 0 and the decimals from 3 are size 12, and the integer digits
        // at 1 and 2 are size 16.
        SpannableStringBuilder text = PriceUtil.formatPrice(12.5, 12, 16);
        assertEquals("¥12.50", text.toString());
        assertArrayEquals(new int[]{12, 16, 12}, new int[]{sizeAt(text, 0), sizeAt(text, 1), sizeAt(text, 3)});
    }

    @Test
    public void idCardsNeedTheCheckDigitAndARealBirthDate() {
        // The check digit may be X in either case; digits 7–14 give the birth date, and the 17th
        // digit is even for 女 and odd for 男.
        assertTrue(IdCardUtil.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardUtil.isValidIdCard("11010519491231002x"));
        assertEquals("1949-12-31", IdCardUtil.getBirthday("11010519491231002X"));
        assertEquals("女", IdCardUtil.getGender("11010519491231002X"));
        assertTrue(IdCardUtil.isValidIdCard("110105200002290013"));
        assertEquals("男", IdCardUtil.getGender("110105200002290013"));

        // A wrong check digit, 1900-02-29 (1900 is not a leap year) and a 16-character number are
        // each rejected.
        assertFalse(IdCardUtil.isValidIdCard("110105194912310021"));
        assertFalse(IdCardUtil.isValidIdCard("110105190002290013"));
        assertFalse(IdCardUtil.isValidIdCard("1101051949123100"));
    }

    @Test
    public void mobilesAndPasswords() {
        assertTrue(PhoneUtil.isMobile("13800000001"));
        assertFalse(PhoneUtil.isMobile("12800000001"));
        // format keeps the first three and last four digits.
        assertFalse(PhoneUtil.isMobile("1380000000"));
        assertFalse(PhoneUtil.isMobile(null));
        assertEquals("138****0001", PhoneUtil.format("13800000001"));

        // The stand-in server stores and compares exactly this form.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptUtil.encrypt("123456"));
    }

    /**
     * Reads the first AbsoluteSizeSpan that covers the character at index.
     */
    private static int sizeAt(SpannableStringBuilder text, int index) {
        return text.getSpans(index, index + 1, AbsoluteSizeSpan.class)[0].getSize();
    }
}
