/*
 * Delegates to Md5Util.hashString on the already-joined values; joining and ordering are left to
 * the caller.
 */
package com.dallavan.baselib.util;

import com.selverio.android.common.util.Md5Util;

/**
 * 请求签名：参数值按键名排序拼接后的 MD5（UTF-8，32 位小写十六进制），服务端以同样方式校验
 */
public class SignUtil {

    public static String sign(String joinedValues) {
        return Md5Util.hashString(joinedValues);
    }
}
