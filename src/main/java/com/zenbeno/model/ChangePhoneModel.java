/*
 * Builds Agera repositories for the three server calls of a phone number change: requesting a
 * captcha for a number, checking the old phone with a social id and captcha, and submitting the
 * new mobile with a captcha and token. Each method compiles a fresh repository whose supplier
 * calls ServerProxy with the captured arguments when the flow runs, then passes the reply string
 * through a parse function. Nothing is shared between calls except the funcNodata parser held by
 * the single instance.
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
 * 修改手机号码model
 */

public class ChangePhoneModel {

    /**
     * Shared by getAuthCode and changePhone, so one parser object serves every repository those
     * two methods compile on this instance.
     */
    private Function<String, Result<Object>> funcNodata = new AgeraAla.NetworkNoDataFunc();

    /**
     * Returns the object held by the nested Instance class, which Java creates the first time that
     * class is touched, so the model is built lazily and only once per class loader.
     */
    public static ChangePhoneModel getInstance() {

        return Instance.reqModel;
    }

    public Repository<Result<Object>> getAuthCode(final String phoneNum,
                                                  Observable... updateTriggers) {

        // onDeactivation(1) is Agera's cancel flag: if the repository loses its last observer
        // while the server call is running, the flow is cancelled.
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


    public Repository<Result<Object>> checkOldPhone(final String socialId, final String captcha,
                                                    Observable... updateTriggers) {
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {

                        return ServerProxy.checkOldPhone(socialId, captcha);
                    }
                }).thenTransform(new AgeraAla.NetworkFunc<Object>() {
                    // Keeps the token the server answers, which step two sends back.
                    @Override
                    protected com.zenbeno.agera.tool.NetworkResult<Object> getNetworkResult(String s) throws Exception {
                        // Deserializes the whole reply into a NetworkResult whose data stays as
                        // whatever Object Gson builds for it, rather than going through the shared
                        // funcNodata used by the other two calls.
                        return new com.google.gson.Gson().fromJson(s, new com.google.gson.reflect.TypeToken<com.zenbeno.agera.tool.NetworkResult<Object>>() {
                        }.getType());
                    }
                })
                .onDeactivation(1)
                .compile();
    }


    public Repository<Result<Object>>
    changePhone(final String mobile, final String captcha, final String token,
                Observable... updateTriggers) {
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {

                        return ServerProxy.changePhone(mobile, captcha, token);
                    }
                }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }


    public static class Instance {
        static ChangePhoneModel reqModel = new ChangePhoneModel();
    }
}
