/*
 * Fills an expandable list of investments. A summary request supplies the groups, and each group's
 * children are fetched on demand using the time type and the group's record id. Child requests are
 * kept in a map keyed by group position, so a new request for the same group replaces and
 * unregisters the older one, and each entry is removed after its result. After the summary loads,
 * the first one or two groups are expanded automatically.
 */
package com.zenbeno.contract;

import android.widget.ExpandableListAdapter;

import com.jalnoren.mychat.adapter.InvestProjectDetailAdapter;
import com.google.android.agera.Observable;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.InvestModel;
import com.zenbeno.model.bean.InvestBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestDetailProjectContract {
    public interface View extends Contracts.IReloginView {
        void showNodata();
        void clickInvestChild(String producId);
        void setListAdapter(ExpandableListAdapter adapter);
        void showSubInvest(int groupPosition);
    }

    public static class Present extends Contracts.AgeraPresent<View> {

        private Repository<Result<List<InvestBean>>> repoInvestSummary;
        /**
         * Holds one pending child request per group position; an entry exists only between
         * loadInvestBytime and its result.
         */
        private Map<Integer,Repository<Result<List<InvestBean>>>> repoInvestBytimeMap;
        private InvestProjectDetailAdapter mAdapter;



        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // The adapter and the map must exist before any load call, because both are used
            // without null checks.
            mAdapter = new InvestProjectDetailAdapter();
            mView.setListAdapter(mAdapter);
            repoInvestBytimeMap = new HashMap<>();
        }


        public void loadInvestBytime(final int type, final int groupPosition) {
            //当前已经添加过子view
            if(mAdapter.isGroupContansSub(groupPosition)){
                // Children that are already loaded are reused, and the group just opens without a
                // request.
                mView.showSubInvest(groupPosition);
            }else {
                // The group's rid selects which investment's children are fetched.
                InvestBean bean = (InvestBean) mAdapter.getGroup(groupPosition);
                final Repository<Result<List<InvestBean>>> repo = InvestModel.getInstance().getInvestBytime(type, bean.getRid());
                Updatable update = new Updatable() {
                    @Override
                    public void update() {
                        updateInvestBytime(groupPosition);
                    }
                };
                // put returns the repository it displaced, and unregistering it keeps a stale
                // result for this group from reaching updateInvestBytime.
                Repository<Result<List<InvestBean>>> previous = repoInvestBytimeMap.put(groupPosition,repo);
                if (previous != null) {
                    removeObservable(previous);
                }
                addObservable(repo, update);
            }
        }

        public void clickInvestChild(int groupPositon, int childPosition){
            InvestBean bean = (InvestBean) mAdapter.getChild(groupPositon,childPosition);
            mView.clickInvestChild(String.valueOf(bean.getRid()));
        }

        /**
         * The repository is looked up by position instead of being captured, so the result is read
         * from whichever request is current for that group.
         */
        private synchronized void updateInvestBytime(final int groupPosition) {
            final Repository<Result<List<InvestBean>>> repo = repoInvestBytimeMap.get(groupPosition);
            repo
                    .get()
                    .ifSucceededSendTo(new Receiver<List<InvestBean>>() {
                        @Override
                        public void accept(List<InvestBean> list) {
                            mAdapter.addSubData(groupPosition, list);
                            //打开group
                            mView.showSubInvest(groupPosition);
                        }
                    });
            repo
                    .get()
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // The map entry is dropped before unregistering, so the next load for this group
            // starts a new request unless the adapter already holds its children.
            repoInvestBytimeMap.remove(groupPosition);
            removeObservable(repo);
        }

        public void initInvestSummary(final int type, Observable ... obs) {
            repoInvestSummary = InvestModel.getInstance().getInvestSummary(type,obs);
            // The observer is not removed in updateInvestSummary, so every update of the summary
            // repository resets the groups and reloads the first children.
            addObservable(repoInvestSummary, new Updatable() {
                @Override
                public void update() {
                    updateInvestSummary(type);
                }
            });
        }

        private void updateInvestSummary(final int type) {

            repoInvestSummary.get().ifSucceededSendTo(new Receiver<List<InvestBean>>() {
                @Override
                public void accept(List<InvestBean> bean) {
                    mAdapter.setGroupData(bean);
                    // For example, three groups load children for positions 0 and 1 only, and the
                    // rest wait for a click.
                    if(bean.size() == 0){
                        mView.showNodata();
                    }else if(bean.size() == 1){
                        //默认加载第一个的子项目
                        loadInvestBytime(type,0);
                    }else if(bean.size() >= 2){
                        //默认加载第一个的子项目
                        loadInvestBytime(type, 0);
                        //默认加载第二个的子项目
                        loadInvestBytime(type, 1);
                    }
                }
            });
            repoInvestSummary.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView){
                @Override
                protected void doError() {
                    // The standard error handling runs first, and then the empty state is shown.
                    super.doError();
                    mView.showNodata();
                }
            });
        }

    }
}
