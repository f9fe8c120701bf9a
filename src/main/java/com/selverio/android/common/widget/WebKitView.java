/*
 * A WebView that sets itself up from every constructor with a white background, focus, pinch zoom
 * without on-screen controls, a fixed user-agent suffix, JavaScript, DOM and database storage, and
 * geolocation. Link navigation stays inside the view. Page alerts, confirms, prompts and location
 * requests are answered through DialogUtils dialogs, whose confirm or cancel outcome is passed
 * back to the waiting page.
 */
package com.selverio.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebKit 控件
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebKitView extends WebView {
	private WebSettings webSettings;
	Context context;

	public WebKitView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public WebKitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public WebKitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setBackgroundColor(Color.parseColor("#ffffff"));
		// Taking focus, also in touch mode, lets page inputs receive key events.
		this.requestFocus();
		this.requestFocusFromTouch();
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Settings are skipped in the layout editor, where isInEditMode is true; the clients below
		// are set in both cases.
		if (!isInEditMode()) {
			// 重置WebSettings
			/* WebSettings 常用 */
			webSettings = this.getSettings();
			// 设置支持缩放
			webSettings.setSupportZoom(true);
			// 启用内置缩放装置
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			// 设置User Agent
			String userAgent = webSettings.getUserAgentString();
			// The suffix is appended only when absent, so the agent string never carries it twice.
			if (!userAgent.endsWith("Sampleco/WebView(Version 2.0)")) {
				userAgent = userAgent + " " + "Sampleco/WebView(Version 2.0)";
				webSettings.setUserAgentString(userAgent);
			}
			// 开启js交互
			webSettings.setJavaScriptEnabled(true);
			// 启用地理定位
			String appCacheDir = context.getApplicationContext().getDir(
					"database", Context.MODE_PRIVATE).getPath();
			webSettings.setDatabaseEnabled(true); // 开启数据库存储
			webSettings.setDomStorageEnabled(true); // 设置是否开启本地DOM存储
			webSettings.setGeolocationEnabled(true);// 设置是否开启定位功能
			// The geolocation database lives in the app-private "database" directory from getDir,
			// which creates it if needed.
			webSettings.setGeolocationDatabasePath(appCacheDir); // 设置定位的数据库路径
		}

		// 设置Web视图
		setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same view and true reports it handled, so no other
				// app is chosen to open it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});
		// 监听webChromeClient
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// The user's answer goes to the callback; the third argument false means it is not
				// remembered, so the site's next request asks again.
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// 经用户确认后获取定位权限
				DialogUtils.showDismissableDialog(context, origin + " 请求获取您的位置信息", new DialogUtils.ConfirmListener() {

					@Override
					public void onConfirm() {
						callback.invoke(origin, true, false);
					}

					@Override
					public void onCancel() {
						callback.invoke(origin, false, false);
					}
				});
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
                // Returning true takes over the page dialog; the page's script stays blocked until
                // confirm or cancel is called on result, which the listener does for either
                // choice.
                DialogUtils.showDismissableDialog(context, message, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        result.confirm();
                    }

                    @Override
                    public void onCancel() {
                        result.cancel();
                    }
                });
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
                // The script's confirm gets true through onConfirm and false through onCancel.
                DialogUtils.showDismissableDialog(context, message, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        result.confirm();
                    }

                    @Override
                    public void onCancel() {
                        result.cancel();
                    }
                });
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {

                // defaultValue is not passed to the dialog, and confirming calls confirm() without
                // supplying any entered text.
                DialogUtils.showDismissableDialog(context, message, new DialogUtils.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        result.confirm();
                    }

                    @Override
                    public void onCancel() {
                        result.cancel();
                    }
                });
				return true;
			}
		});
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(client);
	}

}
