/*
 * Builds Agera repositories for three PK server calls: querying options, sending a PK with a times
 * count, and going to a PK by id. One lazily created instance holds a Gson-backed parse function
 * per call, each made once in the constructor. Every public method compiles a new repository that
 * gets the raw JSON string from ServerProxy and turns it into a Result through the matching
 * function. Nothing is cached here, so each repository run sends its request again.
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
import com.zenbeno.model.bean.GoPkBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.zenbeno.model.bean.SendPkBean;

public class PkModel {

    /**
     * A fixed supplier works here because the query takes no arguments; the send and go calls
     * build a supplier per call to capture their parameters.
     */
    private Supplier<String> supQueryPk;
    private Function<String, Result<QueryPkBean>> funcQueryPk;

    private Function<String , Result<SendPkBean>> funcSendPk;
    private Function<String , Result<GoPkBean>> funcGoPk;

    /**
     * Holder class whose instance is built on the first getInstance call, so the three init
     * methods run once.
     */
    static class Instance{
        static PkModel sPk = new PkModel();
    }

    public static PkModel getInstance(){
        return Instance.sPk;
    }

    private PkModel(){
        this.initQueryPkFunc();
        this.initSendPkFunc();
        this.initGoPkFunc();
    }


    private void initQueryPkFunc(){
        supQueryPk = new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String str = ServerProxy.queryPkOptsStr();
                return str;
            }
        };

        // The TypeToken keeps the NetworkResult<QueryPkBean> generic type, so Gson fills in the
        // nested bean rather than a raw map.
        funcQueryPk = new AgeraAla.NetworkFunc<QueryPkBean>() {
            @Override
            protected NetworkResult<QueryPkBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<QueryPkBean> result =
                        gson.fromJson(value,new TypeToken<NetworkResult<QueryPkBean>>(){}.getType());
                return result;
            }
        };

    }

    private void initSendPkFunc(){
        funcSendPk = new AgeraAla.NetworkFunc<SendPkBean>() {
            @Override
            protected NetworkResult<SendPkBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<SendPkBean> result =
                        gson.fromJson(value,new TypeToken<NetworkResult<SendPkBean>>(){}.getType());
                return result;
            }
        };
    }

    private void initGoPkFunc(){
        funcGoPk = new AgeraAla.NetworkFunc<GoPkBean>() {
            @Override
            protected NetworkResult<GoPkBean> getNetworkResult(String value) throws Exception {
                Gson gson = new Gson();
                NetworkResult<GoPkBean> result = gson.fromJson(value,new TypeToken<NetworkResult<GoPkBean>>(){}.getType());
                return result;
            }
        };
    }

    /**
     * The obs are handed to getDefFlow along with the flow; each run calls queryPkOptsStr again.
     */
    public Repository<Result<QueryPkBean>> queryPks(Observable... obs){
        return
                AgeraUtil.getDefFlow(obs)
                .<String>getFrom(supQueryPk)
                .<Result<QueryPkBean>>thenTransform(funcQueryPk)
                .onDeactivation(1)
                .compile();
    }

    /**
     * pkTimes is captured by the supplier, so a repository always sends the same count, and a
     * different count needs a new repository.
     */
    public Repository<Result<SendPkBean>> sendPk(final int pkTimes, Observable... obs){
        return
        AgeraUtil.getDefFlow(obs)
        .<String > getFrom(new Supplier<String>() {
            @NonNull
            @Override
            public String get() {
                String str = ServerProxy.sendPKStr(pkTimes);
                return str;
            }
        })
        .<Result<SendPkBean >>thenTransform(funcSendPk)
        .onDeactivation(1)
        .compile();
    }

    /**
     * pkId is likewise fixed for each repository; goPKStr is called again on every run.
     */
    public Repository<Result<GoPkBean>> goPk(final long pkId, Observable... obs){
        return AgeraUtil.getDefFlow()
                .<String>getFrom(new Supplier<String>() {
                    @NonNull
                    @Override
                    public String get() {
                        String str = ServerProxy.goPKStr(pkId);
                        return str;
                    }
                })
                .<Result<GoPkBean>>thenTransform(funcGoPk)
                .onDeactivation(1)
                .compile();
    }

}
