/*
 * Builds Agera repositories that load product data from ServerProxy as JSON strings, parse them
 * with Gson into NetworkResult wrappers and publish Result values. The constructor fills the
 * shared supplier and function fields once, and each public getter compiles a fresh Repository
 * from them, so the fields must be set before any getter runs. The product list, product info,
 * product question and HuoqiOnion flows first read CacheManager. When Ageras.ResultPredict returns
 * false for that cached Result, the flow ends and publishes it unchanged. Otherwise the flow
 * fetches from the server, and a save step writes successful results back under the same key.
 * Invest records and Huo2DingAmount are fetched without any cache step.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Mergers;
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
import com.zenbeno.model.bean.HuoqiOnionBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.model.bean.ProductQuestionBean;
import com.zenbeno.model.bean.ProductRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance is reached through getInstance; the private constructor leaves the nested
 * Instance holder as the only place that creates it.
 */
public class ProductInfoModel {
    /**
     * The holder's static field is built when Instance is first initialized, which the JVM does
     * once under its class-initialization lock, so concurrent first calls receive the same object.
     */
    public static ProductInfoModel getInstance() {
        return Instance.sModel;
    }

    /**
     * Each init method assigns only its own fields and none reads another's, so their order does
     * not matter. All of them must have run before a getter passes these fields into a flow, or
     * the flow would receive null.
     */
    private ProductInfoModel() {
        initProductListFunc();
        initProductInfoFunc();
        initHuoqiOnionFunc();
        initHuo2DingAmountFunc();
    }

    private void initHuo2DingAmountFunc() {
        // Returns the raw response string that funcHuo2DingAmount parses on each run of the
        // repository.
        supHuo2DingAmount = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.getHuo2DingAmount();
            }
        };
        funcHuo2DingAmount = new AgeraAla.NetworkFunc<List<ProductConfigBean>>() {
            @Override
            protected NetworkResult<List<ProductConfigBean>> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
                // List of ProductConfigBean inside the NetworkResult instead of untyped maps.
                NetworkResult<List<ProductConfigBean>> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<List<ProductConfigBean>>>() {
                        }.getType());
                // A response whose data is missing ends up holding a list of size 0 rather than
                // null, so readers of the data can iterate it directly.
                if (null == res.getData()) {
                    res.setData(new ArrayList<ProductConfigBean>());
                }
                return res;
            }
        };
    }

    private void initProductInfoFunc() {
        // Parses the product detail body; unlike the Huo2DingAmount parser, a missing data field
        // is left as null.
        funcProductConfig = new AgeraAla.NetworkFunc<ProductConfigBean>() {
            @Override
            protected NetworkResult<ProductConfigBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<ProductConfigBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<ProductConfigBean>>() {
                        }.getType());
                return res;
            }
        };

        // Parses the question body for getProductQuestion, whose save step then stores the result
        // with CacheEntity.createLong.
        funcProductQuestion = new AgeraAla.NetworkFunc<ProductQuestionBean>() {
            @Override
            protected NetworkResult<ProductQuestionBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<ProductQuestionBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<ProductQuestionBean>>() {
                        }
                                .getType());
                return res;
            }
        };

        // Parses a list of invest records; used by getInvestRecord, which has no cache step.
        funcProductRecord = new AgeraAla.NetworkFunc<List<ProductRecordBean>>() {
            @Override
            protected NetworkResult<List<ProductRecordBean>> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<ProductRecordBean>> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<List<ProductRecordBean>>>() {
                        }.getType());
                return res;
            }
        };
    }

    private void initProductListFunc() {
        supProductList = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.getProductList();
            }
        };

        // Reads the list that funcProductListSave stored under "product_list" and resets each
        // item's current time to 0 before returning it. A cached list of 3 items comes back as a
        // success holding those same 3 items.
        supProductListCache = new AgeraUtil.SupplierWithExp<List<ProductConfigBean>>() {

            @Override
            public Result<List<ProductConfigBean>> getWithExp() throws Exception {
                List<ProductConfigBean> temp = (List<ProductConfigBean>) CacheManager.getInstance().get("product_list");
                for (ProductConfigBean element : temp) {
                    element.setCurrentTime(0);
                }
                return Result.success(temp);
            }
        };

        // Parses the fresh product list response; its Result is what funcProductListSave then
        // stores and passes on.
        funcProductList = new AgeraAla.NetworkFunc<List<ProductConfigBean>>() {
            @Override
            protected NetworkResult<List<ProductConfigBean>> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<ProductConfigBean>> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<List<ProductConfigBean>>>() {
                        }.getType());
                return res;
            }
        };

        // Writes only successful results to the cache and returns the Result unchanged, so a
        // failed fetch neither removes nor overwrites the stored list.
        funcProductListSave = new AgeraUtil.FunctionWithExp<Result<List<ProductConfigBean>>, List<ProductConfigBean>>() {
            @Override
            public Result<List<ProductConfigBean>> applyWithExp(Result<List<ProductConfigBean>> listResult) throws Exception {
                if (listResult.succeeded()) {
                    CacheManager.getInstance().put("product_list", CacheEntity.createShort(listResult.get()));
                }
                return listResult;
            }
        };

        // Keeps items whose status is not 1 and whose isDingqi is true, collecting them in a new
        // list so the input list is untouched. With statuses 1, 2, 2 and isDingqi true, true,
        // false, only the second item survives. Since temp is never null, absentIfNull yields a
        // success even when no item passes. A failed input is returned as is.
        funcProductListFilter = new AgeraUtil.FunctionWithExp<Result<List<ProductConfigBean>>, List<ProductConfigBean>>() {
            @Override
            public Result<List<ProductConfigBean>> applyWithExp(Result<List<ProductConfigBean>> listResult) throws Exception {
                if (listResult.succeeded()) {
                    List<ProductConfigBean> temp = new ArrayList<>();
                    for (ProductConfigBean element : listResult.get()) {
                        if (element.getStatus() != 1 && element.isDingqi()) {
                            temp.add(element);
                        }
                    }
                    listResult = Result.absentIfNull(temp);
                }
                return listResult;
            }
        };
    }

    private void initHuoqiOnionFunc() {
        supHuoqiOnion = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                // Returns the raw HuoqiOnion response string that funcHuoqiOnion parses.
                return ServerProxy.checkHuoqiOnion();
            }
        };
        funcHuoqiOnion = new AgeraAla.NetworkFunc<HuoqiOnionBean>() {
            @Override
            protected NetworkResult<HuoqiOnionBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<HuoqiOnionBean> res = gson.fromJson(s,
                        new TypeToken<NetworkResult<HuoqiOnionBean>>() {
                        }.getType());
                return res;
            }
        };

        // Stores only successful results, wrapped with CacheEntity.createMiddle, under
        // "huoqi_onion", the key supHuoqiOnionCache reads; the Result itself passes through
        // unchanged.
        funcHuoqiOnionSave = new AgeraUtil.FunctionWithExp<Result<HuoqiOnionBean>, HuoqiOnionBean>() {
            @Override
            public Result<HuoqiOnionBean> applyWithExp(Result<HuoqiOnionBean> huoqiOnionBeanResult) throws Exception {
                if (huoqiOnionBeanResult.succeeded()) {
                    CacheManager.getInstance().put("huoqi_onion", CacheEntity.createMiddle(huoqiOnionBeanResult.get()));
                }
                return huoqiOnionBeanResult;
            }
        };

        // Returns the bean stored by funcHuoqiOnionSave under "huoqi_onion"; no field on it is
        // reset, unlike the product list read.
        supHuoqiOnionCache = new AgeraUtil.SupplierWithExp<HuoqiOnionBean>() {
            @Override
            public Result<HuoqiOnionBean> getWithExp() throws Exception {
                HuoqiOnionBean temp = (HuoqiOnionBean) CacheManager.getInstance().get("huoqi_onion");
                return Result.success(temp);
            }
        };
    }

    /**
     * The sup* fields supply raw server strings or cached Results, and the func* fields parse,
     * save or filter. They are written only by the init methods and are shared by every repository
     * built from this instance.
     */
    private Supplier<String> supProductList;
    private Supplier<Result<List<ProductConfigBean>>> supProductListCache;
    private Function<String, Result<List<ProductConfigBean>>> funcProductList;
    private Function<Result<List<ProductConfigBean>>, Result<List<ProductConfigBean>>> funcProductListSave;
    private Function<Result<List<ProductConfigBean>>, Result<List<ProductConfigBean>>> funcProductListFilter;
    private Function<String, Result<ProductConfigBean>> funcProductConfig;
    private Function<String, Result<ProductQuestionBean>> funcProductQuestion;
    private Function<String, Result<List<ProductRecordBean>>> funcProductRecord;
    private Supplier<String> supHuoqiOnion;
    private Function<String, Result<HuoqiOnionBean>> funcHuoqiOnion;
    private Function<Result<HuoqiOnionBean>, Result<HuoqiOnionBean>> funcHuoqiOnionSave;
    private Supplier<Result<HuoqiOnionBean>> supHuoqiOnionCache;
    private Supplier<String> supHuo2DingAmount;
    private Function<String, Result<List<ProductConfigBean>>> funcHuo2DingAmount;

    /**
     * The flow starts from the cached list; if ResultPredict rejects it, that Result is published
     * as is. Otherwise getFrom on the server supplier replaces it, so a fetched value never merges
     * with the cached one. That server value is parsed and saved. The 1 passed to onDeactivation
     * and onConcurrentUpdate is Agera's CANCEL_FLOW, so a run is abandoned when observers go away
     * or a new update arrives. staticMerger(true) notifies observers after every run, even when
     * the new Result equals the old one.
     */
    @NonNull
    public Repository<Result<List<ProductConfigBean>>> getProductList() {
        return AgeraUtil.getDefFlow().getFrom(supProductListCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<List<ProductConfigBean>>>identityFunction())
                .getFrom(supProductList).transform(funcProductList)
                .thenTransform(funcProductListSave).onDeactivation(1)
                .onConcurrentUpdate(1)
                .notifyIf(Mergers.<Result<List<ProductConfigBean>>>staticMerger(true))
                .compile();
    }


    /**
     * Has the same cache-then-network shape as getProductList, but it is keyed by type and id. For
     * example, productType "A" with productId 12 uses the key "product_infoA12", which
     * clearProductInfo removes when given "A" and "12". The cache and save steps are built on
     * every call because they capture these arguments. With no notifyIf step, notification follows
     * the library default.
     */
    @NonNull
    public Repository<Result<ProductConfigBean>> getProductInfo(final String productType, final long productId) {
        return AgeraUtil.getDefFlow().getFrom(
                new AgeraUtil.SupplierWithExp<ProductConfigBean>() {

                    @Override
                    public Result<ProductConfigBean> getWithExp() throws Exception {
                        ProductConfigBean temp = (ProductConfigBean) CacheManager.getInstance().get("product_info" + productType + productId);
                        temp.setCurrentTime(0);
                        return Result.absentIfNull(temp);
                    }
                })
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<ProductConfigBean>>identityFunction())
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.getProductInfo(productType, productId);
                    }
                }).transform(funcProductConfig)
                .thenTransform(new AgeraUtil.FunctionWithExp<Result<ProductConfigBean>, ProductConfigBean>() {

                    @Override
                    public Result<ProductConfigBean> applyWithExp(Result<ProductConfigBean> productListResult) throws Exception {
                        if (productListResult.succeeded()) {
                            CacheManager.getInstance().put("product_info" + productType + productId, CacheEntity
                                    .createShort(productListResult.get()));

                        }
                        return productListResult;
                    }
                }).onDeactivation(1)
                .onConcurrentUpdate(1)
                .compile();
    }

    /**
     * Cached under "product_question" plus type plus id with createLong, and no time field is
     * reset on the cached bean. This flow keeps the library default for concurrent updates but
     * still notifies observers after every run.
     */
    @NonNull
    public Repository<Result<ProductQuestionBean>> getProductQuestion(final String productType, final long productId) {
        return AgeraUtil.getDefFlow().getFrom(
                new AgeraUtil.SupplierWithExp<ProductQuestionBean>() {

                    @Override
                    public Result<ProductQuestionBean> getWithExp() throws Exception {
                        ProductQuestionBean temp = (ProductQuestionBean) CacheManager.getInstance()
                                .get("product_question" + productType + productId);
                        return Result.absentIfNull(temp);
                    }
                })
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<ProductQuestionBean>>identityFunction())
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.getProductQuestion(productType, productId);
                    }
                }).transform(funcProductQuestion)
                .thenTransform(new AgeraUtil.FunctionWithExp<Result<ProductQuestionBean>, ProductQuestionBean>() {

                    @Override
                    public Result<ProductQuestionBean> applyWithExp(Result<ProductQuestionBean> productListResult) throws Exception {
                        if (productListResult.succeeded()) {
                            CacheManager.getInstance().put("product_question" + productType + productId, CacheEntity
                                    .createLong(productListResult.get()));
                        }
                        return productListResult;
                    }
                }).onDeactivation(1)
                .notifyIf(Mergers.<Result<ProductQuestionBean>>staticMerger(true))
                .compile();
    }

    /**
     * There is no cache step: each run asks the server with the captured productType, productId
     * and lastId and publishes the parsed records. Since the arguments are fixed per repository, a
     * different lastId needs a new call.
     */
    @NonNull
    public Repository<Result<List<ProductRecordBean>>> getInvestRecord(final String productType, final long productId, final long lastId) {
        return AgeraUtil.getDefFlow().getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.getProductInvestRecord(productType, productId, lastId);
            }
        }).thenTransform(funcProductRecord)
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .compile();
    }

    /**
     * Has the same shape as getProductList but uses the "huoqi_onion" key, and it keeps the
     * default notification rule instead of staticMerger(true).
     */
    @NonNull
    public Repository<Result<HuoqiOnionBean>> getHuoqiOnion() {
        return AgeraUtil.getDefFlow().getFrom(supHuoqiOnionCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<HuoqiOnionBean>>identityFunction())
                .getFrom(supHuoqiOnion).transform(funcHuoqiOnion).thenTransform(funcHuoqiOnionSave).onDeactivation(1)
                .onConcurrentUpdate(1).compile();
    }

    /**
     * Fetched and parsed on every run without touching the cache; the parser turns missing data
     * into an empty list.
     */
    @NonNull
    public Repository<Result<List<ProductConfigBean>>> getHuo2DingAmount() {
        return AgeraUtil.getDefFlow().getFrom(supHuo2DingAmount).thenTransform(funcHuo2DingAmount)
                .onDeactivation(1).onConcurrentUpdate(1).compile();
    }

    /**
     * Removes the entry that both supProductListCache reads and funcProductListSave writes.
     */
    public void clearProductListCache() {
        CacheManager.getInstance().remove("product_list");
    }

    public void clearProductInfo(String type, String Id) {
        CacheManager.getInstance().remove("product_info" + type + Id);
    }

    /**
     * The holder's field is created the first time getInstance touches Instance, not when
     * ProductInfoModel is loaded.
     */
    static class Instance {

        static ProductInfoModel sModel = new ProductInfoModel();
    }

}
