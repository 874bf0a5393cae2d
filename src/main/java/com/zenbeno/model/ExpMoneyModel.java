/*
 * Loads a list of exp money items with a cache in front of the server, and sends a request to use
 * one item. getExpMoney reads the cached list first and, when the check lets the flow continue,
 * fetches the list from ServerProxy, parses it, sorts it and writes it back to the cache under
 * CACHE_KEY; clearExpMoneyCache removes that entry. The suppliers and functions are built once in
 * the private constructor and shared by every repository, while userExpmoney builds a supplier per
 * call to capture its id.
 */
package com.zenbeno.model;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Mergers;
import com.google.android.agera.Observable;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.cache.CacheEntity;
import com.zenbeno.cache.CacheManager;
import com.zenbeno.model.bean.ExpMoneyBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpMoneyModel {

    private Supplier<String> supQueryExpmoney;
    private Supplier<Result<List<ExpMoneyBean>>> supQueryExpmoneyCache;
    private Function<String, Result<List<ExpMoneyBean>>> funcQueryExpmoney;
    private Function<Result<List<ExpMoneyBean>>, Result<List<ExpMoneyBean>>> funcSortExpmoney;
    private Function<Result<List<ExpMoneyBean>>, Result<List<ExpMoneyBean>>> funcSaveExpmoney;
    private Function<String, Result<Object>> funcUseExpMoney;
    private static final String CACHE_KEY = "query_exp_money";

    public static ExpMoneyModel getInstance() {
        return Instance.sModel;
    }

    static class Instance {
        static ExpMoneyModel sModel = new ExpMoneyModel();
    }

    private ExpMoneyModel() {
        initQueryExpMoneyFunc();
        initUseExpMoneyFunc();
    }

    private void initQueryExpMoneyFunc() {

        supQueryExpmoney = new Supplier<String>() {
            @Override
            public String get() {
                return ServerProxy.queryExpMoney();
            }
        };

        supQueryExpmoneyCache = new AgeraUtil.SupplierWithExp<List<ExpMoneyBean>>() {
            @Override
            public Result<List<ExpMoneyBean>> getWithExp() throws Exception {
                // Result.success rejects null, so with no cache entry getWithExp throws, and
                // AgeraUtil.SupplierWithExp decides what Result the flow then sees.
                List<ExpMoneyBean> list =
                        (List<ExpMoneyBean>) CacheManager.getInstance().get(CACHE_KEY);
                return Result.success(list);
            }
        };
        funcQueryExpmoney = new AgeraAla.NetworkFunc<List<ExpMoneyBean>>() {

            @Override
            protected NetworkResult<List<ExpMoneyBean>> getNetworkResult(String value) {
                Gson gson = new Gson();
                NetworkResult<List<ExpMoneyBean>> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<List<ExpMoneyBean>>>() {}
                                .getType());

                // Missing data becomes an empty list, so the sort and save steps get a list, not
                // null.
                if (result.getData() == null) {
                    result.setData(new ArrayList<ExpMoneyBean>());
                }
                return result;
            }
        };

        funcSortExpmoney =
                new AgeraUtil.FunctionWithExp<Result<List<ExpMoneyBean>>, List<ExpMoneyBean>>() {

                    @Override
                    public Result<List<ExpMoneyBean>> applyWithExp(
                            Result<List<ExpMoneyBean>> value) throws Exception {
                        // Failed results pass through untouched; a success has its list sorted in
                        // place by ExpMoneyBean's own ordering and rewrapped, with a null list
                        // treated as empty, so that branch always yields a present list.
                        if (value.succeeded()) {
                            List<ExpMoneyBean> list = value.get();
                            if (list == null) {
                                list = new ArrayList<>();
                            }

                            Collections.sort(list);

                            value = Result.absentIfNull(list);
                        }
                        return value;
                    }
                };

        funcSaveExpmoney = new AgeraUtil.FunctionWithExp<Result<List<ExpMoneyBean>>, List
                <ExpMoneyBean>>() {

            @Override
            public Result<List<ExpMoneyBean>> applyWithExp(
                    Result<List<ExpMoneyBean>> value) throws Exception {
                // Only a successful result is written, so a failed fetch never replaces the cache
                // entry; the cast to Serializable holds for the ArrayList built by Gson or by the
                // sort step.
                if (value.succeeded()) {
                    CacheManager.getInstance().put(CACHE_KEY,
                            CacheEntity.createShort((Serializable) value.get()));
                }
                return value;
            }
        };
    }


    private void initUseExpMoneyFunc() {

        funcUseExpMoney = new AgeraAla.NetworkFunc<Object>() {
            @Override
            protected NetworkResult<Object> getNetworkResult(String value) {
                Gson gson = new Gson();
                NetworkResult<Object> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<Object>>() {}.getType());
                // Whatever data the reply carried is replaced by a plain Object, so the result's
                // data is never null and holds no content.
                result.setData(new Object());
                return result;
            }
        };
    }


    /**
     * If the ResultPredict check fails, orEnd ends the flow with the cached Result as the value
     * and the server is not called. Both cancel flags (1) stop a fetch that is unobserved or
     * overtaken by a newer trigger, and staticMerger(true) makes observers hear every update even
     * when the list is unchanged.
     */
    public Repository<Result<List<ExpMoneyBean>>> getExpMoney(Observable... updateTriggers) {
        // Cached list is used when present; otherwise it is fetched, sorted and cached
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(supQueryExpmoneyCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<List<ExpMoneyBean>>>identityFunction())
                .getFrom(supQueryExpmoney)
                .transform(funcQueryExpmoney)
                .transform(funcSortExpmoney)
                .thenTransform(funcSaveExpmoney)
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .notifyIf(Mergers.staticMerger(true))
                .compile();
    }

    /**
     * Removes the entry that getExpMoney reads, so on its next run getWithExp finds no cached
     * list.
     */
    public void clearExpMoneyCache() {
        CacheManager.getInstance().remove(CACHE_KEY);
    }


    /**
     * Each call compiles a repository around a new supplier for expid and the shared
     * funcUseExpMoney parser.
     */
    public Repository<Result<Object>> userExpmoney(String expid, Observable... updateTriggers) {
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(getSupUseExpmoney(expid))
                .thenTransform(funcUseExpMoney)
                .onDeactivation(1)
                .compile();
    }

    private Supplier<String> getSupUseExpmoney(final String expid) {
        return new Supplier<String>() {

            @Override
            public String get() {
                return ServerProxy.useExpMoney(expid);
            }
        };
    }
}
