/*
 * Sorts a Class object into broad value kinds: integer, long, double, any number, string-like,
 * boolean, list-like or map-like. Each check answers false for null and otherwise tests the
 * primitive and boxed forms with isAssignableFrom. The checks are independent, so one class can
 * match several, such as Integer matching both isInt and isNumber.
 */
package com.selverio.android.common.util;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

public class TypeUtils {

    /**
     * For a primitive class isAssignableFrom is true only for that same primitive, so long.class
     * does not count as int; Integer is final, so the boxed test matches only Integer itself.
     */
    public static boolean isInt(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (int.class.isAssignableFrom(cls)) {
            return true;

        } else if (Integer.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    public static boolean isLong(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (long.class.isAssignableFrom(cls)) {
            return true;

        } else if (Long.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    public static boolean isDouble(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (double.class.isAssignableFrom(cls)) {
            return true;

        } else if (Double.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    /**
     * Covers the six numeric primitives plus every Number subclass, such as Integer or BigDecimal;
     * char and boolean are not counted as numbers.
     */
    public static boolean isNumber(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (byte.class.isAssignableFrom(cls)) {
            return true;

        } else if (short.class.isAssignableFrom(cls)) {
            return true;

        } else if (int.class.isAssignableFrom(cls)) {
            return true;

        } else if (long.class.isAssignableFrom(cls)) {
            return true;

        } else if (float.class.isAssignableFrom(cls)) {
            return true;

        } else if (double.class.isAssignableFrom(cls)) {
            return true;

        } else if (Number.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    /**
     * Treats char and Character as string-like, so a single character matches alongside String.
     */
    public static boolean isString(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (String.class.isAssignableFrom(cls)) {
            return true;

        } else if (char.class.isAssignableFrom(cls)) {
            return true;

        } else if (Character.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    public static boolean isBoolean(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (boolean.class.isAssignableFrom(cls)) {
            return true;

        } else if (Boolean.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    /**
     * JSONArray is checked on its own because it is not a Collection; arrays of any component type
     * match through isArray.
     */
    public static boolean isArrayOrCollection(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (cls.isArray()) {
            return true;

        } else if (Collection.class.isAssignableFrom(cls)) {
            return true;

        } else if (JSONArray.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }

    public static boolean isJsonArray(Class<?> cls) {
        if(cls == null)
            return false;

        return JSONArray.class.isAssignableFrom(cls);
    }

    /**
     * Collection types do not match here, only arrays and Map implementations, so an array matches
     * both this and isArrayOrCollection.
     */
    public static boolean isArrayOrMap(Class<?> cls) {
        if (cls == null) {
            return false;

        } else if (cls.isArray()) {
            return true;

        } else if (Map.class.isAssignableFrom(cls)) {
            return true;
        }

        return false;
    }
}
