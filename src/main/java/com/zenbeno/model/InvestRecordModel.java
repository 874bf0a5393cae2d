/*
 * Builds Agera repositories that fetch investment record lists from the server and turn the JSON
 * reply into a Result of beans. Each public method pairs a Supplier that calls ServerProxy with
 * one of two shared parse functions. One parse function handles InvestRecordBean lists and the
 * other InvestRecordSubBean lists, and the flow is compiled with the caller's triggers. Both parse
 * functions are built once in the constructor of the single shared instance and are reused by
 * every repository. Query arguments are captured when a repository is built, so querying with new
 * arguments needs a new repository.
 */
package com.zenbeno.model;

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
import com.zenbeno.model.bean.InvestRecordBean;
import com.zenbeno.model.bean.InvestRecordSubBean;

import java.util.List;

public class InvestRecordModel {


    /**
     * Parses a reply into a NetworkResult holding a list of InvestRecordBean using Gson;
     * AgeraAla.NetworkFunc turns that into the Result. Shared by getInvestRecordSumary and
     * getInvestRecords.
     */
    private Function<String, Result<List<InvestRecordBean>>> funcInvestRecordBeanList;
    private Function<String, Result<List<InvestRecordSubBean>>> funcInvestRecordSubBeanList;

    /**
     * Holder class: mInstance is created when Instance is first initialized, which the JVM does
     * once under its class-init lock, so getInstance needs no extra locking.
     */
    public static class Instance {
        static InvestRecordModel mInstance = new InvestRecordModel();
    }

    public static InvestRecordModel getInstance() {
        return Instance.mInstance;
    }

    private InvestRecordModel() {
        initFunc();
    }

    private void initFunc() {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds each list
        // element as an InvestRecordBean rather than a generic map.
        funcInvestRecordBeanList = new AgeraAla.NetworkFunc<List<InvestRecordBean>>() {
            @Override
            protected NetworkResult<List<InvestRecordBean>> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<InvestRecordBean>> result = gson.fromJson(value,
                        new TypeToken<NetworkResult<List<InvestRecordBean>>>() {
                        }.getType());
                return result;
            }
        };
        funcInvestRecordSubBeanList = new AgeraAla.NetworkFunc<List<InvestRecordSubBean>>() {
            @Override
            protected NetworkResult<List<InvestRecordSubBean>> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<InvestRecordSubBean>> result = gson.fromJson(value,
                        new TypeToken<NetworkResult<List<InvestRecordSubBean>>>() {
                        }.getType());
                return result;
            }
        };
    }

    /**
     * Same server query and parser as getInvestRecords, with lastId fixed at "-1" and pageSize at
     * 0; only these arguments differ.
     */
    public Repository<Result<List<InvestRecordBean>>> getInvestRecordSumary(String type, Observable... triggers) {
        return AgeraUtil.<Result<List<InvestRecordBean>>>getDefFlow(triggers)
                .getFrom(getSupInvestRecords(type, "-1", 0))
                .thenTransform(funcInvestRecordBeanList)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<List<InvestRecordBean>>> getInvestRecords(String type, String lastId, int pageSize, Observable... triggers) {
        return AgeraUtil.<Result<List<InvestRecordBean>>>getDefFlow(triggers)
                .getFrom(getSupInvestRecords(type, lastId, pageSize))
                .thenTransform(funcInvestRecordBeanList)
                .onDeactivation(1)
                .compile();
    }

    public Repository<Result<List<InvestRecordSubBean>>> getInvestRecordSubSumary(String type, String date, String lastId, String amount, Observable... triggers) {
        return AgeraUtil.<Result<List<InvestRecordSubBean>>>getDefFlow(triggers)
                .getFrom(getSupInvestSubSummary(type, date, lastId, amount))
                .thenTransform(funcInvestRecordSubBeanList)
                .onDeactivation(1)
                .compile();
    }

    /**
     * pageSize is a String here, unlike in getInvestRecords, because it is handed as is to
     * ServerProxy.querySingleInvestRecordDetail.
     */
    public Repository<Result<List<InvestRecordSubBean>>> getSingleInvestRecordDetail(String buyId, String lastId, String pageSize, Observable... triggers) {
        return AgeraUtil.<Result<List<InvestRecordSubBean>>>getDefFlow(triggers)
                .getFrom(getSupSingleInvestRecordDetail(buyId, lastId, pageSize)).
                        thenTransform(funcInvestRecordSubBeanList)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Each get() makes a new server call with the captured arguments, so every flow run queries
     * again rather than reusing an earlier reply.
     */
    private Supplier<String> getSupInvestRecords(final String pageType, final String lastId, final int pageSize) {
        return new Supplier<String>() {
            @Override
            public String get() {
                String str = ServerProxy.queryInvestRecordsStr(pageType, lastId, pageSize);
                return str;
            }
        };
    }

    private Supplier<String> getSupInvestSubSummary(final String pageType, final String date, final String lastId, final String amount) {
        return new Supplier<String>() {
            @Override
            public String get() {
                String str = ServerProxy.queryInvestRecordSummaryByDateStr(pageType, date, lastId, amount);
                return str;
            }
        };
    }

    private Supplier<String> getSupSingleInvestRecordDetail(final String buyId, final String lastId, final String pageSize) {
        return new Supplier<String>() {
            @Override
            public String get() {
                String str = ServerProxy.querySingleInvestRecordDetail(buyId, lastId, pageSize);
                return str;
            }
        };
    }
}
