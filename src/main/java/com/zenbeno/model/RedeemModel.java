/*
 * Builds Agera repositories for redeem requests: submitting an amount with dealPWD, checking the
 * limit for an amount and reading the process for an id. Each wraps a ServerProxy call in a
 * supplier and runs the returned string through a parser. redeemMoney uses NetworkNoDataFunc and
 * publishes a Result of Object, while the others parse typed beans with Gson. funcNodata comes
 * from its field initializer, which runs before the constructor body fills the other two parsers,
 * so all three exist once construction ends.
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
import com.zenbeno.model.bean.RedeemLimitBean;
import com.zenbeno.model.bean.RedeemProcessBean;

public class RedeemModel {

    /**
     * Shared by every redeemMoney repository; its Result type is Object, so callers get no typed
     * bean from it.
     */
    private Function<String, Result<Object>> funcNodata = new AgeraAla.NetworkNoDataFunc();

    private Function<String, Result<RedeemLimitBean>> funcRedeemLimit;
    private Function<String, Result<RedeemProcessBean>> funcRedeemProcess;


    /**
     * The Observable arguments go to getDefFlow, and applyAmount stays the String the caller gave,
     * sent unchanged with dealPWD on every run.
     */
    @NonNull
    public Repository<Result<Object>> redeemMoney(final String applyAmount, final String dealPWD, Observable... observables) {
        return AgeraUtil.getDefFlow(observables).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.redeemMoney(applyAmount, dealPWD);

            }
        }).thenTransform(funcNodata)
                .onDeactivation(1).compile();
    }

    /**
     * The amount is captured, so each run re-checks the limit for that same value and publishes a
     * parsed RedeemLimitBean.
     */
    @NonNull
    public Repository<Result<RedeemLimitBean>> checkRedeemLimit(final String applyAmount, Observable... observables) {
        return AgeraUtil.getDefFlow(observables).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.checkRedeemLimit(applyAmount);

            }
        }).thenTransform(funcRedeemLimit)
                .onDeactivation(1).compile();
    }


    /**
     * There is no Observable argument, so this uses the default getDefFlow; id is forwarded as is.
     */
    @NonNull
    public Repository<Result<RedeemProcessBean>> getRedeemProcess(final String id) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.getRedeemProcess(id);

            }
        }).thenTransform(funcRedeemProcess)
                .onDeactivation(1).compile();
    }

    public static class Instance {
        static RedeemModel redeemModel = new RedeemModel();
    }


    /**
     * Both init methods must run before checkRedeemLimit or getRedeemProcess builds a flow on this
     * instance, or the flow would receive a null function.
     */
    public RedeemModel() {
        initRedeemFunc();
        initRedeemProcessFunc();
    }

    public static RedeemModel getInstance() {
        return Instance.redeemModel;
    }


    /**
     * Sets only funcRedeemLimit; funcNodata is already set by its field initializer.
     */
    private void initRedeemFunc() {


        funcRedeemLimit = new AgeraAla.NetworkFunc<RedeemLimitBean>() {

            @Override
            protected NetworkResult<RedeemLimitBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<RedeemLimitBean> res = gson.fromJson(s, new TypeToken<NetworkResult<RedeemLimitBean>>() {
                }.getType());
                return res;
            }
        };

    }

    private void initRedeemProcessFunc() {
        // Parses the process body into a RedeemProcessBean inside a NetworkResult, using a
        // TypeToken to keep the generic type.
        funcRedeemProcess = new AgeraAla.NetworkFunc<RedeemProcessBean>() {

            @Override
            protected NetworkResult<RedeemProcessBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<RedeemProcessBean> res = gson.fromJson(s, new TypeToken<NetworkResult<RedeemProcessBean>>() {
                }.getType());
                return res;
            }
        };
    }

}
