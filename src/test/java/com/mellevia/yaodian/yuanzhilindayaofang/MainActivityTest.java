/*
 * Robolectric tests for MainActivity's web shell. Each test runs on a freshly created activity and
 * reads the underlying WebView's shadow directly. They cover the start page, the user-agent
 * suffix, the JavaScript bridge and the X5 preload service. They also cover the fail page, the
 * progress bar, the geolocation prompt, routing of URLs to other apps, SSL error handling and the
 * press-back-twice-to-exit rule.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mellevia.yaodian.yuanzhilindayaofang.service.X5CorePreLoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import common.AppConfig;
import common.JsBridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates one instance per test method, so these fields give every test a new activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView view = (WebView) activity.webView.getView();
    private final ShadowWebView web = shadowOf(view);

    @Test
    public void opensSiteWithBridgeAndPreloadsX5() {
        assertEquals(AppConfig.baseUrl, web.getLastLoadedUrl());
        // Only the suffix is checked, leaving the platform's default agent text free to vary.
        assertTrue(view.getSettings().getUserAgentString().endsWith(";TWAPP:v1.0,apk"));
        assertTrue(web.getJavascriptInterface("TWAPI") instanceof JsBridge);
        // Starting the X5 preload service is expected to happen during activity setup.
        assertEquals(X5CorePreLoadService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void failedLoadShowsFailPage() {
        // A host lookup error on the main page must replace that page with the bundled fail page.
        web.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "down", AppConfig.baseUrl);
        assertEquals("file:///android_asset/fail.html", web.getLastLoadedUrl());
    }

    @Test
    public void progressShowsOnBarAndGeolocationIsAsked() {
        ProgressBar bar = activity.findViewById(com.mellevia.yaoqi.zyyy.R.id.ProgressBar);
        web.getWebViewClient().onPageStarted(view, AppConfig.baseUrl, null);
        // onPageStarted is expected to reset and show the bar; progress 40 then shows it at 40,
        // and 100 hides it.
        web.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());
        StringBuilder answers = new StringBuilder();
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://x", (origin, allow, retain) -> answers.append(allow));
        // Button -1 is DialogInterface.BUTTON_POSITIVE. Idling the main looper runs the click's
        // posted work before the test checks that the callback received allow=true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("true", answers.toString());
    }

    @Test
    public void apkAndOtherSchemesOpenOutside() {
        WebViewClient client = web.getWebViewClient();
        // The .APK check ignores letter case and hands the URL to another app. A tel: link is also
        // sent out as ACTION_VIEW, while a page under the site stays in the web view.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/app.APK"));
        assertEquals("http://example.com/app.APK", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(view, AppConfig.baseUrl + "/goods"));
    }

    @Test
    public void sslErrorCancelsWithoutReadableCertificate() {
        StringBuilder answers = new StringBuilder();
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            public void proceed() { answers.append("proceed "); }
            public void cancel() { answers.append("cancel "); }
        };
        // With no certificate path, and then with a path to an absent asset, the SSL error must be
        // cancelled both times. The null SslError is never inspected.
        web.getWebViewClient().onReceivedSslError(view, handler, null);
        AppConfig.certPath = "missing.cer";
        web.getWebViewClient().onReceivedSslError(view, handler, null);
        // Reset so that other tests in the same JVM see the default path.
        AppConfig.certPath = "";
        assertEquals("cancel cancel ", answers.toString());
    }

    @Test
    public void backGoesBackElseToastsThenQuits() {
        // Keys other than back are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // With no history, the first back press only shows a toast, and a second press right after
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次返回键退出App", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }
}
