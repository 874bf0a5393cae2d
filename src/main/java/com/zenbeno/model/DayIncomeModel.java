/*
 * Fetches the income detail for one day: getIncome captures the day string, calls
 * ServerProxy.getProfitDetail when the flow runs and parses the reply with the single parse
 * function made in the private constructor. The model is a lazily built singleton reached only
 * through getInstance.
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
import com.zenbeno.model.bean.DayIncomeBean;

/**
 * 每日收益详情model
 */

public class DayIncomeModel {
    private Function<String, Result<DayIncomeBean>> funcEveryDayIncome;

    public static DayIncomeModel getInstance() {
        return Instance.sInstance;
    }

    static class Instance {
        static DayIncomeModel sInstance = new DayIncomeModel();
    }

    private DayIncomeModel() {
        initEverydayIncomeFunc();
    }

    private void initEverydayIncomeFunc() {
        funcEveryDayIncome = new AgeraAla.NetworkFunc<DayIncomeBean>() {
            @Override
            protected NetworkResult<DayIncomeBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                // No default bean is set, so a reply without data keeps getData() null; code
                // reading the result of getIncome has to handle that.
                NetworkResult<DayIncomeBean> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<DayIncomeBean>>() {}
                                .getType());
                return result;
            }
        };
    }

    public Repository<Result<DayIncomeBean>>
    getIncome(final String day) {

        // onDeactivation(1) cancels the server call in flight if the repository loses its
        // observers before the reply arrives.
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.getProfitDetail(day);
                    }
                })
                .thenTransform(funcEveryDayIncome)
                .onDeactivation(1)
                .compile();
    }
}
