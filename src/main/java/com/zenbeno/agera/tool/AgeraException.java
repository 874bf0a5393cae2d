/*
 * Carries a string code, a message and two untyped extras through Agera failure Results, so
 * callers can read server error details from a Throwable. Both constructors are private, so
 * instances come only from the static factories or the Builder. Every factory except code() sets
 * the code to "-1", and the Builder falls back to "-1" when no code is given. getErrorMsg turns
 * any Throwable into display text.
 */
package com.zenbeno.agera.tool;

import android.text.TextUtils;

/**
 * 带参数异常, 用来做一下参数传递
 */
public class AgeraException extends Exception {

    private String code;
    private String msg;
    private Object extra1;
    private Object extra2;

    private AgeraException() {
    }

    /**
     * Keeps the wrapped throwable as the cause; msg stays null, so getErrorMsg shows the fallback
     * text for it.
     */
    private AgeraException(Throwable throwable) {
        super(throwable);
        this.code = "-1";
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getExtra1() {
        return extra1;
    }

    public Object getExtra2() {
        return extra2;
    }

    public static String getErrorMsg(Throwable throwable) {
        // Throwables that are not AgeraException, and AgeraExceptions with a null or empty
        // message, both fall back to the fixed timeout text.
        String errStr = "";
        if (throwable instanceof AgeraException) {
            AgeraException e = (AgeraException) throwable;
            errStr = e.getMsg();
        }
        if (TextUtils.isEmpty(errStr)) {
            errStr = "服务器响应超时";
        }
        return errStr;
    }

    /**
     * This is the only factory that stores the given code as is; passing null leaves getCode()
     * returning null.
     */
    public static AgeraException code(String code) {
        AgeraException e = new AgeraException();
        e.code = code;
        return e;
    }

    public static AgeraException msg(String msg) {
        AgeraException e = new AgeraException();
        e.msg = msg;
        e.code = "-1";
        return e;
    }

    public static AgeraException extra1(Object obj) {
        AgeraException e = new AgeraException();
        e.extra1 = obj;
        e.code = "-1";
        return e;
    }

    public static AgeraException throwable(Throwable throwable) {
        AgeraException exce = new AgeraException(throwable);
        return exce;
    }

    public static AgeraException extra2(Object obj) {
        AgeraException e = new AgeraException();
        e.extra2 = obj;
        e.code = "-1";
        return e;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        String code;
        String msg;
        Object extra1;
        Object extra2;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Takes only a String, although the field and getter are typed Object.
         */
        public Builder extra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder extra2(String extra2) {
            this.extra2 = extra2;
            return this;
        }

        public AgeraException create() {
            AgeraException e = new AgeraException();
            // A missing code becomes "-1", matching the single-field factories.
            if (code != null) {
                e.code = code;
            } else {
                e.code = "-1";
            }
            e.msg = msg;
            e.extra1 = extra1;
            e.extra2 = extra2;
            return e;
        }
    }


}
