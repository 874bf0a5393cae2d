/*
 * Exposes one Agera repository that fetches a redeem explanation for a numeric type from
 * ServerProxy and parses the response as a NetworkResult whose data is a String.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;

public class RedeemExplainModel {

    /**
     * Set by a field initializer, so it exists before any repository is built; the TypeToken keeps
     * the String data type for Gson.
     */
    private Function<String, Result<String>> funcRedeemExplain = new AgeraAla.NetworkFunc<String>() {

        @Override
        protected NetworkResult<String> getNetworkResult(String s) throws Exception {
            Gson gson = new Gson();
            NetworkResult<String> res = gson.fromJson(s, new TypeToken<NetworkResult<String>>() {
            }.getType());
            return res;
        }
    };


    /**
     * type is captured, so every run of a repository re-requests the same explanation;
     * onDeactivation(1) cancels a run once observers are gone.
     */
    @NonNull
    public Repository<Result<String>> getRedeemExplain(final int type) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.getRedeemExplain(type);

            }
        }).thenTransform(funcRedeemExplain)
                .onDeactivation(1).compile();
    }

    /**
     * The holder's static field is created on first use through getInstance.
     */
    public static class Instance {
        static RedeemExplainModel redeemModel = new RedeemExplainModel();
    }

    public static RedeemExplainModel getInstance() {
        return Instance.redeemModel;
    }
}
