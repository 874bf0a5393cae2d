/*
 * Builds Agera repositories for the goods list, shop addresses, buying a good and the shop list.
 * Each one pairs a supplier that returns a raw server string from ServerProxy with a NetworkFunc
 * that parses that string with Gson into a NetworkResult. The goods-list flow has layers: it tries
 * the stored list first, then queries the server with the stored goods version, records the
 * returned version and saves any non-empty list, and finally falls back to the stored list. All
 * suppliers and functions are built once in the private constructor and shared by every repository
 * the singleton returns.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Functions;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Supplier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.BuyGoodBean;
import com.zenbeno.model.bean.GoodBean;
import com.zenbeno.model.bean.ShopAddrBean;
import com.zenbeno.model.bean.ShopListBean;
import com.zenbeno.util.SpUtil;

import java.util.List;

public class MarketModel {

    /**
     * Holder idiom: sModel is created when Instance is first initialized, which happens on the
     * first getInstance call, and JVM class initialization runs it once even if several threads
     * call at the same time.
     */
    static class Instance {
        static MarketModel sModel = new MarketModel();
    }

    public static MarketModel getInstance() {
        return Instance.sModel;
    }

    /**
     * Reads the stored goods list and yields an absent Result when nothing is stored or the stored
     * list has expired.
     */
    private Supplier<Result<GoodBean>> supGoodListCache;
    private Supplier<String> supGoodList;
    private Function<String, Result<GoodBean>> funcGoodList;
    private Function<Result<GoodBean>, Result<GoodBean>> funcGoodListSave;    //从网络获取数据后保存到本地
    private Function<Result<GoodBean>, Result<GoodBean>> funcSupGoodList;     //从本地获取数据

    private Supplier<String> supGetAddr;
    private Function<String, Result<List<ShopAddrBean>>> funcGetAddr;
    private Function<String, Result<ShopAddrBean>> funcSetAddr;

    private Function<String, Result<BuyGoodBean>> funcBuyGood;
    private Supplier<String> supShopList;
    private Function<String, Result<List<ShopListBean>>> funcShopList;

    /**
     * All four must run here because the public methods pass these fields straight into their
     * flows.
     */
    private MarketModel() {
        initGoodListFunc();
        initGetAddrFunc();
        initBuyGoodFunc();
        initShopListFunc();
    }

    @SuppressWarnings("unchecked")
    private void initShopListFunc() {
        supShopList = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                return ServerProxy.queryShopListStr();
            }
        };
        // Parses the shop-list JSON into a NetworkResult; the NetworkFunc base class turns that
        // into the Result the repository publishes.
        funcShopList = new AgeraAla.NetworkFunc<List<ShopListBean>>() {
            @Override
            protected NetworkResult<List<ShopListBean>> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the full generic type
                // NetworkResult<List<ShopListBean>> at run time, so Gson builds ShopListBean
                // elements instead of generic maps.
                NetworkResult<List<ShopListBean>> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<List<ShopListBean>>>() {}.getType());
                return networkResult;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void initBuyGoodFunc() {
        funcBuyGood = new AgeraAla.NetworkFunc<BuyGoodBean>() {
            @Override
            protected NetworkResult<BuyGoodBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<BuyGoodBean> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<BuyGoodBean>>() {}.getType());
                return networkResult;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void initGetAddrFunc() {
        supGetAddr = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                return ServerProxy.getAddrStr();
            }
        };
        funcGetAddr = new AgeraAla.NetworkFunc<List<ShopAddrBean>>() {
            @Override
            protected NetworkResult<List<ShopAddrBean>> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<ShopAddrBean>> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<List<ShopAddrBean>>>() {}.getType());
                return networkResult;
            }
        };
        funcSetAddr = new AgeraAla.NetworkFunc<ShopAddrBean>() {
            @Override
            protected NetworkResult<ShopAddrBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<ShopAddrBean> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<ShopAddrBean>>() {}.getType());
                return networkResult;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void initGoodListFunc() {
        supGoodList = new Supplier<String>() {
            @Override
            @NonNull
            public String get() {
                // The version is stored as a string, so Long.parseLong throws
                // NumberFormatException if it is not a whole number; the "0" set by the cache step
                // below becomes 0L.
                String version = AlaApplication.getInstance().getGoodsVersion();
                return ServerProxy.queryGoodList(Long.parseLong(version));
            }
        };
        supGoodListCache = new AgeraUtil.SupplierWithExp<GoodBean>() {
            @Override
            public Result<GoodBean> getWithExp() throws Exception {
                GoodBean good = (GoodBean) SpUtil.readObject(AlaApplication.getInstance(), "good_list");
                // A missing or expired stored list resets the goods version to "0" before
                // returning absent, so the network step that follows in getGoodList asks with
                // version 0 instead of the old one. For example, a stored version "12" with an
                // expired list leads to queryGoodList(0).
                if(good == null || good.isExpire()) {
                    AlaApplication.getInstance().setGoodsVersion ("0");
                    return Result.absent();
                }
                return Result.success(good);
            }
        };
        funcGoodList = new AgeraAla.NetworkFunc<GoodBean>() {
            @Override
            protected NetworkResult<GoodBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<GoodBean> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<GoodBean>>() {}.getType());
                return networkResult;
            }
        };
        funcGoodListSave = new AgeraUtil.FunctionWithExp<Result<GoodBean>, GoodBean>() {
            @Override
            public Result<GoodBean> applyWithExp(Result<GoodBean> bean) throws Exception {
                // Only a successful Result changes state. The server's version is recorded even
                // when the goods list is empty, but the list is stamped and saved under
                // "good_list" only if it has at least one item.
                if(bean.succeeded()) {
                    AlaApplication.getInstance().setGoodsVersion(bean.get().getVersion());
                    if(bean.get().getGoods() != null && bean.get().getGoods().size() > 0) {
                        bean.get().setStamp();
                        SpUtil.saveObject(AlaApplication.getInstance(), "good_list", bean.get());
                    }
                }
                return bean;
            }
        };
        funcSupGoodList = new AgeraUtil.FunctionWithExp<Result<GoodBean>, GoodBean>() {
            @Override
            public Result<GoodBean> applyWithExp(Result<GoodBean> bean) throws Exception {
                // Falls back to the stored "good_list" when the call failed or returned no goods;
                // failed() is tested first, so get() is reached only on a succeeded Result. If
                // nothing is stored either, absentIfNull turns the null into an absent Result.
                if(bean.failed() || bean.get().getGoods() == null || bean.get().getGoods().size() == 0) {
                    GoodBean good = (GoodBean) SpUtil.readObject(AlaApplication.getInstance(), "good_list");
                    bean = Result.absentIfNull(good);
                }
                return bean;
            }
        };
    }

    /**
     * Trace: the stored list is read first, and if ResultPredict rejects that Result, orEnd ends
     * the flow and publishes it unchanged. Otherwise getFrom replaces the value with the raw
     * server string, which is then parsed, saved and passed through the fallback, and the
     * repository publishes that output.
     */
    public Repository<Result<GoodBean>> getGoodList() {
        return   AgeraUtil.getDefFlow()
                .getFrom(supGoodListCache)
                .check(new Ageras.ResultPredict()).orEnd(Functions.<Result<GoodBean>>identityFunction())
                .getFrom(supGoodList)
                .transform(funcGoodList)
                .transform(funcGoodListSave)
                .thenTransform(funcSupGoodList)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<List<ShopAddrBean>>> getShopAddr() {
        return  AgeraUtil.getDefFlow()
                .getFrom(supGetAddr)
                .thenTransform(funcGetAddr)
                .onDeactivation(1)
                .compile();
    }

    /**
     * The supplier captures the final parameters and sends them with fixed 0 arguments, so each
     * call compiles its own flow.
     */
    public Repository<Result<ShopAddrBean>> setShopAddr(final String name, final String phone, final String addr) {
        return  AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.setAddr(0, name, phone, addr, 0);
                    }
                })
                .thenTransform(funcSetAddr)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Sends the four captured values with the fixed argument 1 and publishes the parsed
     * BuyGoodBean reply.
     */
    public Repository<Result<BuyGoodBean>> buyGood(
            final String dingNumber, final String goodId, final String shopId, final String message) {
        return  AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.buyGood(dingNumber, goodId, shopId, 1, message);
                    }
                })
                .thenTransform(funcBuyGood)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Has the same fetch-then-parse shape as getShopAddr, using the shared supShopList and
     * funcShopList.
     */
    public Repository<Result<List<ShopListBean>>> getShopList() {
        return  AgeraUtil.getDefFlow()
                .getFrom(supShopList)
                .thenTransform(funcShopList)
                .onDeactivation(1)
                .compile();
    }
}
