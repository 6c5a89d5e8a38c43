/*
 * Robolectric tests of QR scanning. `scan` drives the whole round trip: the page's TWAPI bridge
 * starts the scan screen, fake camera frames are fed to its preview callback, and its result goes
 * back to MainActivity. It returns the URL the WebView loaded last. Each test then checks where
 * one kind of scanned text leads.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import common.AppConfig;
import common.JsBridge;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh activity and
     * WebView.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView view = (WebView) main.webView.getView();

    /**
     * Camera permission is granted first, so the bridge goes straight to the scan screen and the
     * test needs no permission dialog.
     */
    private String scan(String text) throws Exception {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ((JsBridge) shadowOf(view).getJavascriptInterface("TWAPI")).scan();
        var request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, request.requestCode);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        // Robolectric has no real surface, so the callback is called by hand with the holder of
        // the content view's first child; this opens the camera.
        scan.surfaceCreated(((SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0)).getHolder());
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 preview frame is a full luma plane plus half as many chroma bytes; for a 640×480
        // preview that is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        // An all-white frame holds no code, so the screen must keep running.
        assertFalse(scan.isFinishing());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int i = 0; i < size.height * size.height; i++)
            if (qr.get(i % size.height, i / size.height)) frame[i / size.height * size.width + i % size.height] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing() && shadowOf(camera).isReleased());
        assertEquals(RESULT_OK, shadowOf(scan).getResultCode());
        // The scan screen's result intent is handed back to MainActivity as the answer to request
        // code 9.
        shadowOf(main).receiveResult(request.intent, RESULT_OK, shadowOf(scan).getResultIntent());
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void sameSiteUrlLoads() throws Exception {
        assertEquals(AppConfig.baseUrl + "/goods/1", scan(AppConfig.baseUrl + "/goods/1"));
    }

    @Test
    public void otherSiteAsksFirst() throws Exception {
        // The text begins with baseUrl but goes on past it; the WebView must stay on baseUrl, and
        // a dialog must show the full text.
        assertEquals(AppConfig.baseUrl, scan(AppConfig.baseUrl + ".elsewhere.test/x"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(".elsewhere.test/x"));
    }

    @Test
    public void plainTextGoesToDecoder() throws Exception {
        // Text that is not a URL is sent as the code parameter of decodeUrl.
        assertEquals(MainActivity.decodeUrl + "?code=MED-42", scan("MED-42"));
    }
}
