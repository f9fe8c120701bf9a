/*
 * Sends measurement records through ApiService. Records whose upload ends with code "-100" or
 * "-400" are kept in a static list for a later retry. Each record gets its own Upload listener, so
 * the completion callback knows which bean to keep. Every callback is then forwarded to the
 * listener passed to the constructor.
 */
package com.selverio.healthy.upload;

import android.content.Context;

import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.UpdateBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传测量记录（请求码 1542）；网络失败的记录留在本地，uploadCache 时再传。结果交给 listener
 */
public class DataUploader implements DataLoader.LoaderListener {

	/**
	 * Static, so records kept by one DataUploader instance can be retried by any other. Every
	 * access holds the list's own lock.
	 */
	private static final List<UpdateBean> CACHE = new ArrayList<UpdateBean>();

	private final Context context;
	private final DataLoader.LoaderListener listener;

	public DataUploader(Context context, DataLoader.LoaderListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void upload(UpdateBean bean) {
		new Upload(bean).send();
	}

	/**
	 * 重传之前因网络失败留下的记录
	 */
	public void uploadCache() {
		List<UpdateBean> pending;
		synchronized (CACHE) {
			// The list is copied and cleared under the lock, then sent outside it. A record that
			// fails again is re-added by its own callback, so it is neither lost nor sent twice.
			pending = new ArrayList<UpdateBean>(CACHE);
			CACHE.clear();
		}
		for (UpdateBean bean : pending) {
			upload(bean);
		}
	}

	public static int cachedCount() {
		synchronized (CACHE) {
			return CACHE.size();
		}
	}

	private class Upload implements DataLoader.LoaderListener {
		private final UpdateBean bean;

		Upload(UpdateBean bean) {
			this.bean = bean;
		}

		void send() {
			new ApiService(context, this).load(bean);
		}

		@Override
		public boolean dataStartLoad(DataLoader caller, RequestInfo requestInfo) {
			return DataUploader.this.dataStartLoad(caller, requestInfo);
		}

		@Override
		public void dataLoadDone(DataLoader caller, RequestInfo requestInfo, String code, ResponseData data) {
			// Only these two codes keep the record; any other code, such as "-2", does not.
			if ("-100".equals(code) || "-400".equals(code)) {
				synchronized (CACHE) {
					CACHE.add(bean);
				}
			}
			DataUploader.this.dataLoadDone(caller, requestInfo, code, data);
		}

		@Override
		public void requestNeedLogin(DataLoader caller, RequestInfo requestInfo, String code) {
			DataUploader.this.requestNeedLogin(caller, requestInfo, code);
		}
	}

	@Override
	public boolean dataStartLoad(DataLoader caller, RequestInfo requestInfo) {
		// With no listener, dataStartLoad returns false.
		return listener != null && listener.dataStartLoad(caller, requestInfo);
	}

	@Override
	public void dataLoadDone(DataLoader caller, RequestInfo requestInfo, String code, ResponseData data) {
		if (listener != null) {
			listener.dataLoadDone(caller, requestInfo, code, data);
		}
	}

	@Override
	public void requestNeedLogin(DataLoader caller, RequestInfo requestInfo, String code) {
		if (listener != null) {
			listener.requestNeedLogin(caller, requestInfo, code);
		}
	}
}
