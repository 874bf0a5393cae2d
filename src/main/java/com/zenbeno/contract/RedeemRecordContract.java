/*
 * Presenter contract for the redeem record screen, which shows records in an expandable list. Each
 * group is a summary item, and its children are loaded on demand. Summary pages are fetched with
 * lastId as a paging cursor: the first page fills the adapter, and later pages append to it. Child
 * lists are fetched per group position. Pending child requests are tracked in a map so one group
 * never has two in flight. Both paths register an observer, handle one result, then remove the
 * observer and clear their pending state.
 */
package com.zenbeno.contract;

import android.widget.ExpandableListAdapter;

import com.android.jalnoren.adapter.RedeemRecordAdapter;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.RedeemRecordModel;
import com.zenbeno.model.bean.RedeemRecordBean;
import com.zenbeno.model.bean.RedeemRecordSubBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * description:赎回记录
 *
 * </pre>
 */

public class RedeemRecordContract {
    public interface View extends Contracts.IReloginView {
        void setListAdapter(ExpandableListAdapter adapter);
        void showNodata();
        void showSubInvest(int groupPosition);
        void clickInvestChild(RedeemRecordSubBean bean);

    }

    public static class Present extends Contracts.AgeraPresent<View> {
        /**
         * Paging cursor. "0" marks the first page. After each page it holds the id of that page's
         * last finished item.
         */
        private String lastId = "0";
        private RedeemRecordAdapter mAdapter;
        Repository<Result<RedeemRecordBean>> repoInvestRecordSummary;
        /**
         * Keyed by group position, this holds a child-list request only while it is pending. The
         * entry is removed once its result is handled.
         */
        private Map<Integer, Repository<Result<List<RedeemRecordSubBean>>>> repoInvestBytimeMap;

        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // The adapter is created and attached, and the map is created, before the first
            // summary request. Both are ready before any result or expand click arrives.
            mAdapter = new RedeemRecordAdapter();
            mView.setListAdapter(mAdapter);
            repoInvestBytimeMap = new HashMap<>();
            getInvestSummary();
        }

        public void getInvestSummary() {
            // A non-null field means a page request is in flight. A second call then does nothing,
            // which keeps two requests from using the same cursor.
            if (repoInvestRecordSummary == null) {
                repoInvestRecordSummary = RedeemRecordModel.getInstance().getInvestRecordSumary
                        (lastId);
                addObservable(repoInvestRecordSummary, new Updatable() {
                    @Override
                    public void update() {
                        updateInvestSummary();
                    }
                });
            }

        }

        private void updateInvestSummary() {
            repoInvestRecordSummary.get().ifSucceededSendTo(new Receiver<RedeemRecordBean>() {
                @Override
                public void accept(RedeemRecordBean bean) {
                    // A "0" cursor means this is the first page, so its data replaces the
                    // adapter's groups. Any later page is appended.
                    if (lastId.equals("0")) {
                        mAdapter.setGroupData(bean);
                    } else {
                        mAdapter.addGroupData(bean);
                    }
                    if (mAdapter.getGroupSize() == 0) {
                        mView.showNodata();
                    }
                    // Example: if a page's last finished item has id "57", the next request passes
                    // "57". An empty or null list leaves the cursor as it is. The "no more data"
                    // toast appears only after at least one page has moved the cursor, so an empty
                    // first page shows just the no-data state.
                    if (bean.getFinish() != null && bean.getFinish().size() > 0) {
                        RedeemRecordBean.RedeemRecordItem item = bean.getFinish().get
                                (bean.getFinish().size() - 1);
                        lastId = item.getId();
                    } else {
                        if (!lastId.equals("0")) {
                            mView.showToast("没有更多数据了");
                        }
                    }

                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    mView.showNodata();
                }
            });
            // Unregistering and nulling the field let the next getInvestSummary call fetch the
            // page after lastId.
            removeObservable(repoInvestRecordSummary);
            repoInvestRecordSummary = null;

        }

        /**
         * 加载月份下的记录
         * @param groupPosition group的位置
         */
        public void loadInvestBytime(final int groupPosition) {
            // Children already in the adapter are shown at once, with no request. If a request for
            // this group is still pending, the call returns without starting another.
            if(mAdapter.isGroupContansSub(groupPosition)){
                mView.showSubInvest(groupPosition);
            }else{
                if (repoInvestBytimeMap.containsKey(groupPosition)) {
                    return;
                }
                mView.showProgress("加载中", false);
                // The group object is cast to the summary item type, and its id selects which
                // child records to fetch.
                RedeemRecordBean.RedeemRecordItem bean = (RedeemRecordBean.RedeemRecordItem) mAdapter
                        .getGroup(groupPosition);
                Repository<Result<List<RedeemRecordSubBean>>> repo = RedeemRecordModel.getInstance()
                        .getInvestRecordSubSumary(bean.getId());
                Updatable update = new Updatable() {
                    @Override
                    public void update() {
                        updateInvestBytime(groupPosition);
                    }
                };
                // The entry is added before addObservable, so it already exists whenever update()
                // reads it back by position.
                repoInvestBytimeMap.put(groupPosition, repo);
                addObservable(repo, update);
            }

        }

        /**
         * Synchronized on the presenter, so update calls for different groups run one at a time.
         * The progress is hidden before the result is checked, so it closes on failure too.
         */
        private synchronized void updateInvestBytime(final int groupPosition) {
            mView.hideProgress();
            Repository<Result<List<RedeemRecordSubBean>>> repo = repoInvestBytimeMap.get
                    (groupPosition);
            // loadInvestBytime returns early while a group's request is pending, so the entry
            // read here is the one this observer was added for.
            repo.get().ifSucceededSendTo(new Receiver<List<RedeemRecordSubBean>>() {
                @Override
                public void accept(List<RedeemRecordSubBean> list) {
                    mAdapter.addSubData(groupPosition, list);
                    mView.showSubInvest(groupPosition);
                }
            }).ifFailedSendTo(eReceiver);
            // Removing the entry lets the group retry after a failure, because isGroupContansSub
            // is then still false. After a success, later clicks are served from the adapter
            // instead.
            repoInvestBytimeMap.remove(groupPosition);
            removeObservable(repo);
        }

        public void clickInvestChild(int groupPositon, int childPosition) {
            RedeemRecordSubBean bean = (RedeemRecordSubBean) mAdapter.getChild(groupPositon,
                    childPosition);
            mView.clickInvestChild(bean);
        }

        /**
         * group是否可以展开
         * @param groupPosition group的位置
         * @return 可以返回true / 不可以返回false
         */
        public boolean isGroupExpandable(int groupPosition) {
            return mAdapter.isGroupExpandable(groupPosition);
        }
    }
}
