/*
 * Builds a repository that turns each page request placed in a reservoir into an asset list call
 * and parses the JSON reply into Result<AssetBean>. The reservoir both triggers updates and
 * supplies the request, and both functions are created once in the constructor and shared by every
 * repository.
 */
package com.zenbeno.model;

import com.android.jalnoren.FmAccountTab2;
import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Function;
import com.google.android.agera.Repository;
import com.google.android.agera.Reservoir;
import com.google.android.agera.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraUtil;
import com.zenbeno.agera.tool.NetworkResult;
import com.zenbeno.model.bean.AssetBean;

public class AssetModel {
    static class Instance {
        static AssetModel sModel = new AssetModel();
    }

    public static AssetModel getInstance() {
        return Instance.sModel;
    }

    private Function<FmAccountTab2.AssetPager, String> funcPage2AssetListResult;
    private Function<String, Result<AssetBean>> funcQueryAssetList;

    private AssetModel() {
        initQueryAssetListFunc();
    }

    private void initQueryAssetListFunc() {
        funcQueryAssetList = new AgeraAla.NetworkFunc<AssetBean>() {

            @Override
            protected NetworkResult<AssetBean> getNetworkResult(String str) {
                Gson gson = new Gson();
                NetworkResult<AssetBean> result = gson.fromJson(str, new TypeToken<NetworkResult<AssetBean>>() {
                }.getType());
                return result;
            }
        };
        funcPage2AssetListResult = new Function<FmAccountTab2.AssetPager, String>() {
            @Override
            public String apply(FmAccountTab2.AssetPager page) {
                // Only the pager and lastRid fields of the page are sent; the server call returns
                // the raw response string for funcQueryAssetList to parse.
                String str = ServerProxy.queryAssetList(page.pager, page.lastRid);
                return str;
            }
        };
    }

    /**
     * Each update takes one queued page from reser; if the reservoir is empty, attemptGetFrom
     * fails and orSkip leaves the previous result in place, so callers must accept a page into
     * reser to get data.
     */
    public Repository<Result<AssetBean>> queryAssetList(Reservoir<FmAccountTab2.AssetPager> reser) {
        return AgeraUtil.getDefFlow(reser)
                .attemptGetFrom(reser).orSkip()
                .transform(funcPage2AssetListResult).thenTransform(funcQueryAssetList)
                .onDeactivation(1)
                .compile();
    }
}
