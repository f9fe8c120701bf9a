/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Strings and booleans
 * are stored directly, and other objects as fastjson text. Each call fetches the preferences from
 * BaseApplication's instance, which must exist by then. Writes use apply, so they reach memory at
 * once and disk later.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;

/**
 * 应用唯一的偏好存储；对象以 JSON 文本保存
 */
public class SharedPrefs {

    private static final String NAME = "baselib_prefs";
    private static SharedPrefs instance;

    private SharedPrefs() {
    }

    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    /** 每次取当前应用的存储，不持有上下文 */
    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 没有保存过时返回 ""
     */
    public String getString(String key) {
        // Missing keys read as an empty string, so an absent value and a stored empty string look
        // the same.
        return prefs().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * value 为 null 时删除该项
     */
    public void putObject(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, JSON.toJSONString(value)).apply();
        }
    }

    /**
     * 没有保存过时返回 null
     */
    public <T> T getObject(String key, Class<T> clazz) {
        // Reading with a null default tells a missing key apart from stored text. putObject with
        // null removes the key, so this then returns null.
        String json = prefs().getString(key, null);
        return json == null ? null : JSON.parseObject(json, clazz);
    }
}
