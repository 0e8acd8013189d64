// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart, not served): a labelled list of entries and the colours they are drawn in (cycled).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public List<T> getYVals() {
        return yVals;
    }
}
