/*
 * Checks mainland mobile numbers against a regex after trimming them. For display, an 11-character
 * string is masked by replacing characters 3 to 6 with four asterisks.
 */
package com.dallavan.baselib.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号校验与显示
 */
public class PhoneUtil {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 显示用：11 位号码隐去中间四位，如 138****0001；其他长度原样返回
     */
    public static String format(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Unlike isMobile this does not trim, so padded input is returned unmasked.
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
