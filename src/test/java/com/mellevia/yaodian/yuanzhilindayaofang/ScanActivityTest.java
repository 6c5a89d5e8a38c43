package com.mellevia.yaodian.yuanzhilindayaofang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import common.AppConfig;
import common.JsBridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView view = (WebView) main.webView.getView();

    /** Scans a QR code holding text, started from TWAPI.scan(), and hands the answer back to MainActivity. */
    private void scan(String text) throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((JsBridge) shadowOf(view).getJavascriptInterface("TWAPI")).scan();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9, request.requestCode);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        SurfaceView surface = (SurfaceView) ((android.view.ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        scan.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scan.isFinishing());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.height; x++)
                if (qr.get(x, y)) frame[y * size.width + x] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing() && shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
    }

    @Test
    public void sameSiteUrlLoads() throws Exception {
        scan(AppConfig.baseUrl + "/goods/1");
        assertEquals(AppConfig.baseUrl + "/goods/1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void otherSiteAsksFirst() throws Exception {
        scan("https://elsewhere.test/x");
        assertEquals(AppConfig.baseUrl, shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("https://elsewhere.test/x"));
    }

    @Test
    public void plainTextGoesToDecoder() throws Exception {
        scan("MED-42");
        assertEquals(MainActivity.homeUrl + "?code=MED-42", shadowOf(view).getLastLoadedUrl());
    }
}
