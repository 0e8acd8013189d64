package com.jalralor.showcase.locationfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalralor.showcase.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map view that draws labelled pins over the image. Pins are kept by label, so setting a label
 * again moves or restyles its pin; style 1 is a room pin, style 2 the target or selected pin.
 */
public class PinView extends SubsamplingScaleImageView {

    private static final Map<String, Pin> pins = new LinkedHashMap<>();

    private Bitmap roomPin;
    private Bitmap targetPin;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roomPin = BitmapFactory.decodeResource(getResources(), R.drawable.pin_room);
        targetPin = BitmapFactory.decodeResource(getResources(), R.drawable.pin_target);
    }

    /**
     * Places the pin with this label at a point in source (image) coordinates.
     */
    public void setPin(PointF sPin, String label, int style) {
        pins.put(label, new Pin(sPin, style));
        invalidate();
    }

    public static void resetPins() {
        pins.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        for (Pin pin : pins.values()) {
            Bitmap bitmap = pin.style == 2 ? targetPin : roomPin;
            PointF vPin = sourceToViewCoord(pin.point);
            if (vPin != null && bitmap != null) {
                // The pin's tip (bottom centre) sits on the point.
                canvas.drawBitmap(bitmap, vPin.x - bitmap.getWidth() / 2f, vPin.y - bitmap.getHeight(), null);
            }
        }
    }

    private static class Pin {
        final PointF point;
        final int style;

        Pin(PointF point, int style) {
            this.point = point;
            this.style = style;
        }
    }
}
