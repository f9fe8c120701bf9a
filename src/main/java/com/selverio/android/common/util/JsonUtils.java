/*
 * Every helper here except toList absorbs errors: parsing falls back to an empty object, reads
 * fall back to defaults, and failed puts are only logged. toList sends each JSONObject element
 * through toBean. toBean builds the instance with newInstance, then for each key either hands an
 * array to a matching setter or writes a public field through setField, which coerces the JSON
 * value to the field's type.
 */
package com.selverio.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * org.json helpers of the health kit: reading and writing values without checked exceptions,
 * and mapping a JSON array of objects onto beans with public fields. A key whose bean has a
 * one-argument setter taking JSONArray (setItems, setItemList) is handed to that setter, so
 * nested lists are mapped by the bean itself.
 */
public class JsonUtils {

    /** The object of a JSON text, or an empty object when the text is not one. */
    public static JSONObject parseObject(String json) {
        // A null text makes the JSONObject constructor throw NullPointerException, caught here
        // with malformed text, so callers get a non-null object either way.
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static int getInt(JSONObject json, String key) {
        // optInt gives 0 for a missing key and coerces numeric text, so "12" reads as 12.
        return json == null ? 0 : json.optInt(key);
    }

    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // The failure is logged and swallowed, so the caller cannot tell that the key was not
            // written.
            Logger.e("JsonUtils", "put " + key, e);
        }
    }

    public static <T> List<T> toList(JSONArray array, Class<T> cls) throws DataException {
        List<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            // Objects become beans, and values already of type cls are cast. When cls is String,
            // other non-null values go through String.valueOf, so 3 becomes "3". Anything else,
            // JSON null included, is dropped without error.
            if (value instanceof JSONObject) {
                list.add(toBean((JSONObject) value, cls));
            } else if (cls.isInstance(value)) {
                list.add(cls.cast(value));
            } else if (TypeUtils.isString(cls) && value != null && value != JSONObject.NULL) {
                list.add(cls.cast(String.valueOf(value)));
            }
        }
        return list;
    }

    private static <T> T toBean(JSONObject json, Class<T> cls) throws DataException {
        try {
            T bean = newInstance(cls);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                // Skipped keys leave the field at whatever the constructor gave it.
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                Method setter = findJsonArraySetter(cls, key);
                // The setter is used only when the value really is an array; a scalar under the
                // same key falls through to the public-field path.
                if (setter != null && value instanceof JSONArray) {
                    setter.invoke(bean, value);
                    continue;
                }
                Field field;
                try {
                    // getField sees only public fields, inherited ones included; a key with no
                    // such field is ignored.
                    field = cls.getField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                setField(bean, field, json, key, value);
            }
            return bean;
        } catch (DataException e) {
            throw e;
        } catch (Exception e) {
            throw new DataException(cls.getSimpleName() + ": " + e);
        }
    }

    private static void setField(Object bean, Field field, JSONObject json, String key, Object value)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        // Numbers and booleans are read again through the opt getters so JSON text is coerced;
        // non-numeric text gives 0 for int and long and NaN for double and float.
        if (TypeUtils.isInt(type)) {
            field.set(bean, json.optInt(key));
        } else if (TypeUtils.isLong(type)) {
            field.set(bean, json.optLong(key));
        } else if (TypeUtils.isDouble(type)) {
            field.set(bean, json.optDouble(key));
        } else if (type == float.class || type == Float.class) {
            field.set(bean, (float) json.optDouble(key));
        } else if (TypeUtils.isBoolean(type)) {
            field.set(bean, json.optBoolean(key));
        } else if (type == String.class) {
            // Any value's text form is stored, so a nested object lands as its JSON text.
            field.set(bean, String.valueOf(value));
        } else if (type.isInstance(value)) {
            field.set(bean, value);
        }
    }

    private static Method findJsonArraySetter(Class<?> cls, String key) {
        // The first letter is upper-cased, so "items" looks for setItems; getMethods includes
        // inherited public methods, and the first match in its order wins.
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : cls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(name) && params.length == 1 && TypeUtils.isJsonArray(params[0])) {
                return method;
            }
        }
        return null;
    }

    /** Uses the no-argument constructor, else the one with fewest arguments given empty values. */
    private static <T> T newInstance(Class<T> cls) throws Exception {
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            // Strict less-than keeps the first constructor found among those with equally few
            // parameters.
            if (chosen == null || constructor.getParameterTypes().length < chosen.getParameterTypes().length) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new DataException(cls.getName() + " has no constructor");
        }
        chosen.setAccessible(true);
        Class<?>[] params = chosen.getParameterTypes();
        Object[] args = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            // Primitive parameters get zero, false or the null character as values reflection
            // accepts; reference parameters stay null, so an (int, String) constructor receives 0
            // and null.
            if (TypeUtils.isBoolean(params[i]) && params[i].isPrimitive()) {
                args[i] = false;
            } else if (params[i] == char.class) {
                args[i] = '\0';
            } else if (params[i].isPrimitive()) {
                args[i] = params[i] == long.class ? (Object) 0L : params[i] == double.class ? (Object) 0d
                        : params[i] == float.class ? (Object) 0f : params[i] == short.class ? (Object) (short) 0
                        : params[i] == byte.class ? (Object) (byte) 0 : (Object) 0;
            }
        }
        return cls.cast(chosen.newInstance(args));
    }
}
