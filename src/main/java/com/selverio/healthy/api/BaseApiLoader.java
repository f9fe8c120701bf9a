/*
 * Maps each health-platform request code to a URL path and a response type. newRequest builds the
 * URL from the app service's base URL plus the path and adds openId. parseData uses the same code
 * to choose the Gson target. Codes with no registered type, such as CODE_OPEN, CODE_UPLOAD and
 * CODE_DELETE, keep their data as the raw string.
 */
package com.selverio.healthy.api;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aijk.jkjc.R;
import com.dallavan.baselib.arouter.IAppService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.RecentItemBean;
import com.selverio.healthy.bean.SuggestBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 健康平台的加载器：每个请求码对应平台上的一个路径，应答的 data 转成该请求的数据类型。
 * 平台与医院接口同在 IAppService.getBaseUrl() + "/api/" 之下的 health/ 路径。
 */
public class BaseApiLoader extends DataLoader {

    public static final int CODE_OPEN = 1595;
    public static final int CODE_ITEM_TYPES = 1544;
    public static final int CODE_RECORDS = 1543;
    public static final int CODE_UPLOAD = 1542;
    public static final int CODE_DELETE = 1545;
    public static final int CODE_LAST_VALUES = 1548;
    public static final int CODE_RECENT = 1590;
    public static final int CODE_SUGGEST = 1592;

    /**
     * Filled once by the static initializer and never changed afterwards.
     */
    private static final Map<Integer, String> PATHS = new HashMap<Integer, String>();
    private static final Map<Integer, Type> TYPES = new HashMap<Integer, Type>();

    static {
        PATHS.put(CODE_OPEN, "health/open");
        PATHS.put(CODE_ITEM_TYPES, "health/itemTypes");
        PATHS.put(CODE_RECORDS, "health/records");
        PATHS.put(CODE_UPLOAD, "health/upload");
        PATHS.put(CODE_DELETE, "health/delete");
        PATHS.put(CODE_LAST_VALUES, "health/lastValues");
        PATHS.put(CODE_RECENT, "health/recent");
        PATHS.put(CODE_SUGGEST, "health/suggest");
        // Anonymous TypeToken subclasses capture the full generic type, so Gson builds an
        // ArrayList of ItemTypeBean rather than a list of untyped maps.
        TYPES.put(CODE_ITEM_TYPES, new TypeToken<ArrayList<ItemTypeBean>>() {
        }.getType());
        TYPES.put(CODE_RECORDS, new TypeToken<ArrayList<ListItemBean>>() {
        }.getType());
        TYPES.put(CODE_LAST_VALUES, new TypeToken<ArrayList<ListItemBean>>() {
        }.getType());
        TYPES.put(CODE_RECENT, new TypeToken<ArrayList<RecentItemBean>>() {
        }.getType());
        TYPES.put(CODE_SUGGEST, SuggestBean.class);
    }

    public BaseApiLoader(Context context, LoaderListener listener) {
        super(context, listener);
    }

    /**
     * 请求码对应的路径
     */
    public static String pathOf(int requestCode) {
        // Returns null for a code that has no registered path.
        return PATHS.get(requestCode);
    }

    /**
     * 新建一个请求（带上 openId）
     */
    protected RequestInfo newRequest(int requestCode) {
        // The base URL is looked up through ARouter on every call, so a changed base URL applies
        // to the next request built.
        String base = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/api/";
        RequestInfo info = new RequestInfo(requestCode, base + pathOf(requestCode));
        // openId comes from a string resource, so every request built here carries the same value.
        info.addParam("openId", context.getResources().getString(R.string.jkjc_open_id));
        return info;
    }

    @Override
    protected Object parseData(RequestInfo info, String data) throws Exception {
        Type type = TYPES.get(info.getRequestCode());
        // A null body passes through as null, and an unregistered code keeps the raw text. A new
        // Gson is created on each call.
        if (type == null || data == null) {
            return data;
        }
        return new Gson().fromJson(data, type);
    }
}
