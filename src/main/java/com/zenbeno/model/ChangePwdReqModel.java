/*
 * Builds Agera repositories for password work: requesting a captcha for a phone number, setting a
 * new password after a forgotten one from the phone, code and new password, and resetting a
 * password from the code, old and new password. Every method compiles a new repository whose
 * supplier calls ServerProxy with the captured arguments when the flow runs, and hands the reply
 * string to the one shared funcNodata parser.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;

/**
 * 修改密码
 */

public class ChangePwdReqModel {

    private Function<String, Result<Object>> funcNodata = new AgeraAla.NetworkNoDataFunc();

    /**
     * The model lives in the nested Instance holder, created when that class is first touched;
     * every caller of getInstance gets that same object.
     */
    public static ChangePwdReqModel getInstance() {

        return Instance.reqModel;
    }

    public Repository<Result<Object>> getAuthCode(final String phoneNum,
                                                  Observable... updateTriggers) {

        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.captchaNewFromServerStr(phoneNum);
                    }
                }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }


    /**
     * The three arguments are captured by the supplier and read only when the repository runs its
     * flow, not when this method returns.
     */
    public Repository<Result<Object>> forgetPwd(final String phoneNum, final String verifyNum,
                                                final String newPwd,
                                                Observable... updateTriggers) {
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {

                        return ServerProxy.forgetPassword(phoneNum, verifyNum, newPwd);
                    }
                }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }


    /**
     * Unlike forgetPwd, no phone number is sent; only the code and the two passwords reach
     * ServerProxy.resetPassword.
     */
    public Repository<Result<Object>>
    resetPwd(final String verifyNum, final String oldPwd, final String newPwd,
             Observable... updateTriggers) {
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {

                        return ServerProxy.resetPassword(verifyNum, oldPwd, newPwd);
                    }
                }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }


    public static class Instance {
        static ChangePwdReqModel reqModel = new ChangePwdReqModel();
    }
}
