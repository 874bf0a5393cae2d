/*
 * Serializable pair of values, pkOpts and pkOnion, each with a getter and a setter.
 */
package com.zenbeno.model.bean;

import java.io.Serializable;

public class QueryPkBean implements Serializable{
    private int pkOpts;
    private double pkOnion;

    public int getPkOpts() {
        return pkOpts;
    }

    public double getPkOnion() {
        return pkOnion;
    }

    public void setPkOpts(int pkOpts) {
        this.pkOpts = pkOpts;
    }

    /**
     * The int argument widens to the double field, so this setter stores whole numbers only.
     */
    public void setPkOnion(int pkOnion) {
        this.pkOnion = pkOnion;
    }
}
