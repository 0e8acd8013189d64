// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart, not served): the base of the charts: data, description, legend, and the value text paint.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final Legend legend = new Legend();
    private String description = "Description";
    T data;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Sets the paint up for the value texts; false when there is nothing to draw. */
    boolean prepareValueText() {
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            return false;
        }
        paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
        return true;
    }

    void drawDescription(android.graphics.Canvas canvas) {
        paint.setColor(0xFF000000);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - 8, getHeight() - 8, paint);
    }
}
