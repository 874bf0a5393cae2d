/*
 * Holds the details of one investment: principal, queue, roi, onion roi, profit, held days and a
 * list of time nodes. All fields are read-only.
 */
package com.zenbeno.model.bean;

import java.util.List;

public class SingleInvestDetailBean {
    private double principal;
    private double queue;
    private double roi;
    private int holdDays;
    private double onionRoi;
    private double profit;
    /**
     * Ordered list of time nodes, each with a title, a done flag and a long time.
     */
    private List<TimeNode> period;


    public double getPrincipal() {
        return principal;
    }

    public double getQueue() {
        return queue;
    }

    public double getRoi() {
        return roi;
    }

    public double getOnionRoi() {
        return onionRoi;
    }

    public double getProfit() {
        return profit;
    }

    public int getHoldDays() {
        return holdDays;
    }

    public List<TimeNode> getPeriod() {
        return period;
    }

    /**
     * One node in the period list; status is a boolean flag stored next to the node's long time
     * value.
     */
    public static class TimeNode {
        private String title;
        private boolean status;
        private long time;

        public String getTitle() {
            return title;
        }

        public boolean isStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }
    }
}
