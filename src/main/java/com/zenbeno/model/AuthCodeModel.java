/*
 * Wraps three server calls, sending a text verification code, requesting a voice code and checking
 * a password, as single-step Agera repositories. Each public method captures its argument in a new
 * supplier and compiles a new repository, while the response parsers for the text code and
 * password are built once and shared; the three responses are parsed into no data, a string and an
 * AuthPasswordBean.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.AuthPasswordBean;

public class AuthCodeModel {
    static class Instance {
        static AuthCodeModel sModel = new AuthCodeModel();
    }

    public static AuthCodeModel getInstance() {
        return AuthCodeModel.Instance.sModel;
    }

    /**
     * Parses a reply whose data is not used, leaving Result<Object>; shared by every repository
     * getTxtAuthCode builds.
     */
    private Function<String, Result<Object>> FuncNodata;
    private Function<String, Result<AuthPasswordBean>> funcAuthPassword;

    private AuthCodeModel() {
        initAuthCodeFunc();
        initAuthPasswordFunc();
    }

    private void initAuthCodeFunc() {
        FuncNodata = new AgeraAla.NetworkNoDataFunc();
    }

    private void initAuthPasswordFunc() {
        funcAuthPassword = new AgeraAla.NetworkFunc<AuthPasswordBean>() {
            @Override
            protected NetworkResult<AuthPasswordBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<AuthPasswordBean> result = gson.fromJson(str, new TypeToken<NetworkResult<AuthPasswordBean>>() {
                }.getType());
                return result;
            }
        };
    }

    /**
     * The phone number is read when the repository runs, not when it is built, so the request
     * happens on activation or when one of obs fires; since phoneNum is fixed in the closure, a
     * different number needs a new repository.
     */
    public Repository<Result<Object>> getTxtAuthCode(final String phoneNum, Observable ... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.captchaNewFromServerStr(phoneNum);
                        return str;
                    }
                }).thenTransform(FuncNodata)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<String>> getVoiceAuthCode(final String phoneNum, Observable ... obs) {
        return AgeraUtil.getDefFlow(obs).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String str = ServerProxy.getVoiceAuthCode(phoneNum);
                return str;
            }
        }).thenTransform(new AgeraAla.NetworkStringFunc())
                .onDeactivation(1)
                .compile();
    }

    /**
     * Unlike the two code requests, no observables are passed to getDefFlow here; the reply is
     * parsed into an AuthPasswordBean by funcAuthPassword.
     */
    public Repository<Result<AuthPasswordBean>> authPassword(final String password) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String str = ServerProxy.authPassword(password);
                return str;
            }
        }).thenTransform(funcAuthPassword)
                .onDeactivation(1)
                .compile();
    }
}
