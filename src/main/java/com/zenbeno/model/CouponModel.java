/*
 * Builds Agera repositories for coupon server calls: listing coupons, checking the coupon in use,
 * fetching one coupon or a coupon package, using a coupon or package, and fetching tips for an
 * amount or a withdrawal. The constructor creates the list and check suppliers and four parse
 * functions once, and every repository compiled later shares them; calls that take an argument
 * build a fresh supplier capturing it. Each flow gets a string from ServerProxy and passes it to a
 * parse function; the typed ones deserialize it with Gson into a NetworkResult, and most replace
 * missing data with an empty list or bean.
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
import com.zenbeno.model.bean.CheckCouponBean;
import com.zenbeno.model.bean.CouponBean;
import com.zenbeno.model.bean.CouponPackgeBean;
import com.zenbeno.model.bean.TipsBean;
import com.zenbeno.model.bean.WithdrawCouponBean;

import java.util.ArrayList;
import java.util.List;

public class CouponModel {
    /**
     * These supplier and parser fields are set only by the constructor's init methods and reused
     * by every repository, so they must hold no per-call state.
     */
    private Supplier<String> supCouponList;
    private Supplier<String> supCouponCheck;

    private Function<String, Result<List<CouponBean>>> funcCouponList;
    private Function<String, Result<CheckCouponBean>> funcCouponCheck;
    private Function<String, Result<CouponBean>> funcCouponDetail;
    private Function<String, Result<CouponPackgeBean>> funcCouponPackge;

    public static CouponModel getInstance() {
        return Instance.sModel;
    }

    static class Instance {
        static CouponModel sModel = new CouponModel();
    }

    /**
     * The four init calls must finish before any repository method uses the fields; the
     * constructor is private, so the Instance holder is the only way code outside this class gets
     * a model.
     */
    private CouponModel() {
        initCouponListFunc();
        initCouponCheckFunc();
        initCouponDetailFunc();
        initCouponPackgeFunc();
    }

    private void initCouponPackgeFunc() {
        funcCouponPackge = new AgeraAla.NetworkFunc<CouponPackgeBean>() {
            @Override
            protected NetworkResult<CouponPackgeBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<CouponPackgeBean> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<CouponPackgeBean>>()
                        {}.getType());
                // A reply without data gets an empty CouponPackgeBean, so the parsed result
                // carries a blank package instead of null.
                if (result.getData() == null) {
                    result.setData(new CouponPackgeBean());
                }
                return result;
            }
        };
    }

    private void initCouponListFunc() {

        supCouponList = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.queryCouponList();
            }
        };

        funcCouponList = new AgeraAla.NetworkFunc<List<CouponBean>>() {
            @Override
            protected NetworkResult<List<CouponBean>> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<CouponBean>> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<List<CouponBean>>>() {}.getType());
                // Missing data becomes an empty list; a reply whose data is null yields a result
                // holding zero coupons rather than null.
                if (result.getData() == null) {
                    result.setData(new ArrayList<CouponBean>());
                }
                return result;
            }
        };
    }

    private void initCouponCheckFunc() {

        supCouponCheck = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                return ServerProxy.checkUsingCouponStr();
            }
        };

        funcCouponCheck = new AgeraAla.NetworkFunc<CheckCouponBean>() {
            @Override
            protected NetworkResult<CheckCouponBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<CheckCouponBean> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<CheckCouponBean>>() {}
                                .getType());
                // Null data is replaced by a new CheckCouponBean, so checkCoupon observers see a
                // bean with unset fields instead of null.
                if (result.getData() == null) {
                    result.setData(new CheckCouponBean());
                }
                return result;
            }
        };
    }

    private void initCouponDetailFunc() {

        funcCouponDetail = new AgeraAla.NetworkFunc<CouponBean>() {
            @Override
            protected NetworkResult<CouponBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<CouponBean> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<CouponBean>>() {}.getType());
                // Unlike the other parsers here, no default is set, so a reply without data leaves
                // getData() null for whatever NetworkFunc does with it next.
                return result;
            }
        };
    }

    public Repository<Result<List<CouponBean>>> getCouponList(Observable... updateTriggers) {
        // onConcurrentUpdate(1) is Agera's cancel flag: a trigger firing while a fetch is running
        // cancels it and starts a new one, so the list follows the latest request;
        // onDeactivation(1) likewise cancels a fetch once nothing observes the repository.
        return AgeraUtil.getDefFlow(updateTriggers)
                .getFrom(supCouponList)
                .thenTransform(funcCouponList)
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .compile();
    }

    /**
     * The id is captured by a new supplier, so each call builds its own repository that only ever
     * fetches that one coupon.
     */
    public Repository<Result<CouponBean>> getCouponDetail(final String id) {

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.getCouponDetail(id);
                    }
                }).thenTransform(funcCouponDetail)
                .onDeactivation(1)
                .onConcurrentUpdate(1)
                .compile();
    }

    /**
     * Builds a new NetworkNoDataFunc for each call instead of a field, and returns Result<Object>,
     * the same shape as the other no-data calls in this package.
     */
    public Repository<Result<Object>> userCoupon(final String id) {

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.startCouponStr(id);
                    }
                }).thenTransform(new AgeraAla.NetworkNoDataFunc())
                .onDeactivation(1)
                .compile();
    }


    /**
     * Takes no arguments, so it reuses supCouponCheck and funcCouponCheck; each call still
     * compiles a separate repository.
     */
    public Repository<Result<CheckCouponBean>> checkCoupon() {

        return AgeraUtil.getDefFlow()
                .getFrom(supCouponCheck)
                .thenTransform(funcCouponCheck)
                .onDeactivation(1)
                .compile();
    }


    public Repository<Result<TipsBean>>
    huo2DingCheckCoupon(final String money) {
        // The parse function is built on each call and swaps null data for a new TipsBean, so this
        // repository never holds null data from this parser.
        Function<String, Result<TipsBean>> funcCheck = new AgeraAla.NetworkFunc<TipsBean>() {
            @Override
            protected NetworkResult<TipsBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<TipsBean> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<TipsBean>>() {}
                                .getType());
                if (result.getData() == null) {
                    result.setData(new TipsBean());
                }
                return result;
            }
        };

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.huo2DingCheckCoupon(money);
                    }
                })
                .thenTransform(funcCheck)
                .onDeactivation(1)
                .compile();
    }


    /**
     * The long id is captured and passed unchanged to ServerProxy.getCouponPackge; the shared
     * funcCouponPackge supplies an empty bean when the reply has no data.
     */
    public Repository<Result<CouponPackgeBean>>
    getCouponPackge(final long id) {

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.getCouponPackge(id);
                    }
                }).thenTransform(funcCouponPackge)
                .onDeactivation(1)
                .compile();
    }


    /**
     * Sends the package id with targetInvest, both as strings, and parses the reply with a new
     * NetworkNoDataFunc, as userCoupon does.
     */
    public Repository<Result<Object>>
    userCouponPackage(final String pkgId, final String targetInvest) {

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.userCouponPackage(pkgId, targetInvest);
                    }
                }).thenTransform(new AgeraAla.NetworkNoDataFunc())
                .onDeactivation(1)
                .compile();
    }

    /**
     * The withdraw coupon tips for this amount; missing data becomes an empty bean (no tips).
     */
    public Repository<Result<WithdrawCouponBean>> getWithdrawCoupon(final String amount) {
        // Built per call and used by no other method; like funcCouponPackge it replaces null data
        // with a new bean.
        Function<String, Result<WithdrawCouponBean>> funcWithdrawCoupon = new AgeraAla.NetworkFunc<WithdrawCouponBean>() {
            @Override
            protected NetworkResult<WithdrawCouponBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<WithdrawCouponBean> result =
                        gson.fromJson(value, new TypeToken<NetworkResult<WithdrawCouponBean>>() {}
                                .getType());
                if (result.getData() == null) {
                    result.setData(new WithdrawCouponBean());
                }
                return result;
            }
        };

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.checkWithdrawCouponStr(amount);
                    }
                })
                .thenTransform(funcWithdrawCoupon)
                .onDeactivation(1)
                .compile();
    }
}
