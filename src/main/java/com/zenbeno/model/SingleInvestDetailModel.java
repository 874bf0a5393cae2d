/*
 * Fetches the detail of one investment by buyId. A lazily created singleton holds a single Gson
 * parser, and getSingleInvestDetail compiles a new repository that calls ServerProxy and parses
 * the JSON into a SingleInvestDetailBean.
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
import com.zenbeno.model.bean.SingleInvestDetailBean;

/**
 * Description: 单笔投资详情model
 */
public class SingleInvestDetailModel {

    private SingleInvestDetailModel() {
        initFunc();
    }

    private void initFunc() {
        funcSingleInvestDetail = new AgeraAla.NetworkFunc<SingleInvestDetailBean>() {
            @Override
            protected NetworkResult<SingleInvestDetailBean> getNetworkResult(String value){
                Gson gson = new Gson();
                NetworkResult<SingleInvestDetailBean> result = gson.fromJson(value, new TypeToken<NetworkResult<SingleInvestDetailBean>>(){}.getType());
                return result;
            }
        };
    }

    private Function<String, Result<SingleInvestDetailBean>> funcSingleInvestDetail;

    public static SingleInvestDetailModel getInstance() {
        return Instance.sInstance;
    }

    static  class Instance {
        static SingleInvestDetailModel sInstance = new SingleInvestDetailModel();
    }

    /**
     * buyId is captured in the supplier and obs are forwarded to getDefFlow; each call yields an
     * independent repository, so separate callers do not share one repository instance.
     */
    public Repository<Result<SingleInvestDetailBean>> getSingleInvestDetail(final String buyId, Observable ... obs) {
        return AgeraUtil.getDefFlow(obs).getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.querySingleInvestDetail(buyId);
            }
        }).thenTransform(funcSingleInvestDetail)
                .onDeactivation(1)
                .compile();
    }
}
