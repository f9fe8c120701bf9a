/*
 * Singleton that posts a named platform method through DataLoader and reshapes the reply envelope
 * into the public fields of the PageList the caller supplies. The caller checks statue first, then
 * reads contentJson or errorJson.
 */
package com.selverio.bluetoothpic.http;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.arouter.IAppService;
import com.selverio.android.common.net.DataLoader;
import com.selverio.bluetoothpic.http.model.PageList;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备平台的接口（ecard.sem.device.*）：同步请求，须在后台线程调用。
 * 地址为 IAppService.getBaseUrl() + "/api/" + 方法名。
 */
public class HttpApi {

	private static final HttpApi INSTANCE = new HttpApi();

	public static HttpApi getInstance() {
		return INSTANCE;
	}

	/**
	 * 调用 method，把结果填进 page：请求到达即 statue=1；contentJson 为应答内容（无内容时为 null），
	 * errorJson 为 {code, msg}（成功时 code "0"）。请求失败时 statue=0。
	 */
	public Object returnJson(PageList page, String method, DallavanNameValuePair... pairs) {
		// LinkedHashMap keeps parameters in call order; a repeated name keeps its first position
		// but takes the last value.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (DallavanNameValuePair pair : pairs) {
			params.put(pair.getName(), pair.getValue());
		}
		try {
			String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/api/" + method;
			JSONObject envelope = new JSONObject(DataLoader.post(url, params));
			boolean ok = envelope.optInt("status") == 1;
			Object data = envelope.opt("data");
			page.statue = 1;
			// Set only when status is 1 and data is present and not JSON null.
			// {"status":1,"data":[...]} yields the array text, while {"status":1} yields null.
			page.contentJson = ok && data != null && data != JSONObject.NULL ? data.toString() : null;
			JSONObject error = new JSONObject();
			// With status 0 and code 12 the result is {"code":"12","msg":...}; with status 1 the
			// code is always "0".
			error.put("code", ok ? "0" : String.valueOf(envelope.optInt("code")));
			error.put("msg", envelope.optString("msg"));
			page.errorJson = error.toString();
		} catch (Exception e) {
			// Any exception, including a reply that is not JSON, resets statue to 0 even if it was
			// already set to 1.
			page.statue = 0;
		}
		return page;
	}
}
