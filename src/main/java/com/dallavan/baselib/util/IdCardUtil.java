/*
 * Validates mainland identity numbers and reads the birthday and gender from them. Numbers of both
 * lengths must carry a real birth date no later than now. An 18-digit number must also match its
 * check character, which is computed from weighted digits mod 11.
 */
package com.dallavan.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号：18 位（末位校验码，可为 X）或旧的 15 位
 */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let a lowercase x check character and surrounding spaces pass.
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{15}")) {
            return birthDate(id) != null;
        }
        if (!id.matches("\\d{17}[\\dX]") || birthDate(id) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes CHECK_CODES; e.g. a sum of 100 gives index 1 and
        // requires check character 0.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    /**
     * 出生日期 yyyy-MM-dd（号码须有效）
     */
    public static String getBirthday(String idCard) {
        String digits = birthDigits(idCard.trim());
        return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
    }

    /**
     * 顺序码末位（18 位第 17 位，15 位第 15 位）奇数为男，偶数为女
     */
    public static String getGender(String idCard) {
        String id = idCard.trim();
        char c = id.length() == 15 ? id.charAt(14) : id.charAt(16);
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    private static String birthDigits(String id) {
        // A 15-digit number holds a six-digit birth date at positions 6 to 11, which is read as
        // 19xx; an 18-digit number holds eight digits at positions 6 to 13.
        return id.length() == 15 ? "19" + id.substring(6, 12) : id.substring(6, 14);
    }

    /** 出生日期须是真实的日期，且不晚于今天 */
    private static Date birthDate(String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as month 13 or day 32 instead of
        // rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(birthDigits(id));
            return date.after(new Date()) ? null : date;
        } catch (ParseException e) {
            return null;
        }
    }
}
