// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's calls: a small pie chart.
package com.github.mikephil.charting.components;

/**
 * Whether the chart draws its legend: a colour box and label for each x value.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
