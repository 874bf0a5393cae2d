/*
 * Holds a profit ticket's roi, its day range, a day count and a status flag. An "empty" ticket is
 * marked by a sentinel day count rather than by null.
 */
package com.zenbeno.model.bean;

public class ProfitTicketBean {
    /**
     * Sentinel day count that marks a ticket as empty.
     */
    public static final int EMPTY_DAYS = -9999;
    private double roi;
    private long fromDay;
    private long toDay;
    private int days;
    private boolean status;

    /**
     * Every other field keeps its default (0 or false); only days is set, to the sentinel.
     */
    public static ProfitTicketBean createEmpty() {
        ProfitTicketBean bean = new ProfitTicketBean();
        bean.days = EMPTY_DAYS;
        return bean;
    }

    /**
     * True only when days holds the sentinel; a ticket with 0 days is not empty.
     */
    public boolean isEmpty() {
        return days == EMPTY_DAYS;
    }

    public double getRoi() {
        return roi;
    }

    public int getDays() {
        return days;
    }

    public long getFromDay() {
        return fromDay;
    }

    public long getToDay() {
        return toDay;
    }

    public boolean isStatus() {
        return status;
    }
}
