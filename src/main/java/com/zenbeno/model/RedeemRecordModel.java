/*
 * Loads redemption records through Agera repositories. A singleton built on first use keeps two
 * Gson-backed parsing functions. Each public method compiles a new repository that fetches a raw
 * JSON string from ServerProxy and transforms it with one of those functions. The summary query
 * pages by a last id, while the sub-summary query takes a redemption id plus extra observables
 * handed to the shared default flow.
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
import com.zenbeno.model.bean.RedeemRecordBean;
import com.zenbeno.model.bean.RedeemRecordSubBean;

import java.util.List;

/**
 * Description: 债券兑现记录Model
 */
public class RedeemRecordModel {

    private RedeemRecordModel() {
        initFunc();
    }

    /**
     * Both functions are built once here and reused by every repository this singleton compiles;
     * each parse creates its own Gson, so no parser state is shared between flows.
     */
    private void initFunc() {

        funcRedeemRecordBeanList = new AgeraAla.NetworkFunc<RedeemRecordBean>() {
            @Override
            protected NetworkResult<RedeemRecordBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic argument, so Gson fills data
                // as a RedeemRecordBean rather than a generic map.
                NetworkResult<RedeemRecordBean> result = gson.fromJson(value, new TypeToken<NetworkResult<RedeemRecordBean>>(){}.getType());
                return result;
            }
        };

        funcRedeemRecordSubBeanList = new AgeraAla.NetworkFunc<List<RedeemRecordSubBean>>() {
            @Override
            protected NetworkResult<List<RedeemRecordSubBean>> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<RedeemRecordSubBean>> result = gson.fromJson(value, new TypeToken<NetworkResult<List<RedeemRecordSubBean>>>(){}.getType());
                return result;
            }
        };
    }

    private Function<String, Result<RedeemRecordBean>> funcRedeemRecordBeanList;
    private Function<String, Result<List<RedeemRecordSubBean>>> funcRedeemRecordSubBeanList;

    public static RedeemRecordModel getInstance() {
        return Instance.mInstance;
    }

    /**
     * Holder idiom: the JVM creates mInstance when getInstance first touches this class, and class
     * initialization runs only once even with concurrent callers.
     */
    public static class Instance {
        static RedeemRecordModel mInstance = new RedeemRecordModel();
    }

    public Repository<Result<RedeemRecordBean>> getInvestRecordSumary(final String lastId) {

        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // Runs only when the compiled repository executes its flow, not when this method
                // returns; lastId is captured, and a fixed 20 is sent with it.
                return ServerProxy.queryRedeemRecordSummary(lastId, 20);
            }
        }).thenTransform(funcRedeemRecordBeanList)
                .onDeactivation(1)
                .compile();

    }

    /**
     * obs are forwarded to getDefFlow unchanged; the supplier is built per call because it must
     * capture this redemptionId.
     */
    public Repository<Result<List<RedeemRecordSubBean>>> getInvestRecordSubSumary(String redemptionId, Observable ... obs) {
        return AgeraUtil.getDefFlow(obs).getFrom(getSupRedeemRecordSubSummary(redemptionId))
                .thenTransform(funcRedeemRecordSubBeanList)
                .onDeactivation(1)
                .compile();
    }

    private Supplier<String> getSupRedeemRecordSubSummary(final String redemptionId) {
        return new Supplier<String>() {
            @Override
            public String get() {
                return ServerProxy.queryRedeemRecordListByTime(redemptionId);
            }
        };
    }

}
