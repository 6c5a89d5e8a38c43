/*
 * Robolectric tests of APK downloads from the WebView. A local HTTP server serves one APK that
 * sets a cookie. `download` fires the WebView's download listener, runs the UpdateService it
 * started, and polls until the page is told the outcome. The tests then check the installer
 * intent, the saved file, the cookie store and the failure report.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.webkit.WebView;

import com.mellevia.yaodian.yuanzhilindayaofang.service.UpdateService;
import com.sun.net.httpserver.HttpServer;

import cookiestore.ContextCookieStore;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private final byte[] apk = "PK-apk-bytes".getBytes();
    /**
     * Port 0 lets the system pick a free port; the real port is read back in `download`.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowWebView web = shadowOf((WebView) activity.webView.getView());
    private final ShadowApplication app = shadowOf(activity.getApplication());

    /**
     * Fields are initialised before this body runs, so the server already exists here; it starts
     * once for each test instance and is stopped in `stop`.
     */
    public UpdateServiceTest() throws Exception {
        server.createContext("/app.apk", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "sid=1");
            // The declared length matches the bytes written, so the client can read the body in
            // full.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String download(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Earlier records are cleared, so the next started service and activity are the ones
        // caused by this download.
        app.clearStartedServices();
        app.clearNextStartedActivities();
        web.getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
        // Robolectric does not run started services by itself, so the captured intent is used to
        // create the service and deliver one start command.
        Robolectric.buildService(UpdateService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The loop waits at most 500 × 10 ms, about five seconds. Idling the main looper runs
        // whatever the worker posted back, including the page callback. On timeout the last URL is
        // returned anyway, and the test's assertion fails.
        for (int i = 0; i < 500 && !web.getLastLoadedUrl().matches(".*download(Success|Fail).*"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return web.getLastLoadedUrl();
    }

    @Test
    public void downloadsApkAndOpensInstaller() throws Exception {
        String page = download("/app.apk");
        var install = app.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("javascript:H5ToAPPCallBack('downloadSuccess','" + file + "')", page);
        // The Set-Cookie from the response must be stored under the server's host.
        assertFalse(new ContextCookieStore(activity).loadCookies(HttpUrl.get("http://127.0.0.1/")).isEmpty());
    }

    @Test
    public void missingApkReportsFailureWithoutInstaller() throws Exception {
        // The server has no handler for this path, so it answers 404, which the page receives as
        // the failure reason.
        assertEquals("javascript:H5ToAPPCallBack('downloadFail','HTTP 404')", download("/missing.apk"));
        assertNull(app.getNextStartedActivity());
    }
}
