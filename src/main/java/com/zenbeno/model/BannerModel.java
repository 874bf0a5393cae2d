/*
 * Fetches banner data for a named source, serving it from CacheManager when the cache check stops
 * the flow and otherwise asking the server, parsing the JSON and caching the result. Only the
 * parser is shared; the cache supplier, server supplier and saver are built on each call because
 * each closes over the source.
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
import com.zenbeno.model.bean.BannerBean;

public class BannerModel {
    static class Instance {
        static BannerModel sModel = new BannerModel();
    }

    public static BannerModel getInstance() {
        return BannerModel.Instance.sModel;
    }

    private Function<String, Result<BannerBean>> funcBanner;

    private BannerModel() {
        initBannerFunc();
    }

    private void initBannerFunc() {
        funcBanner = new AgeraAla.NetworkFunc<BannerBean>() {

            @Override
            protected NetworkResult<BannerBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<BannerBean> result = gson.fromJson(str, new TypeToken<NetworkResult<BannerBean>>() {
                }.getType());
                return result;
            }
        };
    }

    public Repository<Result<BannerBean>> queryBanner(final String source, Observable... obs) {
        Supplier<Result<BannerBean>> supBannerCache = new AgeraUtil.SupplierWithExp<BannerBean>() {
            @Override
            public Result<BannerBean> getWithExp() throws Exception {
                // The cache key is per source, for example source "home" gives key
                // "app_banner_home", so different sources use different entries; funcBannerSave
                // writes under the same key.
                BannerBean cache = (BannerBean) CacheManager.getInstance().get("app_banner_" + source);
                return Result.absentIfNull(cache);
            }
        };
        Supplier<String> supBanner = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.queryBanner(source);
            }
        };
        Function<Result<BannerBean>, Result<BannerBean>> funcBannerSave = new AgeraUtil.FunctionWithExp<Result<BannerBean>, BannerBean>() {
            @Override
            public Result<BannerBean> applyWithExp(Result<BannerBean> value) throws Exception {
                // Banners are stored with createShort, unlike the createMiddle and createLong
                // entries in AdListModel.
                CacheManager.getInstance().put("app_banner_" + source, CacheEntity.createShort(value.get()));
                return value;
            }
        };
        // Observers are notified after every update through staticMerger(true), even if the banner
        // did not change, and the first check ends the flow with the cached result as is.
        Repository<Result<BannerBean>> repo = AgeraUtil.getDefFlow(obs)
                .getFrom(supBannerCache).check(new Ageras.ResultPredict()).orEnd(Functions.<Result<BannerBean>>identityFunction())
                .getFrom(supBanner).transform(funcBanner).thenTransform(funcBannerSave)
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .notifyIf(Mergers.<Result<BannerBean>>staticMerger(true))
                .compile();
        return repo;
    }
}
