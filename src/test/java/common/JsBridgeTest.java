/*
 * Robolectric tests of the TWAPI JavaScript bridge and of EventBus delivery to the page. Events
 * posted from a worker thread must reach the WebView only after the main looper runs, and the
 * activity must leave the bus when it is destroyed. Bridge calls for reload, cache clearing and
 * UnionPay must reach the WebView or start the pay screen.
 */
package common;

import android.webkit.WebView;

import com.mellevia.yaodian.yuanzhilindayaofang.MainActivity;
import com.mellevia.yaodian.yuanzhilindayaofang.bean.H5ToAPPCallBackEvent;
import com.unionpay.uppay.PayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final ShadowWebView web = shadowOf((WebView) activity.webView.getView());
    private final JsBridge bridge = (JsBridge) web.getJavascriptInterface("TWAPI");

    /**
     * The join makes sure the post has finished before the test checks the WebView, so any delay
     * seen comes from main-thread delivery.
     */
    private static void postFromWorker(String action, String data) throws InterruptedException {
        Thread worker = new Thread(() -> EventBus.getDefault().post(new H5ToAPPCallBackEvent(action, data)));
        worker.start();
        worker.join();
    }

    @Test
    public void eventReachesPageOnMainThreadUntilDestroyed() throws Exception {
        postFromWorker("share", "it's");
        // The WebView still shows the start page, which shows the event was queued for the main
        // thread rather than run on the worker.
        assertEquals(AppConfig.baseUrl, web.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        // The apostrophe in the data must be escaped with a backslash, or it would end the
        // JavaScript string literal.
        assertEquals("javascript:H5ToAPPCallBack('share','it\\'s')", web.getLastLoadedUrl());
        // After destroy the activity must be off the bus, so the later event cannot reach it.
        controller.pause().stop().destroy();
        postFromWorker("late", "");
        ShadowLooper.idleMainLooper();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void reloadAndClearCacheReachWebView() {
        bridge.reload();
        assertTrue(web.wasClearCacheCalled());
        bridge.clearCache();
        // Together the two bridge calls must reload the WebView twice.
        assertEquals(2, web.getReloadInvocations());
    }

    @Test
    public void unionPayStandInAnswersCancel() {
        bridge.unionPay("order-1");
        var pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("order-1", pay.intent.getStringExtra("tn"));
        // Building PayActivity runs its onCreate, which sets RESULT_CANCELED with
        // pay_result=cancel and finishes. That result is passed back to MainActivity and must
        // reach the page as 'cancel'.
        var payScreen = shadowOf(Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get());
        shadowOf(activity).receiveResult(pay.intent, payScreen.getResultCode(), payScreen.getResultIntent());
        assertEquals("javascript:unionpayCellback('cancel')", web.getLastLoadedUrl());
    }
}
