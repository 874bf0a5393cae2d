// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's calls: a small pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A pie's data: the labels by x index and its one data set.
 */
public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
