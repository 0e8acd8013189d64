/*
 * Connects barcode detection to the screen. The MultiProcessor calls create once for each barcode
 * it starts tracking, and each tracker owns one BarcodeGraphic drawn on the shared overlay. A
 * tracker reports its barcode to the BarcodeScanned callback on the main looper when the barcode
 * is first seen. It puts the graphic on the overlay with each update and takes it off when the
 * barcode goes missing or tracking ends.
 */
package com.jalralor.showcase.ui1.barcodescanner;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a tracker per barcode the detector follows: it keeps the barcode's box on the overlay while
 * the code is in view, and hands each new barcode to the scanner (on the UI thread).
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private final GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private final BarcodeScanned barcodeScanned;
    /**
     * Posting through a handler bound to the main looper runs returnBarcode on the UI thread,
     * whatever thread the tracker callback runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> graphicOverlay, BarcodeScanned barcodeScanned) {
        this.graphicOverlay = graphicOverlay;
        this.barcodeScanned = barcodeScanned;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new BarcodeGraphicTracker(new BarcodeGraphic(graphicOverlay));
    }

    private class BarcodeGraphicTracker extends Tracker<Barcode> {
        private final BarcodeGraphic graphic;

        BarcodeGraphicTracker(BarcodeGraphic graphic) {
            this.graphic = graphic;
        }

        @Override
        public void onNewItem(int id, Barcode item) {
            // The graphic gets the barcode here but is not added to the overlay yet, so the
            // barcode first appears on screen at its first onUpdate.
            graphic.updateItem(item);
            mainHandler.post(() -> barcodeScanned.returnBarcode(item));
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            // Adding on every update puts the graphic back after onMissing removed it, and the
            // overlay's set ignores an add for a graphic already shown.
            graphicOverlay.add(graphic);
            graphic.updateItem(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            graphicOverlay.remove(graphic);
        }

        @Override
        public void onDone() {
            graphicOverlay.remove(graphic);
        }
    }
}
