/*
 * Web page screen that loads a URL and an optional fixed title taken from the intent extras. Page
 * events drive an animated progress bar. The WebView callbacks set targetProgress and repost
 * progressRunnable, which moves currentProgress one step every progressDelay milliseconds. At 100
 * the bar fades out over 500 ms, then a handler message resets and hides it. Back presses walk the
 * page history before finishing, and onDestroy stops, detaches and destroys the WebView.
 */
package com.selverio.healthy.view.index.detect.description;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.android.common.widget.WebKitView;
import com.selverio.healthy.view.base.BaseActivity2;

public class H5Activity extends BaseActivity2 {

    public WebKitView webView;
    protected String url;
    protected TextView titleView;
    /**
     * Title from the intent; when it is non-empty, updateTitle never replaces it with the page
     * title.
     */
    private String title;

    private ProgressBar progressBar;
    /**
     * Value shown on the bar, moved one unit per tick toward targetProgress.
     */
    private int currentProgress = 0;
    /**
     * Latest progress reported by the WebView, or 100 once the page finishes.
     */
    private int targetProgress;
    /**
     * Milliseconds between ticks: 30 normally, and 10 once the page reports 100, so the bar
     * catches up faster. From 40 to 100, the 60 ticks take about 600 ms.
     */
    private int progressDelay = 30;
    ObjectAnimator progressAnimator;

    /**
     * Each run either starts the fade-out, once shown and target are both 100, or moves one step
     * and reposts itself until shown equals target.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentProgress == targetProgress && currentProgress == 100) {
                // onLoadFinished fires only while there is no back history, which is the first
                // page loaded.
                if (!webView.canGoBack()) {
                    onLoadFinished();
                }
                // The fade animator is built once and reused; when it ends, it sends message 0 so
                // the handler resets the bar.
                if (progressAnimator == null) {
                    progressAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f).setDuration(500);
                    progressAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressHandler.sendEmptyMessage(0);
                        }
                    });
                }
                // The runnable can be posted again during the fade, so a running animation is not
                // restarted.
                if (!progressAnimator.isRunning()) {
                    progressAnimator.start();
                }
            } else {
                if (currentProgress != targetProgress) {
                    // Caps overshoot: once the count passes 100, both values are pinned at 100 so
                    // the next run takes the fade branch.
                    if (currentProgress > 100) {
                        currentProgress = 100;
                        targetProgress = 100;
                    } else {
                        currentProgress += 1;
                    }
                    progressBar.setProgress(currentProgress);
                    progressHandler.postDelayed(this, progressDelay);
                }
            }
        }
    };

    /**
     * Runs after the fade ends: it zeroes the progress state, restores the normal tick delay,
     * hides the bar, resets its alpha for the next load, and drops any pending tick.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            currentProgress = 0;
            progressDelay = 30;
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                com.nineoldandroids.view.ViewHelper.setAlpha(progressBar, 1.0f);
            }
            progressHandler.removeCallbacks(progressRunnable);
            return false;
        }
    });

    /**
     * Returns "" when there are no extras, and sets the title field as a side effect; a missing
     * "url" key yields null, which loadUrl treats as empty.
     */
    private String readIntentExtras() {
        String url = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("url");
        }
        return url;
    }

    private void initWebView() {
        createBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        String titleStr = "";
        if (!ListUtils.isEmpty(title)) {
            titleStr = title;
        }

        // Keeps the title view so updateTitle can change it later.
        titleView = setTitleText(titleStr);

        webView = (WebKitView) findViewById(R.id.webview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setMax(100);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Forces the target to 100 even if the last progress report was lower, so the bar
                // always finishes and fades.
                targetProgress = 100;
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, progressDelay);
                // Passes the page's own title, which is used only when no intent title was given.
                updateTitle(webView, webView.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the bar again for each new page, since the reset handler hid it.
                progressBar.setVisibility(View.VISIBLE);
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, progressDelay);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the loading layout with an error message and a retry that reloads the page
                // and hides that layout.
                VISIBLE(findViewCached(R.id.loadingLayout));
                setTitleText("");
                showErrorEmpty("加载失败,重试以刷新", new RetryListener() {
                    @Override
                    public void onRetry() {
                        webView.reload();
                        hideLoadingLayout();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Asks the user before sharing location; the last invoke argument is false, so the
                // choice is not remembered for that origin.
                new AlertDialog.Builder(H5Activity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each report cancels the pending tick and schedules a fresh one, so only one tick
                // chain runs at a time.
                targetProgress = newProgress;
                progressHandler.removeCallbacks(progressRunnable);
                progressHandler.postDelayed(progressRunnable, progressDelay);
                if (newProgress == 100) {
                    progressDelay = 10;
                } else if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logger.log("HtmlTitle=" + title);
                updateTitle(view, title);
            }
        });
    }

    public void updateTitle(WebView view, String title) {
        // The page title is used only when the intent gave no title, and a blank page title falls
        // back to a default label.
        if (ListUtils.isEmpty(H5Activity.this.title)) {
            String newTitle = ListUtils.isEmpty(title) ? "详情" : title;
            titleView.setText(newTitle);
        }
    }


    public void loadUrl(String url) {
        // An empty or null URL shows an empty-content tip and loads nothing.
        if (TextUtils.isEmpty(url)) {
            showEmptyTip("暂无内容");
            return;
        }
        if (url.startsWith("www.")) {
            url = "http://" + url;
        }
        GONE(findViewCached(R.id.loadingLayout));
        Logger.log("url=" + url);
        this.url = url;
        webView.loadUrl(url);
    }

    /**
     * Empty hook that subclasses can override; it runs when the first page's progress reaches 100.
     */
    public void onLoadFinished() {

    }


    protected void goBackOrFinish() {
        // Steps back in page history when possible, hiding any error layout first, and only
        // finishes the activity when there is no history left.
        if (webView.canGoBack()) {
            GONE(findViewCached(R.id.loadingLayout));
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_webview);

        String url = readIntentExtras();

        initWebView();
        loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the runnable does not touch views after destruction.
        progressHandler.removeCallbacks(progressRunnable);
        if (webView != null) {
            webView.stopLoading();
            // The WebView is removed from its parent before destroy() is called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows page history like the toolbar back button does, and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
