package com.selverio.android.common.util;

import java.util.Collection;

/**
 * Null-safe emptiness checks for lists, text and value arrays.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * True when the array is null or empty, or when one of the values it holds is null.
     */
    public static boolean isEmpty(Object[] values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (Object value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }
}
