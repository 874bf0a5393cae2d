package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.NewbieMissionModel;
import com.zenbeno.model.bean.MissionBean;

/**
 * Presenter and view contract for the newbie mission screen: querying mission states and claiming
 * the onion reward of a finished mission.
 */
public class MissionContract {

    /**
     * Registers without a tag, unlike the message presenter.
     */
    public static class Present extends Contracts.AgeraPresent<View> {
        private Repository<Result<MissionBean>> repoQueryMission;
        private Repository<Result<Object>> repoAward;

        public void queryMission() {
            repoQueryMission = NewbieMissionModel.getInstance().queryNewbieMission();
            addObservable(repoQueryMission, new Updatable() {
                @Override
                public void update() {
                    updateMission();
                }
            });
        }

        private void updateMission() {
            repoQueryMission.get().ifSucceededSendTo(new Receiver<MissionBean>() {
                @Override
                public void accept(@NonNull MissionBean mission) {
                    // The mission arrives whole, and the view draws every state from it.
                    mView.showMission(mission);
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // Removed after the first result, so each queryMission call registers afresh.
            removeObservable(repoQueryMission);
        }

        /**
         * missionId is a MissionType value. One claim at a time: a call while one is pending is
         * ignored.
         */
        public void awardOnion(int missionId) {
            if (repoAward != null) return;
            // The dialog stays up until updateAward hides it, before the result is read.
            mView.showProgress("领取中", false);
            repoAward = NewbieMissionModel.getInstance().awardOnion(missionId);
            addObservable(repoAward, new Updatable() {
                @Override
                public void update() {
                    updateAward();
                }
            });
        }

        private void updateAward() {
            mView.hideProgress();
            repoAward.get().ifSucceededSendTo(new Receiver<Object>() {
                @Override
                public void accept(@NonNull Object value) {
                    mView.showToast("领取成功");
                    // The states are read again so the claimed mission shows as claimed.
                    queryMission();
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoAward);
            // Cleared on failure too, so a failed claim can be retried.
            repoAward = null;
        }
    }

    public interface View extends Contracts.IReloginView {
        void showMission(MissionBean mission);
    }
}
