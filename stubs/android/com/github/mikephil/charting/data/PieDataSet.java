// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's calls: a small pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The slices of a pie: their entries, the colours used in turn, the gap between slices in
 * degrees, and whether each slice's value is written on it.
 */
public class PieDataSet {
    private final List<Entry> entries;
    private final String label;
    private int[] colors = { 0xff8cebff };
    private float sliceSpace;
    private boolean drawValues = true;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
