/*
 * Builds Agera repositories for three kinds of server data, a shade ad, home links and a flash ad,
 * each reading a cache first and going to the server only when the cache check lets the flow
 * continue. The constructor creates every supplier and function once and each getter compiles a
 * new repository from them, so all repositories share these steps. Fetched results are written
 * back to CacheManager or SpUtil, and the shade ad flow also keeps the application's daily ad
 * count in step with the date.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Mergers;
import com.google.android.agera.Observable;
import com.google.android.agera.Predicate;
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
import com.zenbeno.model.bean.AdBean;
import com.zenbeno.model.bean.FlashAdBean;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdListModel {
    static class Instance {
        static AdListModel adlistModel = new AdListModel();
    }

    public static AdListModel getInstance() {
        return AdListModel.Instance.adlistModel;
    }


    // -------SHADE AD------
    /**广告次数需重新获取的标记*/
    public static final int AD_REGET = -999;

    /**
     * Shade ad steps, in the order getShadeAds applies them: registration check, daily reset,
     * cache read, server fetch, parse, cache write and count update.
     */
    private Predicate<Result<AdBean>> predShadeAd;
    private Supplier<Result<AdBean>> supShadeAdCache;
    private Supplier<String> supShadeAd;
    private Function<String, Result<AdBean>> funcShadeAd;
    private Function<Result<AdBean>, Result<AdBean>> funcShadeAdFilter;
    private Function<Result<AdBean>, Result<AdBean>> funcShadeAdCalc;
    private Function<Result<AdBean>, Result<AdBean>> funcShadeAdInit;

    // -------LINKS------
    private Supplier<Result<HomeLinksBean>> supHomeLinksCache;
    /**
     * The links and flash ad fields follow the same pattern: a cache supplier, a server supplier
     * returning raw JSON, a parser and a saver.
     */
    private Supplier<String> supHomeLinks;
    private Function<String, Result<HomeLinksBean>> funcHomeLinks;
    private Function<Result<HomeLinksBean>, Result<HomeLinksBean>> funcHomeLinksSave;


    // ---------FLASH AD---------
    private Supplier<Result<FlashAdBean>> supFlashAdCache;
    private Supplier<String> supFlashAd;
    private Function<String, Result<FlashAdBean>> funcFlashAd;
    private Function<Result<FlashAdBean>, Result<FlashAdBean>> funcFlashAdSave;


    private AdListModel() {
        initShadeAdFunc();
        initFuncHomeLinks();
        initFuncFlashAd();
    }

    private void initShadeAdFunc() {
        predShadeAd = new Predicate<Result<AdBean>>() {   //! 没有注册直接skip
            @Override
            public boolean apply(@NonNull Result<AdBean> value) {
                // The status is compared with equals on the returned value, so getUserStatus must
                // not return null; when the user is not registered the whole update is skipped and
                // the repository keeps its previous value.
                return !AlaApplication.getInstance().getUserStatus().equals(OwnerModel.STATE_NOT_REGISTER);
            }
        };

        supShadeAdCache = new AgeraUtil.SupplierWithExp<AdBean>() { //!缓存
            @Override
            public Result<AdBean> getWithExp() throws Exception {
                // The cached object is cast to AdBean, so the "shade_ad" entry must only ever hold
                // an AdBean, as funcShadeAdFilter stores.
                AdBean ad = (AdBean) CacheManager.getInstance().get("shade_ad");
                return Result.success(ad);
            }
        };
        supShadeAd = new Supplier<String>() {     //!网络请求
            @Override
            public String get() {
                String res = ServerProxy.searchAdsStr();
                return res;
            }
        };

        funcShadeAd = new AgeraAla.NetworkFunc<AdBean>() {   //!响应
            @Override
            protected NetworkResult<AdBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<AdBean> result = gson.fromJson(str, new TypeToken<NetworkResult<AdBean>>() {
                }.getType());
                return result;
            }
        };

        funcShadeAdFilter = new AgeraUtil.FunctionWithExp<Result<AdBean>, AdBean>() {//!缓存
            @Override
            public Result<AdBean> applyWithExp(Result<AdBean> value) throws Exception {
                // Only successful results are cached, so a failed request leaves the previous
                // cache entry in place; the value is passed on unchanged either way.
                if (value.succeeded()) {
                    AdBean bean = value.get();
                    CacheManager.getInstance().put("shade_ad", CacheEntity.createMiddle(bean));
                }
                return value;
            }
        };

        funcShadeAdCalc = new AgeraUtil.FunctionWithExp<Result<AdBean>, AdBean>() {
            @Override
            public Result<AdBean> applyWithExp(Result<AdBean> value) throws Exception {
                // The server's times value replaces the count only while it is AD_REGET. For
                // example, after a reset to -999 the first successful result with times 3 sets the
                // count to 3, and a later result the same day with times 5 leaves it at 3.
                if (value.succeeded() && AlaApplication.getInstance().getAdsTimes() == AD_REGET) {  //设置广告次数
                    AlaApplication.getInstance().setAdsTimes(value.get().getTimes());
                }
                return value;
            }
        };

        funcShadeAdInit = new Function<Result<AdBean>, Result<AdBean>>() {
            @Override
            public Result<AdBean> apply(Result<AdBean> res) {
                // The day string has yyyy-MM-dd form in the device's default time zone; any
                // difference from the stored current day marks the ad count for refetch by setting
                // it to AD_REGET.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                long time = System.currentTimeMillis();
                String cDay = format.format(new Date(time));
                String currentDay = AlaApplication.getInstance().getCurrentDay();
                if (!cDay.equals(currentDay))
                    AlaApplication.getInstance().setAdsTimes(AD_REGET);
                return res;
            }
        };
    }

    private void initFuncHomeLinks() {
        supHomeLinks = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                String str = ServerProxy.getHomeLinks();
                return str;
            }
        };

        supHomeLinksCache = new AgeraUtil.SupplierWithExp<HomeLinksBean>() {
            @Override
            public Result<HomeLinksBean> getWithExp() throws Exception {
                HomeLinksBean bean = (HomeLinksBean) CacheManager.getInstance().get("home_links");
                // absentIfNull turns a null cache read into an absent Result rather than a
                // failure.
                return Result.absentIfNull(bean);
            }
        };

        funcHomeLinks = new AgeraAla.NetworkFunc<HomeLinksBean>() {
            @Override
            protected NetworkResult<HomeLinksBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<HomeLinksBean> result = gson.fromJson(str, new TypeToken<NetworkResult<HomeLinksBean>>() {
                }.getType());
                return result;
            }
        };

        funcHomeLinksSave = new AgeraUtil.FunctionWithExp<Result<HomeLinksBean>, HomeLinksBean>() {
            @Override
            public Result<HomeLinksBean> applyWithExp(Result<HomeLinksBean> value) throws Exception {
                if (value.succeeded()) {
                    // Home links use createLong while the shade ad uses createMiddle;
                    // clearHomeLinkCache removes this entry so the next run's cache read comes
                    // back absent.
                    CacheManager.getInstance().put("home_links", CacheEntity.createLong(value.get()));
                }
                return value;
            }
        };

    }

    private void initFuncFlashAd() {
        supFlashAdCache = new AgeraUtil.SupplierWithExp<FlashAdBean>() {
            @Override
            public Result<FlashAdBean> getWithExp() throws Exception {
                FlashAdBean bean = (FlashAdBean) SpUtil.readObject(AlaApplication.getInstance(), "flash_ad");
                // The flash ad is read through SpUtil under "flash_ad" rather than CacheManager,
                // and a null bean and an expired bean both count as absent.
                return bean == null || bean.isExpire() ? Result.<FlashAdBean>absent() : Result.success(bean);
            }
        };
        supFlashAd = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                String str = ServerProxy.searchFlashAdStr();
                return str;
            }
        };
        funcFlashAd = new AgeraAla.NetworkFunc<FlashAdBean>() {
            @Override
            protected NetworkResult<FlashAdBean> getNetworkResult(String str) throws Exception {
                Gson gson = new Gson();
                NetworkResult<FlashAdBean> result = gson.fromJson(str, new TypeToken<NetworkResult<FlashAdBean>>() {
                }.getType());
                // setStamp runs on the parsed data before it is returned, so the stamp is already
                // set when funcFlashAdSave stores the bean.
                result.getData().setStamp();
                return result;
            }
        };
        funcFlashAdSave = new AgeraUtil.FunctionWithExp<Result<FlashAdBean>, FlashAdBean>() {
            @Override
            public Result<FlashAdBean> applyWithExp(Result<FlashAdBean> value) throws Exception {
                if (value.succeeded()) {
                    SpUtil.saveObject(AlaApplication.getInstance(), "flash_ad", value.get());
                }
                return value;
            }
        };
    }

    /**
     * The cache is reread on each update from any of obs. If the check ends the flow early,
     * funcShadeAdCalc still runs on the cached result, so the daily count is set on both the cache
     * path and the server path. staticMerger(true) notifies observers after every update, even
     * when the new result equals the old one.
     */
    public Repository<Result<AdBean>> getShadeAds(Observable... obs) {
        return AgeraUtil.getDefFlow(obs)
                .check(predShadeAd).orSkip()
                .transform(funcShadeAdInit).getFrom(supShadeAdCache).check(new Ageras.ResultPredict()).orEnd(funcShadeAdCalc)
                .getFrom(supShadeAd).transform(funcShadeAd).transform(funcShadeAdFilter).thenTransform(funcShadeAdCalc)
                .onDeactivation(1)
                .notifyIf(Mergers.<Result<AdBean>>staticMerger(true))
                .compile();
    }

    /**
     * Same cache-then-server order as getShadeAds but with no registration check or ad count step;
     * when the check stops the flow, the cached result becomes the value unchanged.
     */
    public Repository<Result<HomeLinksBean>> getHomeLinks(Observable... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(supHomeLinksCache).check(new Ageras.ResultPredict()).orEnd(Functions.<Result<HomeLinksBean>>identityFunction())
                .getFrom(supHomeLinks).transform(funcHomeLinks).thenTransform(funcHomeLinksSave)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<FlashAdBean>> getFlashAd() {
        return AgeraUtil.getDefFlow()
                .getFrom(supFlashAdCache).check(new Ageras.ResultPredict()).orEnd(Functions.<Result<FlashAdBean>>identityFunction())
                .getFrom(supFlashAd).transform(funcFlashAd).thenTransform(funcFlashAdSave)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Drops only the home links entry; the shade ad and flash ad caches are untouched.
     */
    public void clearHomeLinkCache() {
        CacheManager.getInstance().remove("home_links");
    }
}
