/*
 * Scans QR and PDF417 codes with the back camera and ends with the raw value of one barcode as the
 * activity result. onCreate checks the camera permission and builds the CameraSource. onResume
 * either builds the source or starts the preview, and onPause and onDestroy stop and release it.
 * Two paths lead to returnBarcode: the detector's MultiProcessor, whose factory is handed this
 * activity as its BarcodeScanned callback, and a confirmed tap on the overlay. The isRunning flag
 * lets only the first of these through.
 */
package com.jalralor.showcase.ui1.barcodescanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.jalralor.showcase.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeScannerActivity extends AppCompatActivity implements BarcodeScanned{
    private static final String TAG = BarcodeScannerActivity.class.getSimpleName();

    // Request code for the google services error dialog
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Intent extra key under which returnBarcodeFunction stores the scanned raw value.
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final int BARCODE_SCANNER_ACTIVITY = 780;
    /**
     * Set when the first barcode is returned, so later detections or taps that arrive before
     * finish() takes effect are ignored.
     */
    private boolean isRunning = false;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity specificContext = null;

    private MediaPlayer sound;
    private CameraSource cameraSource;
    private CameraSourcePreview cameraSourcePreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private GestureDetector gestureDetector;


    ShimmerFrameLayout shimmerFrameLayout; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        specificContext = this;

        setContentView(R.layout.activity_scan);

        // MediaPlayer.create returns null when the player cannot be prepared, which is why
        // returnBarcodeFunction checks for null before playing.
        sound = MediaPlayer.create(BarcodeScannerActivity.this,R.raw.sound2);

        cameraSourcePreview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        shimmerFrameLayout = findViewById(R.id.activity_splash_sl_shimmer);
        shimmerFrameLayout.startShimmerAnimation();

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // When permission is not yet granted, cameraSource stays null here, so onResume builds it.
        // startCameraSource then checks the permission again before the preview starts.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }

        // Fed by onTouchEvent, so a confirmed single tap reaches onTap through
        // CaptureGestureListener.
        gestureDetector = new GestureDetector(this, new CaptureGestureListener());

    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate has built the source, this starts the preview. A
        // source that was set to null after a failed start is rebuilt here but is not started
        // until the next resume.
        if (cameraSource == null) {
            createCameraSource();
        } else {
            startCameraSource();
        }
    }

    @Override
    protected void onPause() {
        // Stopping the preview on pause frees the camera while the activity is in the background.
        // onResume restarts it through startCameraSource.
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only gestures the detector consumes, here confirmed single taps that hit a barcode, stop
        // the event. All other touches fall through to the default handling.
        boolean b = gestureDetector.onTouchEvent(e);
        if (b) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Converts the screen tap into overlay coordinates and picks a barcode. It takes one whose box
     * contains the point, or otherwise the one with the nearest box centre. Example: rawX 500,
     * overlay left edge 100 and width scale 2 give x = 200.
     */
    private boolean onTap(float rawX, float rawY) {
        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);
        float x = (rawX - location[0]) / graphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / graphicOverlay.getHeightScaleFactor();
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (BarcodeGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // The coordinates are truncated to int for the contains test. A hit ends the search at
            // once.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            // Squared distance orders candidates the same way as true distance, so no square root
            // is needed. For example, dx 3 and dy 4 give 25.
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }

        // best stays null only when the overlay holds no graphics, because any graphic beats
        // Float.MAX_VALUE.
        if (best != null) {
            returnBarcode(best);
            return true;
        }
        return false;
    }

    @SuppressLint("InlinedApi")
    private void createCameraSource() {

        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multiprocessor instance
        // is set to handle the barcodes detected and to set up the camera source.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE | Barcode.PDF417)
                .build();
        // The factory gets the overlay to draw on and this activity to call returnBarcode on.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, BarcodeScannerActivity.this);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // The camera source is still built below when the detector is not operational, so the
        // preview shows even though nothing is detected yet.
        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver, registerReceiver returns the current sticky broadcast, if
            // there is one. A non-null result therefore means the low-storage state is active.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, "Barcode dependencies cannot be downloaded due to low device storage", Toast.LENGTH_LONG).show();
                Log.w(TAG, "Barcode dependencies cannot be downloaded due to low device storage");
            }
        }

        // Creates the camera with a high preview resolution so that small barcodes
        // can be detected.
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(40.0f)
                .setAutoFocusEnabled(true);

        // The preview size and frame rate above are requests. CameraSource.Builder settles on
        // values the device supports.
        cameraSource = builder.build();
    }

    /**
     * Starts or restarts the camera source, if it exists and the camera permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A Play services problem only shows the error dialog. The code goes on and still tries to
        // start the camera.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        // The permission is checked again because onResume can call this before the user has
        // granted the camera request.
        if (cameraSource != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSourcePreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // After a failed start the source is released and set to null, so the next
                // onResume goes through createCameraSource again.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void returnBarcode(Barcode item) {
        // Both detector callbacks and taps come through here. The flag lets only the first barcode
        // through.
        if(!isRunning){
            returnBarcodeFunction(item);
        }
    }

    public void returnBarcodeFunction(Barcode item){
        // Set before the result is built, so a second callback during finish() is rejected by
        // returnBarcode.
        isRunning = true;
        final String resultBarcode = item.rawValue;

        if(sound != null){
            sound.start();
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(SCAN_RESULT, resultBarcode);
        // The caller receives RESULT_OK with the raw value under SCAN_RESULT when this activity
        // finishes.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // When onTap finds no barcode, the tap falls back to the default listener result.
            return onTap(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }

}
