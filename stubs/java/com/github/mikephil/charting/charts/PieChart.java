// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart, not served): a pie chart: one slice per entry, its angle in proportion to the entry's value, the value written on it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;
import java.util.Locale;

/**
 * Slices run clockwise from the top, so values 1 and 3 sweep 90° and 270°. Unlike MPAndroidChart's
 * default, no centre hole is cut, and no no-data text is ever shown.
 */
public class PieChart extends Chart<PieData> {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepareValueText()) {
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            paint.setColor(data.getValueTextColor());
            canvas.drawText(String.format(Locale.US, "%.1f", entries.get(i).getVal()),
                    cx + (float) Math.cos(middle) * radius * 0.6f, cy + (float) Math.sin(middle) * radius * 0.6f, paint);
            angle += sweep;
        }
        drawDescription(canvas);
    }
}
