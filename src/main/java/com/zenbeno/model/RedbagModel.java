/*
 * Builds Agera repositories for red-bag actions. Each public method wraps a ServerProxy call in a
 * supplier, runs the returned JSON string through a Gson-backed NetworkFunc and publishes the
 * parsed Result. The constructor fills the four parser fields once, and every repository built
 * from this instance shares them. sendRedbag, queryRedbag and recRedbag pass their Observable
 * arguments to AgeraUtil.getDefFlow, while sendNewYearRedbag uses the no-argument flow. No step
 * reads or writes a cache.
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
import com.zenbeno.model.bean.NewYearRedbagBean;
import com.zenbeno.model.bean.QueryRedbagBean;
import com.zenbeno.model.bean.RecRedbagBean;
import com.zenbeno.model.bean.SendRedbagBean;

public class RedbagModel {
    public static RedbagModel getInstance() {
        return Instance.sRedbag;
    }

    /**
     * initSendRedbagFunc sets both funcSendRedbag and funcNewYearRedbag, so skipping it would
     * leave two parsers null.
     */
    private RedbagModel() {
        initSendRedbagFunc();
        initQueryRedbagFunc();
        initRecRedbagFunc();
    }

    private void initSendRedbagFunc() {
        funcSendRedbag = new AgeraAla.NetworkFunc<SendRedbagBean>() {

            @Override
            protected NetworkResult<SendRedbagBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic type, so Gson fills NetworkResult with
                // a SendRedbagBean rather than untyped maps.
                NetworkResult<SendRedbagBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<SendRedbagBean>>() {
                        }.getType());
                return res;
            }
        };
        funcNewYearRedbag = new AgeraAla.NetworkFunc<NewYearRedbagBean>() {

            @Override
            protected NetworkResult<NewYearRedbagBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<NewYearRedbagBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<NewYearRedbagBean>>() {
                        }.getType());
                return res;
            }
        };
    }

    private void initQueryRedbagFunc() {
        funcQueryRedbag = new AgeraAla.NetworkFunc<QueryRedbagBean>() {

            @Override
            protected NetworkResult<QueryRedbagBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<QueryRedbagBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<QueryRedbagBean>>() {
                        }.getType());
                return res;
            }
        };
    }

    private void initRecRedbagFunc() {
        funcRecRedbag = new AgeraAla.NetworkFunc<RecRedbagBean>() {

            @Override
            protected NetworkResult<RecRedbagBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<RecRedbagBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<RecRedbagBean>>() {
                        }.getType());
                return res;
            }
        };
    }

    /**
     * The supplier captures the arguments, so each run of this repository sends the same amount,
     * count, words and dealPWD. onDeactivation(1) cancels a run in progress once no observer
     * remains; an empty observables array is passed on as is.
     */
    @NonNull
    public Repository<Result<SendRedbagBean>> sendRedbag(final int amount, final int num, final String words,
                                                         final String dealPWD, Observable... observables) {
        return AgeraUtil.getDefFlow(observables).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.sendRedBagStr(amount, num, words, dealPWD);
            }
        }).thenTransform(funcSendRedbag).onDeactivation(1).compile();
    }

    @NonNull
    public Repository<Result<QueryRedbagBean>> queryRedbag(final String id, Observable... observables) {
        return AgeraUtil.getDefFlow(observables).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.checkRedBagStr(id);
            }
        }).thenTransform(funcQueryRedbag).onDeactivation(1).compile();
    }

    @NonNull
    public Repository<Result<RecRedbagBean>> recRedbag(final long id, Observable... observables) {
        return AgeraUtil.getDefFlow(observables).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.recRedBagStr(id);
            }
        }).thenTransform(funcRecRedbag).onDeactivation(1).compile();
    }

    /**
     * version is forwarded as is, and unlike the other three methods there is no Observable
     * argument for getDefFlow.
     */
    @NonNull
    public Repository<Result<NewYearRedbagBean>> sendNewYearRedbag(final int version) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.sendNewYearRedbag(version);
            }
        }).thenTransform(funcNewYearRedbag).onDeactivation(1).compile();
    }

    /**
     * The holder's static field is created on the first getInstance call and reused afterwards.
     */
    static class Instance {
        static RedbagModel sRedbag = new RedbagModel();
    }

    /**
     * These are parsers shared by all repositories of this instance; each call of getNetworkResult
     * builds its own Gson.
     */
    private Function<String, Result<SendRedbagBean>> funcSendRedbag;
    private Function<String, Result<QueryRedbagBean>> funcQueryRedbag;
    private Function<String, Result<RecRedbagBean>> funcRecRedbag;
    private Function<String, Result<NewYearRedbagBean>> funcNewYearRedbag;
}
