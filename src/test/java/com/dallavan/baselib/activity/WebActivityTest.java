/*
 * Opens the web page route through ARouter with a title and a URL on the test server. It then
 * checks that a WebActivity started, shows the title, loads exactly that URL into its WebView, and
 * keeps its loading layout visible until the page reports full progress.
 */
package com.dallavan.baselib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.common.WebActivity;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.host.AppWalk;
import com.dallavan.host.server.HospitalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void routeWithTitleAndUrlShowsThePage() throws Exception {
        // The shared server is obtained before the page URL is built from the base URL that the
        // IAppService route reports.
        HospitalServer.shared();
        String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/static/protocol.html";

        ARouter.getInstance().build("/baselib/WebActivity")
                .withString("title", "用户协议")
                .withString("url", url)
                .navigation();
        Activity page = AppWalk.next();

        assertTrue(page instanceof WebActivity);
        assertTrue(AppWalk.texts(page.getWindow().getDecorView()).contains("用户协议"));
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        View loading = page.findViewById(R.id.layout_loading);
        // Robolectric loads no real pages, so progress is fed straight to the activity's chrome
        // client: 40 keeps the loading layout visible and 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
