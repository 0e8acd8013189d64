/*
 * Draws a green 4-pixel outline around the latest barcode passed to updateItem, mapping its
 * bounding box into overlay coordinates with translateX and translateY.
 */
package com.jalralor.showcase.ui1.barcodescanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * A box around a detected barcode on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {
    private final Paint paint = new Paint();
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local so a concurrent updateItem cannot swap the barcode between the
        // null check and the read of its box.
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        Rect box = current.getBoundingBox();
        canvas.drawRect(new RectF(translateX(box.left), translateY(box.top), translateX(box.right), translateY(box.bottom)), paint);
    }
}
