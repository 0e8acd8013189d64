// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart, not served): one bar's value at an x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
