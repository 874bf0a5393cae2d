/*
 * Loads two kinds of record lists from the server as Agera repositories: a page of the user's
 * over-records and the Huo2Ding records. Both parsing functions are built once in the constructor
 * and reused. Each public method compiles a fresh flow that fetches the raw JSON string and parses
 * it into a NetworkResult list.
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
import com.zenbeno.model.bean.Huo2DingRecordBean;
import com.zenbeno.model.bean.OverRecordBean;

import java.util.List;

public class OverRecordModel {

    /**
     * Holder idiom: the single instance is created on the first getInstance call, once, by class
     * initialization.
     */
    static class Instance {
        static OverRecordModel sInstance = new OverRecordModel();
    }

    public static OverRecordModel getInstance() {
        return Instance.sInstance;
    }

    private Function<String, Result<List<OverRecordBean>>> funcOverRecords;
    private Function<String, Result<List<Huo2DingRecordBean>>> funcHuo2DingRecord;

    private OverRecordModel() {
        initFunc();
    }

    @SuppressWarnings("unchecked")
    private void initFunc() {
        funcOverRecords = new AgeraAla.NetworkFunc<List<OverRecordBean>>() {

            @Override
            protected NetworkResult<List<OverRecordBean>> getNetworkResult(String json) {
                Gson gson = new Gson();
                // The TypeToken subclass keeps the List<OverRecordBean> element type at run time,
                // so Gson builds beans instead of generic maps.
                NetworkResult<List<OverRecordBean>> networkResult = gson.fromJson
                        (json, new TypeToken<NetworkResult<List<OverRecordBean>>>() {}.getType());
                return networkResult;
            }
        };
        funcHuo2DingRecord = new AgeraAla.NetworkFunc<List<Huo2DingRecordBean>>() {
            @Override
            protected NetworkResult<List<Huo2DingRecordBean>> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<List<Huo2DingRecordBean>> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<List<Huo2DingRecordBean>>>() {}.getType());
                return networkResult;
            }
        };
    }

    /**
     * The caller drives paging: lastOrderId and pageCount are passed unchanged as strings to
     * queryUserOverRecords, and obs are forwarded to getDefFlow.
     */
    public Repository<Result<List<OverRecordBean>>> queryUserOverRecords(
            final String lastOrderId, final String pageCount, Observable ... obs) {

        return AgeraUtil.getDefFlow(obs)
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.queryUserOverRecords(lastOrderId, pageCount);
                    }
                })
                .thenTransform(funcOverRecords)
                .onDeactivation(1)
                .compile();
    }

    /**
     * Takes no parameters, so every call fetches the same record list through a newly compiled
     * flow.
     */
    public Repository<Result<List<Huo2DingRecordBean>>> getHuo2DingRecord() {
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.gethuo2dingRecord();
                    }
                })
                .thenTransform(funcHuo2DingRecord)
                .onDeactivation(1)
                .compile();
    }

}
