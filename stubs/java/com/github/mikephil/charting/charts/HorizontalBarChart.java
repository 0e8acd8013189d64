// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart, not served): a bar chart drawn sideways: one row per entry with its x label, the bar's length in proportion to the
// largest value, the value written inside the bar or beyond its end.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;
import java.util.Locale;

/**
 * Bars start at a third of the width, so value 5 of max 10 on a 300-pixel view ends at 100 + 0.5 ×
 * 192 = 196. With no entries nothing is drawn, unlike MPAndroidChart, which shows its no-data
 * text.
 */
public class HorizontalBarChart extends Chart<BarData> {

    private boolean drawValueAboveBar = true;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepareValueText()) {
            return;
        }
        List<BarEntry> entries = data.getDataSet().getYVals();
        float max = 0;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getVal());
        }
        float labelWidth = getWidth() / 3f;
        float row = getHeight() / (float) entries.size();
        for (int i = 0; i < entries.size(); i++) {
            float top = i * row + row * 0.15f;
            float bottom = (i + 1) * row - row * 0.15f;
            float end = labelWidth + (max > 0 ? entries.get(i).getVal() / max : 0) * (getWidth() - labelWidth - 8);
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(data.getXVals().get(entries.get(i).getXIndex()), 4, (top + bottom) / 2, paint);
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(labelWidth, top, end, bottom, paint);
            paint.setColor(data.getValueTextColor());
            paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(String.format(Locale.US, "%.1f", entries.get(i).getVal()),
                    drawValueAboveBar ? end + 4 : end - 4, (top + bottom) / 2, paint);
        }
        drawDescription(canvas);
    }
}
