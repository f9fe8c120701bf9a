/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript, DOM storage and
 * geolocation on and caching off, under a toolbar titled by the "title" extra. A progress listener
 * shows a loading layout until the page reaches 100 percent. Both the toolbar navigation button
 * and the hardware back key step back through the page history and close the activity only when
 * there is none. Subclasses can intercept link navigation through shouldOverrideUri, and
 * destroying the activity clears all cookies.
 */
package com.dallavan.baselib.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.base.BaseActivity;

@Route(path = "/baselib/WebActivity")
public class WebActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout loadingLayout;
    /**
     * Both come from intent extras and can be null when the launcher omits them.
     */
    private String title, url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_web);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initViews();
        // Runs after initViews, so setupToolbar(title) has run and webView is set before
        // this click listener can fire.
        initToolbar();
    }

    private void initViews() {
        setupToolbar(title);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.webView);
        webView.requestFocus(View.FOCUS_DOWN);
        WebSettings webSettings = webView.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Both overloads go through shouldOverrideUri, so a subclass decides once for both the
        // older string callback and the newer request callback; returning false lets the WebView
        // load the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUri(Uri.parse(url));
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUri(request.getUrl());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            //监听进度
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Any value below 100, such as the first update of a new link, shows the layout
                // again, so it tracks each navigation.
                if (i == 100) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(webView, i);
            }
        });
        // Looked up before loadUrl runs, so progress callbacks from this load find it set.
        loadingLayout = findViewById(R.id.layout_loading);
        // A missing or empty url leaves the WebView blank with nothing loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initToolbar() {
        toolbar.setNavigationOnClickListener(view -> onNavigateClick(view));
    }

    /**
     * Goes back one page while history exists; with none left, finishes the activity.
     */
    private void onNavigateClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the WebView has history; otherwise the default handling
        // applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
        CookieSyncManager.createInstance(WebActivity.this);
        // CookieManager is shared by the whole process, so this clears cookies for every WebView
        // in the app, not only this one.
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Hook for subclasses; the default false never intercepts, so every link loads in this
     * WebView.
     */
    protected boolean shouldOverrideUri(Uri uri) {
        return false;
    }

}
