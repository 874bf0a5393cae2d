/*
 * Checks a verification code with the server, either on its own or together with a mobile number
 * for the forgotten password case, each call compiling a new repository around its arguments. Both
 * replies go through one shared parser that keeps only success or failure as Result<Object>.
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

public class CaptchaModel {
    public static class Instance {
        static CaptchaModel captchaModel = new CaptchaModel();
    }

    public static CaptchaModel getInstance() {
        return Instance.captchaModel;
    }

    /**
     * Created with the model and reused by every repository from both methods.
     */
    private Function<String, Result<Object>> funcNodata = new AgeraAla.NetworkNoDataFunc();

    public Repository<Result<Object>> isCaptchaRight(final String captcha, Observable... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.isCaptchaRight(captcha);
                        return str;
                    }
                }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Same flow as isCaptchaRight, but sends the mobile number along with the captcha; both are
     * read from the closure each time the repository runs.
     */
    public Repository<Result<Object>> isForgetPwdCaptchaRight(final String mobile, final String captcha, Observable... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.isForgetPwdCaptchaRight(mobile, captcha);
                        return str;
                    }
                }).thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }
}
