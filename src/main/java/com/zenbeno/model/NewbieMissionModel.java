/*
 * Queries the newbie mission state from the server and claims a mission's onion reward, each as an
 * Agera repository built from a ServerProxy call plus a shared function. After a successful query,
 * the application's mission-exists flag is set from the returned bean; claiming a reward publishes
 * no parsed data.
 */
package com.zenbeno.model;

import android.support.annotation.NonNull;

import com.android.jalnoren.AlaApplication;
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
import com.zenbeno.model.bean.MissionBean;

public class NewbieMissionModel {

    static class Instance {
        static NewbieMissionModel sModel = new NewbieMissionModel();
    }

    public static NewbieMissionModel getInstance() {
        return Instance.sModel;
    }

    private Function<String, Result<MissionBean>> funcMission;
    private Function<Result<MissionBean>, Result<MissionBean>> funcSaveMission;
    private Function<String, Result<Object>> funcNodata;

    @SuppressWarnings("unchecked")
    private NewbieMissionModel() {
        funcMission = new AgeraAla.NetworkFunc<MissionBean>() {
            @Override
            protected NetworkResult<MissionBean> getNetworkResult(String s) throws Exception {
                Gson gson = new Gson();
                NetworkResult<MissionBean> networkResult = gson.fromJson
                        (s, new TypeToken<NetworkResult<MissionBean>>() {}.getType());
                // A reply without data gets an empty MissionBean, so funcSaveMission never reads
                // getAllOnion() from a null bean.
                if(networkResult.getData() == null) {
                    networkResult.setData(new MissionBean());
                }
                return networkResult;
            }
        };
        funcSaveMission = new AgeraUtil.FunctionWithExp<Result<MissionBean>, MissionBean>() {
            @Override
            public Result<MissionBean> applyWithExp(Result<MissionBean> missionBeanResult) throws Exception {
                // A failed query leaves the flag untouched. getAllOnion() equal to 1 sets
                // mission-exists to false, and any other value sets it to true, so 0 and 2 both
                // give true.
                if(missionBeanResult.succeeded()) {
                    if(missionBeanResult.get().getAllOnion() == 1) {
                        AlaApplication.getInstance().setIsMissionExist(false);
                    } else {
                        AlaApplication.getInstance().setIsMissionExist(true);
                    }
                }
                return missionBeanResult;
            }
        };
        // One NetworkNoDataFunc instance is shared by every awardOnion repository.
        funcNodata = new AgeraAla.NetworkNoDataFunc();
    }

    /**
     * transform parses the reply, and thenTransform ends the flow with funcSaveMission's output,
     * which is the same Result after the flag update.
     */
    public Repository<Result<MissionBean>> queryNewbieMission() {
        return AgeraUtil.getDefFlow()
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.queryMission();
                    }
                })
                .transform(funcMission)
                .thenTransform(funcSaveMission)
                .onDeactivation(1)
                .compile();
    }

    /**
     * missionId is captured by the supplier, and obs are forwarded to getDefFlow.
     */
    public Repository<Result<Object>> awardOnion(final int missionId, Observable ... obs) {
        return AgeraUtil.getDefFlow(obs)
                .getFrom(new Supplier<String>() {
                    @Override
                    @NonNull
                    public String get() {
                        return ServerProxy.awardMissionOnion(missionId);
                    }
                })
                .thenTransform(funcNodata)
                .onDeactivation(1)
                .compile();
    }

}
