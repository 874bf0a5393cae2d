/*
 * Calls the server's withdraw-mission endpoint through an Agera repository. A supplier fetches the
 * response string, and a function parses it with Gson into a NetworkResult of Object. Both are
 * built once in the private constructor.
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

/**
 * @ClassName: NewsGuideModel
 * @Description: 新手指导页
 */
public class NewsGuideModel {

    private Supplier<String> supFulfillWithdraw;
    private Function<String, Result<Object>> funcFulfillWithdraw;

    public static NewsGuideModel getInstance() {
        return Instance.sModel;
    }

    private NewsGuideModel() {
        initFulfillWithdrawFunc();
    }

    private void initFulfillWithdrawFunc() {
        supFulfillWithdraw = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String str = ServerProxy.fulfilWithdrawMissionStr();
                return str;
            }
        };
        funcFulfillWithdraw = new AgeraAla.NetworkFunc<Object>() {
            @Override
            protected NetworkResult<Object> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<Object> result = gson.fromJson(str, new TypeToken<NetworkResult<Object>>() {
                }.getType());
                // The parsed data is replaced with a new Object, so any data the response carried
                // is dropped and the result always holds a non-null value.
                result.setData(new Object());
                return result;
            }
        };
    }

    /**
     * Unlike the other models, no observables are passed to getDefFlow, and each call compiles a
     * fresh repository.
     */
    public Repository<Result<Object>> fulfillWithdraw() {
        return AgeraUtil.getDefFlow()
                .getFrom(supFulfillWithdraw)
                .thenTransform(funcFulfillWithdraw)
                .onDeactivation(1)
                .compile();
    }

    static class Instance {
        static NewsGuideModel sModel = new NewsGuideModel();
    }
}
