/*
 * Full-screen camera preview that scans each preview frame for a QR code and returns the first
 * decoded text to the caller. Creating the surface opens the camera and starts the preview, with
 * this activity as the frame callback. Each frame is decoded from its luminance plane. On success
 * the camera is released and the text goes back as the "result" extra with RESULT_OK. Destroying
 * the surface also releases the camera, so releaseCamera has to tolerate being called twice.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Non-null only between surfaceCreated and the first releaseCamera call.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera opens only once the surface exists, because the preview needs a holder to
        // draw into; if attaching fails, the activity just closes.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            finish();
            return;
        }
        // Only the on-screen preview is rotated for portrait use; frames handed to onPreviewFrame
        // keep the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The luminance source covers the whole frame (offset 0,0, full width and height, not
        // mirrored). It reads the Y plane at the start of the preview buffer, so no colour
        // conversion is needed.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException when this frame holds no readable QR code; the
            // exception is swallowed, so the next frame is simply tried.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Release comes before finishing so that no further frames arrive after a result has
            // been chosen.
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (ReaderException ignored) {
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback before stopping keeps late frames away from onPreviewFrame;
            // nulling the field turns a second call into a no-op.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
