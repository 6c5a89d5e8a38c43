/*
 * Methods exposed to page JavaScript through the WebView interface, registered as "TWAPI"
 * according to the tests. JavaScript calls arrive on a background thread, so each method moves to
 * the UI thread before touching the activity.
 */
package common;

import android.Manifest;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.mellevia.yaodian.yuanzhilindayaofang.MainActivity;
import com.mellevia.yaodian.yuanzhilindayaofang.ScanActivity;
import com.unionpay.UPPayAssistEx;

import permission.PermissionUtil;

public class JsBridge {

    /**
     * Request code used both when launching the scanner and when asking for camera permission.
     */
    public static final int REQUEST_SCAN = 9;
    private final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void scan() {
        activity.runOnUiThread(() -> {
            // With camera permission the scanner opens for a result; otherwise MainActivity is
            // asked to explain the permission and request it under the same code.
            if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_SCAN);
            } else {
                activity.showCameraRationale(REQUEST_SCAN, Manifest.permission.CAMERA);
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(activity::reloadWebView);
    }

    @JavascriptInterface
    public void clearCache() {
        activity.runOnUiThread(activity::clearWebData);
    }

    @JavascriptInterface
    public void unionPay(String tn) {
        activity.runOnUiThread(() -> UPPayAssistEx.startPay(activity, null, null, tn, "00"));
    }
}
