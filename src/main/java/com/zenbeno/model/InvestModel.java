/*
 * Provides Agera repositories for investment data: the user's invest status, project summaries and
 * time-based listings, the huo2Ding call and a pre-purchase check. A singleton built through a
 * holder class creates the shared suppliers and Gson parsing functions once, and each public
 * method compiles a new flow from them plus suppliers that capture its arguments. Only the status
 * flow uses a cache. It reads CacheManager's "invest_status" entry first and, when it goes to the
 * server, writes a successful reply back to that entry and the user status to AlaApplication. The
 * other flows fetch a JSON string from ServerProxy and parse it on every run.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.AlaApplication;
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
import com.zenbeno.model.bean.InvestBean;
import com.zenbeno.model.bean.InvestCheckBean;
import com.zenbeno.model.bean.InveststatusBean;

import java.util.List;

import org.json.JSONObject;

public class InvestModel {


    private Supplier<String> supInvestStatus;
    private Supplier<Result<InveststatusBean>> supInvestStatusCache;

    private Function<String, Result<InveststatusBean>> funcInvestStatus;
    private Function<String, Result<List<InvestBean>>> funcInvestBeanList;
    private Function<String, Result<InvestCheckBean>> funcInvestCheck;

    private Function<Result<InveststatusBean>, Result<InveststatusBean>> funcSaveInvestStatus;


    public static InvestModel getInstance() {
        return Instance.sInstance;
    }

    static class Instance {
        static InvestModel sInstance = new InvestModel();
    }

    private InvestModel() {
        // All three init methods fill fields that the public methods hand to the flow builder, so
        // they run before getInstance returns; none depends on another.
        initInvestStatusFunc();
        initInvestSummaryFunc();
        initInvestCheckFunc();
    }

    private void initInvestCheckFunc() {
        funcInvestCheck = new AgeraAla.NetworkFunc<InvestCheckBean>() {
            @Override protected NetworkResult<InvestCheckBean> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                NetworkResult<InvestCheckBean> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<InvestCheckBean>>() {
                        }.getType());
                return result;
            }
        };
    }

    private void initInvestStatusFunc() {
        supInvestStatus = new Supplier<String>() {
            @NonNull @Override public String get() {
                String s = ServerProxy.queryInvestStatusStr();
                return s;
            }
        };
        supInvestStatusCache = new AgeraUtil.SupplierWithExp<InveststatusBean>() {
            @Override public Result<InveststatusBean> getWithExp() throws Exception {
                // The cast assumes the "invest_status" entry holds an InveststatusBean, and
                // Agera's Result.success rejects null, so on a cache miss getWithExp throws
                // instead of returning.
                InveststatusBean bean = (InveststatusBean) CacheManager.getInstance().get("invest_status");
                return Result.success(bean);
            }
        };
        funcInvestStatus = new AgeraAla.NetworkFunc<InveststatusBean>() {
            @Override protected NetworkResult<InveststatusBean> getNetworkResult(String json) {
                Gson gson = new Gson();
                NetworkResult<InveststatusBean> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<InveststatusBean>>() {
                        }.getType());
                return result;
            }
        };
        funcSaveInvestStatus
                = new Function<Result<InveststatusBean>, Result<InveststatusBean>>() {
            @Override public Result<InveststatusBean> apply(Result<InveststatusBean> result) {
                // On success the bean is cached under "invest_status" through
                // CacheEntity.createShort, the same key supInvestStatusCache reads, and its user
                // status is stored as text, e.g. 3 becomes "3". A failed result passes through
                // with nothing written.
                if (result.succeeded()) {
                    InveststatusBean bean = result.get();
                    CacheManager.getInstance()
                            .put("invest_status", CacheEntity.createShort(bean));
                    AlaApplication.getInstance().setUserStatus(String.valueOf(result.get().getUserStatus()));
                }
                return result;
            }
        };
    }

    private void initInvestSummaryFunc() {
        funcInvestBeanList = new AgeraAla.NetworkFunc<List<InvestBean>>() {
            @Override protected NetworkResult<List<InvestBean>> getNetworkResult(String json)
                    throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<InvestBean>> result = gson.fromJson(json,
                        new TypeToken<NetworkResult<List<InvestBean>>>() {
                        }.getType());
                // recordid sits at the top level of the response, copy it onto the first bean
                JSONObject j = new JSONObject(json);
                // The isEmpty check keeps get(0) from running on an empty list, and getString
                // returns the value as text even when the JSON holds a number.
                if (j.has("recordid") && !result.getData().isEmpty()) {
                    String id = j.getString("recordid");
                    InvestBean bean = result.getData().get(0);
                    bean.setRecordid(id);
                }
                return result;
            }
        };
    }


    public Repository<Result<InveststatusBean>> getInvestStatus(Observable... dep) {
        // If ResultPredict rejects the cached result, orEnd ends the flow with it unchanged;
        // otherwise the status is fetched, parsed and saved. notifyIf with a merger that always
        // returns true makes observers hear every completed run, even when the new value equals
        // the previous one, which Agera would otherwise skip.
        return AgeraUtil.getDefFlow(dep)
                .getFrom(supInvestStatusCache)
                .check(new Ageras.ResultPredict())
                .orEnd(Functions.<Result<InveststatusBean>>identityFunction())
                .getFrom(supInvestStatus)
                .transform(funcInvestStatus)
                .thenTransform(funcSaveInvestStatus)
                .onDeactivation(1)
                .notifyIf(Mergers.staticMerger(true))
                .compile();
    }

    /**
     * No cache here: each run of this flow and of getInvestBytime requests fresh data, and both
     * parse it with funcInvestBeanList, differing only in which ServerProxy query their supplier
     * calls.
     */
    public Repository<Result<List<InvestBean>>> getInvestSummary(final int topratekey,
            Observable... dep) {
        return AgeraUtil.getDefFlow(dep)
                .getFrom(getSupInvestSummary(topratekey))
                .thenTransform(funcInvestBeanList)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<List<InvestBean>>> getInvestBytime(final int topratekey,final long timestamp,
            Observable... dep) {
        return AgeraUtil.getDefFlow(dep)
                .getFrom(getSupInvestBytime(topratekey,timestamp))
                .thenTransform(funcInvestBeanList)
                .onDeactivation(1)
                .compile();
    }

    /**
     * A new supplier per repository captures topratekey, so each repository keeps querying the key
     * it was built with.
     */
    private Supplier<String> getSupInvestSummary(final int topratekey) {
        return new Supplier<String>() {

            @Override public String get() {
                String s = ServerProxy.queryInvestProjectSummaryStr(topratekey, -1L,
                        50);
                return s;
            }
        };
    }

    private Supplier<String> getSupInvestBytime(final int topratekey, final long timestamp) {
        return new Supplier<String>() {
            @Override public String get() {
                String s = ServerProxy.queryInvestProjectSecondStr(topratekey,
                        -1L, 50,timestamp);
                return s;
            }
        };
    }

    public Repository<Result<Object>> huo2Ding(final String productType, final long productId,
            final String money, final String password) {
        // A new NetworkNoDataFunc is made per call here, whereas FeedbackModel keeps one in a
        // field; the password is passed to ServerProxy as received.
        Function<String, Result<Object>> funcHuo2Ding = new AgeraAla.NetworkNoDataFunc();
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        return ServerProxy.huo2Ding(productType, productId, money, password);
                    }
                })
                .thenTransform(funcHuo2Ding)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<InvestCheckBean>> investCheck(final String productType, final String productId,
                                                  final String money) {

        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        // ServerProxy.investCheck takes money first, then product type and id, an
                        // order different from this method's parameters.
                        return ServerProxy.investCheck(money,productType,productId);
                    }
                })
                .thenTransform(funcInvestCheck)
                .onDeactivation(1)
                .compile();
    }


}
