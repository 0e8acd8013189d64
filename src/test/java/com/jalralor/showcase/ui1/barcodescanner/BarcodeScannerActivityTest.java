/*
 * Checks the barcode scanner from camera to result. A QR code is drawn into a bitmap and saved as
 * a PNG. Its path goes into the "showcase.camera" system property, and the activity is started
 * with the camera permission already granted. Robolectric never creates a real surface, so the
 * test calls surfaceCreated on the preview's SurfaceView callbacks itself. It then pumps the main
 * looper until the activity finishes or five seconds pass, and reads the result code and the
 * SCAN_RESULT extra from the finished activity.
 */
package com.jalralor.showcase.ui1.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes Bitmap pixels and PNG compression real, so the image the scanner
 * reads holds the drawn code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScannerActivityTest {

    /** A stamp's QR code in front of the camera comes back as the scanner's SCAN_RESULT. */
    @Test
    public void scansTheCodeInView() throws Exception {
        // The code is encoded at 240 by 240, the same size as the bitmap, so each matrix cell maps
        // to exactly one pixel in the loop below.
        BitMatrix matrix = new QRCodeWriter().encode("ACME10", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Set bits become black and clear bits white; matrix.get takes x then y, the same order as
        // setPixel.
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 240; y++) picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        File file = File.createTempFile("stamp", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property is set before the activity is built, so the camera source made during setup
        // can find the image.
        System.setProperty("showcase.camera", file.getPath());
        // The permission is granted before setup, so the activity's permission check passes
        // without asking.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        Activity activity = controller.get();
        // The preview's surface comes up, as the device's would.
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) activity.findViewById(com.jalralor.showcase.R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Every registered callback is told the surface exists, as a device would report once the
        // preview's surface is ready.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        // Decoding does not finish on the main thread within setup, so each turn sleeps 20 ms and
        // then runs whatever was posted to the main looper, up to five seconds of wall time.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If the deadline passes before the activity finishes, the result code was never set to
        // RESULT_OK and this assertion fails.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ACME10", shadowOf(activity).getResultIntent().getStringExtra(BarcodeScannerActivity.SCAN_RESULT));
        // Pausing and destroying runs the activity's teardown before the test ends.
        controller.pause().destroy();
    }
}
