/*
 * Estimates a return from exactly five rates: it weights the lowest four by 90 days and the
 * highest by 5, over a 360-day year.
 */
package com.android.jalnoren.utils;

import java.util.Collections;
import java.util.List;

public class ProfitUtil {

    private static final int[] PROFITS = {90,90,90,90,5};

    private ProfitUtil(){

    }

    public static double calcHuoqiProfit(double money,List<Double> rois){
        double profit = 0;
        if (rois != null && rois.size() == 5) {
            // Sorts the caller's list in place. A null list or any other size returns 0. For 10000
            // at five rates of 0.036, the result is 360 * 365 / 360 = 365.
            Collections.sort(rois);
            for (int i=0;i<rois.size();i++){
                profit += rois.get(i) * money * PROFITS[i] /360;
            }
        }
        return profit;
    }
}
