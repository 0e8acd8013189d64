// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart, not served): the chart's legend (shown or not).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
