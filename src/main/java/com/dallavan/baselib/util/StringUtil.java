package com.dallavan.baselib.util;

/**
 * 字符串
 */
public class StringUtil {

    /**
     * 把 src 中所有 target 换成 replacement；src 为 null 时返回 ""，target 为空时原样返回
     */
    public static String replace(String src, String target, String replacement) {
        if (src == null) {
            return "";
        }
        if (target == null || target.length() == 0) {
            return src;
        }
        return src.replace(target, replacement == null ? "" : replacement);
    }
}
