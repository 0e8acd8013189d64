// Stands in for Mobile Vision's BarcodeDetector (play-services-vision), whose decoder is a native module
// of Google Play services that is not here: this one decodes each frame's luminance with ZXing's core
// and answers the formats asked for as Mobile Vision Barcodes.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes at most one code per frame from its grey plane with ZXing and keys it by its text's
 * hash. Mobile Vision can report several codes per frame and classifies their values, while here
 * valueFormat is always TEXT.
 */
public final class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> list = new ArrayList<>();
        if ((formats & Barcode.QR_CODE) != 0) list.add(BarcodeFormat.QR_CODE);
        if ((formats & Barcode.PDF417) != 0) list.add(BarcodeFormat.PDF_417);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!list.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, list);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getMetadata().getWidth(), height = frame.getMetadata().getHeight();
        ByteBuffer data = frame.getGrayscaleImageData();
        byte[] luminance = new byte[data.remaining()];
        data.duplicate().get(luminance);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
            Barcode barcode = new Barcode();
            barcode.rawValue = result.getText();
            barcode.displayValue = result.getText();
            // Every result that is not PDF417 is reported as QR_CODE.
            barcode.format = result.getBarcodeFormat() == BarcodeFormat.PDF_417 ? Barcode.PDF417 : Barcode.QR_CODE;
            barcode.valueFormat = Barcode.TEXT;
            ResultPoint[] points = result.getResultPoints();
            barcode.cornerPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                barcode.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            // The same code in view keeps the same id, so the tracker sees one item across frames.
            found.append(result.getText().hashCode(), barcode);
        } catch (ReaderException e) {
            // Nothing readable in this frame.
        } finally {
            reader.reset();
        }
        return found;
    }

    @Override
    public boolean isOperational() {
        // Always true here; Mobile Vision answers false until its native decoder is ready on the
        // device.
        return true;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
