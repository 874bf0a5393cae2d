package com.zenbeno.model.bean;

/**
 * One day's income: the day as a string, and onion, expmoney, bonus and profit as doubles, each
 * read through a getter.
 */
public class DayIncomeBean {
    private String day;
    private double onion;
    private double expmoney;
    private double bonus;
    private double profit;

    public String getDay() {
        return day;
    }

    public double getProfit() {
        return profit;
    }

    public double getOnion() {
        return onion;
    }

    public double getExpmoney() {
        return expmoney;
    }

    public double getBonus() {
        return bonus;
    }
}
