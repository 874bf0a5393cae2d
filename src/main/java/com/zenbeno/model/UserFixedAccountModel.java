/*
 * Builds Agera repositories for two fixed-account server calls: querying a user's fixed account
 * and setting a fixed overtime process. Each public method wraps a ServerProxy call in a supplier
 * and passes the raw response string through one of two parsing functions. Those functions are
 * built once in the constructor, and every call compiles a new repository. The single instance is
 * created on the first getInstance call through the nested holder class, so both functions exist
 * before any repository can use them.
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
import com.zenbeno.model.bean.UserFixedAccountBean;

public class UserFixedAccountModel {
    /**
     * Shared by every repository that queryUserFixedAccount returns; it parses the response into
     * NetworkResult<UserFixedAccountBean> with Gson.
     */
    private Function<String, Result<UserFixedAccountBean>> funcSingleInvestDetail;
    /**
     * Handler for responses that carry no payload, which is why its results are typed as Object.
     */
    private Function<String, Result<Object>> funcNodata;

    public static UserFixedAccountModel getInstance() {
        return UserFixedAccountModel.Instance.sInstance;
    }

    private UserFixedAccountModel() {
        initFunc();
    }

    private void initFunc() {
        funcSingleInvestDetail = new AgeraAla.NetworkFunc<UserFixedAccountBean>() {
            @Override
            protected NetworkResult<UserFixedAccountBean> getNetworkResult(String rsp) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic argument at runtime, so Gson builds a
                // UserFixedAccountBean payload rather than a plain map.
                NetworkResult<UserFixedAccountBean> result = gson.fromJson(rsp,
                        new TypeToken<NetworkResult<UserFixedAccountBean>>() {
                        }.getType());
                return result;
            }
        };
        funcNodata = new AgeraAla.NetworkNoDataFunc();
    }

    public Repository<Result<UserFixedAccountBean>> queryUserFixedAccount(final String productType, final String productId,
                                                                          final String lastId, final String count,
                                                                          final Observable... updateEvents) {
        // The server request runs inside the supplier when the flow executes, not when this method
        // is called; the four string arguments are captured as finals.
        return AgeraUtil.getDefFlow(updateEvents)
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.queryUserFixedAccount(productType, productId, lastId, count);
                    }
                })
                .thenTransform(funcSingleInvestDetail)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Same flow shape as queryUserFixedAccount, but the response goes through funcNodata, so
     * observers only learn success or failure.
     */
    public Repository<Result<Object>> setFixedOverTimeProcess(final String buyId, final String type, final Observable... updateEvents) {
        return AgeraUtil.getDefFlow(updateEvents)
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        final String rsp = ServerProxy.setFixedOverTimeProcess(buyId, type);
                        return rsp;
                    }
                })
                .thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }

    static class Instance {
        static UserFixedAccountModel sInstance = new UserFixedAccountModel();
    }

}
