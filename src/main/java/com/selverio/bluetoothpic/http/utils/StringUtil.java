/*
 * Blank test: trim strips only characters up to U+0020, so other Unicode spaces count as content.
 */
package com.selverio.bluetoothpic.http.utils;

public class StringUtil {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
