package com.jalralor.showcase.ui1.barcodescanner;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Told of each barcode the scanner picks up.
 */
public interface BarcodeScanned {
    void returnBarcode(Barcode item);
}
