/*
 * Wraps four withdrawal server calls in Agera repositories: checking an amount, withdrawing
 * onions, withdrawing money and fetching a withdrawal's details. The constructor builds three
 * response-parsing functions once. Each public method compiles a new repository whose supplier
 * calls ServerProxy inside the flow and whose transform turns the response string into a Result.
 * withdrawOnion and withdraw share the no-data function because only success or failure matters
 * for them. The instance is created on the first getInstance call through the nested holder class.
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
import com.zenbeno.model.bean.WithdrawCheckBean;
import com.zenbeno.model.bean.WithdrawProcessBean;

public class WithdrawModel {

    /**
     * Gson parser for check responses; it substitutes a new WithdrawCheckBean when data is
     * missing.
     */
    private Function<String, Result<WithdrawCheckBean>> funcWithdrawCheck;
    /**
     * Built by initWithdrawFunc from NetworkNoDataFunc; its results are typed as Object.
     */
    private Function<String, Result<Object>> withdrawNetFunc;
    /**
     * Parses withdrawal detail responses into WithdrawProcessBean; it is set up by
     * initWithdrawInfoFunc.
     */
    private Function<String,Result<WithdrawProcessBean>> funcWithdrawInfo;

    public static WithdrawModel getInstance() {
        return WithdrawModel.Instance.sModel;
    }


    private WithdrawModel() {
        initWithdrawFunc();
        initWithdrawCheckFunc();
        initWithdrawInfoFunc();
    }

    /**
     * 初始化提现信息的方法
     */
    private void initWithdrawInfoFunc() {
        funcWithdrawInfo = new AgeraAla.NetworkFunc<WithdrawProcessBean>() {
            @Override
            protected NetworkResult<WithdrawProcessBean> getNetworkResult(String rsp) throws Exception {
               Gson gson = new Gson();
                // The TypeToken keeps the WithdrawProcessBean argument, so Gson fills the payload
                // with that class; null data is passed through unchanged.
                NetworkResult<WithdrawProcessBean> baseNet = gson.fromJson(rsp,
                        new TypeToken<NetworkResult<WithdrawProcessBean>>() {}.getType());
                return baseNet;
            }
        };
    }

    private void initWithdrawFunc() {
        withdrawNetFunc = new AgeraAla.NetworkNoDataFunc();
    }

    private void initWithdrawCheckFunc() {

        funcWithdrawCheck = new AgeraAla.NetworkFunc<WithdrawCheckBean>() {
            @Override
            protected NetworkResult<WithdrawCheckBean> getNetworkResult(final String rsp) throws Exception {
                Gson gson = new Gson();
                NetworkResult<WithdrawCheckBean> baseNet = gson.fromJson(rsp,
                        new TypeToken<NetworkResult<WithdrawCheckBean>>() {
                        }.getType());
                // Missing data becomes a bean from the no-arg constructor, so observers of
                // withdrawCheck get an object rather than null.
                if (baseNet.getData() == null)
                    baseNet.setData(new WithdrawCheckBean());

                return baseNet;
            }
        };
    }

    public Repository<Result<WithdrawCheckBean>> withdrawCheck(final String amount) {
        // amount reaches ServerProxy.checkWithdrawCouponStr unchanged, and only once the flow
        // runs.
        return AgeraUtil.getDefFlow().
                getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        final String rsp = ServerProxy.checkWithdrawCouponStr(amount);
                        return rsp;
                    }
                }).
                thenTransform(funcWithdrawCheck).
                onDeactivation(1).
                compile();
    }


    public Repository<Result<Object>> withdrawOnion(final String onionNum,
                                                    final String password) {
        // onionNum and password are captured by the supplier and sent only when the flow executes.
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        final String rsp = ServerProxy.withdrawOnion(onionNum, password);
                        return rsp;
                    }
                }).
                thenTransform(withdrawNetFunc).
                onDeactivation(1).
                compile();
    }

    /**
     * Withdraws money to the bound card; only success or failure is reported.
     */
    public Repository<Result<Object>> withdraw(final String money, final String password) {
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.withdraw(money, password);
                    }
                }).
                thenTransform(withdrawNetFunc).
                onDeactivation(1).
                compile();
    }

    /**
     * rid is a long, unlike the string arguments of the other calls, and goes straight to
     * ServerProxy.getWithDrawInfo.
     */
    public Repository<Result<WithdrawProcessBean>> getWithdrawInfo(final long rid){
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        final String rsp = ServerProxy.getWithDrawInfo(rid);
                        return rsp;
                    }
                })
                .thenTransform(funcWithdrawInfo)
                .onDeactivation(1)
                .compile();
    }

    static class Instance {
        static WithdrawModel sModel = new WithdrawModel();
    }
}
