/*
 * Serves profit predictions and ROI history through Agera repositories that first read
 * CacheManager and fall back to the server only when the cached Result does not end the flow. The
 * network path parses the JSON with Gson and, as part of parsing, writes the data back to the
 * cache: history as a short-lived entry and predictions as a long-lived one. Suppliers and
 * functions are built once in the private constructor and shared by every repository built from
 * them.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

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
import com.zenbeno.model.bean.PredictBean;
import com.zenbeno.model.bean.RoiHostoryBean;

public class RoiModel {

    /**
     * Cache key for predictions; the history uses the literal "roi_history" instead.
     */
    public static final String CACHE_PREDICT = "cache_predict";

    private Supplier<Result<PredictBean>> supPredictCache;
    private Supplier<String> supPredict;
    private Function<String, Result<PredictBean>> funcPreditc;

    private Supplier<Result<RoiHostoryBean>> supRoiHistoryCache;
    private Supplier<String> supRoiHistory;
    private Function<String, Result<RoiHostoryBean>> funcRoiHistory;

    /**
     * The instance is created when Instance is first loaded, which happens on the first call here.
     */
    public static RoiModel getInstance() {
        return Instance.sRoiModel;
    }

    private RoiModel() {
        initPredictBean();
        initRoiHostory();
    }

    private void initRoiHostory() {
        supRoiHistory = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String res = ServerProxy.queryRoiHistoryStr();
                return res;
            }
        };
        supRoiHistoryCache = new AgeraUtil.SupplierWithExp<RoiHostoryBean>() {
            @Override
            public Result<RoiHostoryBean> getWithExp() throws Exception {
                // The cast assumes this key only holds what funcRoiHistory stores there, a
                // RoiHostoryBean.
                RoiHostoryBean roi = (RoiHostoryBean) CacheManager.getInstance().get("roi_history");
                return Result.success(roi);
            }
        };
        // Parsing and caching happen in one step, so the cache is written only along the network
        // path.
        funcRoiHistory = new AgeraAla.NetworkFunc<RoiHostoryBean>() {
            @Override
            protected NetworkResult<RoiHostoryBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<RoiHostoryBean> result = gson.fromJson(str, new TypeToken<NetworkResult<RoiHostoryBean>>() {
                }.getType());
                // The history is cached with a short lifetime on every parse that carries data.
                if (result.getData() != null) {
                    CacheManager.getInstance().put("roi_history",
                            CacheEntity.createShort(result.getData()));
                }
                return result;
            }
        };
    }

    private void initPredictBean() {
        supPredictCache = new AgeraUtil.SupplierWithExp<PredictBean>() {
            @Override
            public Result<PredictBean> getWithExp() throws Exception {
                // Read under CACHE_PREDICT, which funcPreditc below fills with a long-lived entry.
                PredictBean bean = (PredictBean) CacheManager.getInstance().get(CACHE_PREDICT);
                return Result.success(bean);
            }
        };
        supPredict = new Supplier<String>() {
            @Override
            public String get() {
                String string = ServerProxy.queryProfitPredictStr();
                return string;
            }
        };
        funcPreditc = new AgeraAla.NetworkFunc<PredictBean>() {
            @Override
            protected NetworkResult<PredictBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<PredictBean> result = gson.fromJson(str, new TypeToken<NetworkResult<PredictBean>>() {
                }.getType());
                // The predict is only cached when its items list is present, so an empty-shaped
                // response is never stored. A null data object is not cached either.
                if (result.getData() != null && result.getData().getItems() != null) {
                    CacheManager.getInstance().put(CACHE_PREDICT,
                            CacheEntity.createLong(result.getData()));
                }
                return result;
            }
        };
    }

    // 有缓存时直接返回缓存，否则请求网络
    public Repository<Result<RoiHostoryBean>> getRoiHostory(Observable... obs) {
        // If ResultPredict rejects the cached Result, orEnd publishes it unchanged and the flow
        // stops; if it accepts, the server string is fetched and parsed, which also refreshes the
        // cache.
        return AgeraUtil.getDefFlow(obs)
                .getFrom(supRoiHistoryCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<RoiHostoryBean>>identityFunction())
                .getFrom(supRoiHistory)
                .thenTransform(funcRoiHistory)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<PredictBean>> getPredicts(Observable... obs) {
        // Same cache-then-network flow as getRoiHostory; notifyIf with a static merger returning
        // true makes observers hear every update, even when the new Result equals the previous
        // one.
        return AgeraUtil.getDefFlow(obs)
                .getFrom(supPredictCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<PredictBean>>identityFunction())
                .getFrom(supPredict)
                .thenTransform(funcPreditc)
                .onDeactivation(1)
                .notifyIf(Mergers.staticMerger(true))
                .compile();
    }

    static class Instance {
        static RoiModel sRoiModel = new RoiModel();
    }
}
