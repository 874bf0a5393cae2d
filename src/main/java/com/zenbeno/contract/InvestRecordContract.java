/*
 * Presents investment records as an expandable list: a summary repository fills the groups, and
 * each group's child records are loaded on demand, one page at a time. onCreate gives the view the
 * adapter, and getInvestRecords then starts the summary load. Expanding a group or tapping its
 * last child calls loadInvestBytime, which asks the model for one page of five records after the
 * adapter's last id for that group. Pending child requests are kept per group position in
 * repoInvestBytimeMap and removed once their result is applied, so the next request for that group
 * fetches the following page. Results reach the view through progress calls, toasts and
 * showSubInvest.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;
import android.widget.ExpandableListAdapter;

import com.android.jalnoren.adapter.InvestRecordListAdapter;
import com.google.android.agera.Observable;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.InvestRecordModel;
import com.zenbeno.model.bean.InvestRecordBean;
import com.zenbeno.model.bean.InvestRecordSubBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestRecordContract {

    public interface View extends Contracts.IReloginView {

        /**
         * 设置总列表adapter
         *
         * @param compressedData 列表适配器
         */
        void setListAdapter(ExpandableListAdapter compressedData);

        /**
         * 展开二级列表
         *
         * @param p 组位置
         */
        void showSubInvest(int p);

        void showNodata();

        void clickInvestChild(InvestRecordSubBean subBean);
    }

    public static class Present extends Contracts.AgeraPresent<View> {
        /**
         * Page size sent to the model, as a string, with each child-page request.
         */
        private final String mPageSize = "5";
        private final String mType;
        private InvestRecordListAdapter mAdapter;
        /**
         * Holder of the "load more" row last tapped; while it is null, showDataProcessing does
         * nothing.
         */
        InvestRecordListAdapter.ChildHolder mChildHolder;
        Repository<Result<List<InvestRecordBean>>> repoInvestRecordSummary;
        /**
         * Keyed by group position; an entry exists only while that group's page request is
         * unanswered.
         */
        private Map<Integer, Repository<Result<List<InvestRecordSubBean>>>> repoInvestBytimeMap;

        /**
         * onCreate must run before any other call, because it creates the adapter and the request
         * map that every loader reads.
         */
        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            mAdapter = new InvestRecordListAdapter(mType);
            mView.setListAdapter(mAdapter);
            repoInvestBytimeMap = new HashMap<>();
        }

        public Present(String type) {
            mType = type;
        }

        public void getInvestRecords() {
            initInvestSummary(mType);
        }

        /**
         * 查看二级列表
         */
        public void showChildList(final String type, final int groupPosition, boolean isExpaned) {
            // A request is made when isExpaned is true or the adapter holds no children for the
            // group; otherwise the children already in the adapter are shown again without a
            // request.
            if (isExpaned || !mAdapter.isGroupContansSub(groupPosition)) {
                loadInvestBytime(type, groupPosition);
            } else {
                mView.showSubInvest(groupPosition);
            }
        }

        /**
         * 点击某条记录
         */
        public void clickInvestChild(int groupPositon, int childPosition, InvestRecordListAdapter.ChildHolder childHolder) {
            // The last child acts as the "load more" row: tapping it shows the inline spinner and
            // requests the next page, while any other child is passed to the view as a record.
            if (mAdapter.isLastChild(groupPositon, childPosition)) {
                mChildHolder = childHolder;
                showDataProcessing(true);
                loadInvestBytime(mType, groupPositon);
            } else {
                InvestRecordSubBean subBean = (InvestRecordSubBean) mAdapter.getChild(groupPositon, childPosition);
                mView.clickInvestChild(subBean);
            }
        }

        private void showDataProcessing(boolean isProcessing) {
            if (mChildHolder != null) {
                if (isProcessing) {
                    mChildHolder.loadMoreTv.setText("加载中...");
                    mChildHolder.progressBar.setVisibility(android.view.View.VISIBLE);
                } else {
                    mChildHolder.progressBar.setVisibility(android.view.View.INVISIBLE);
                    mChildHolder.loadMoreTv.setText("查看更多");
                }
            }
        }

        /**
         * 获取该组日期下的投标记录
         *
         * @param groupPosition 组位置
         */
        private void loadInvestBytime(final String type, final int groupPosition) {
            if (repoInvestBytimeMap.containsKey(groupPosition)) {
                return;
            }
            mView.showProgress("加载中", false);
            InvestRecordBean investRecordBean = (InvestRecordBean) mAdapter.getGroup(groupPosition);
            // The adapter's last id for the group is the paging cursor, so each response continues
            // after the rows already shown.
            Repository<Result<List<InvestRecordSubBean>>> repo = InvestRecordModel.getInstance().getInvestRecordSubSumary(type, investRecordBean.getDate(), mAdapter.getLastId(groupPosition), mPageSize);
            Updatable update = new Updatable() {
                @Override
                public void update() {
                    updateInvestBytime(groupPosition);
                }
            };
            // A call while a request for the same group is still pending returns early above, so
            // each group has at most one observed repository.
            repoInvestBytimeMap.put(groupPosition, repo);
            addObservable(repo, update);
        }

        /**
         * Applies one page result for a group, then forgets the repository so that group can page
         * again.
         */
        private synchronized void updateInvestBytime(final int groupPosition) {
            mView.hideProgress();
            Repository<Result<List<InvestRecordSubBean>>> repo = repoInvestBytimeMap.get(groupPosition);
            repo.get().ifSucceededSendTo(new Receiver<List<InvestRecordSubBean>>() {
                @Override
                public void accept(@NonNull List<InvestRecordSubBean> list) {
                    showDataProcessing(false);
                    // An empty page shows the "no more data" toast only if the group already has
                    // children; an empty first page stays silent.
                    if (list.size() == 0) {
                        if (mAdapter.getChildrenCount(groupPosition) > 0) {
                            mView.showToast("没有更多数据了!");
                        }
                    } else {
                        mAdapter.addSubData(groupPosition, list);
                        mView.showSubInvest(groupPosition);
                    }
                }
            });
            repo.get().ifFailedSendTo(new Receiver<Throwable>() {
                @Override
                public void accept(@NonNull Throwable exception) {
                    showDataProcessing(false);
                    mView.showToast("加载数据失败！");
                }
            });
            // Removing the entry and the observable after both branches lets the next tap on this
            // group start a fresh request.
            repoInvestBytimeMap.remove(groupPosition);
            removeObservable(repo);
        }

        /**
         * 查询投标总记录
         */
        public void initInvestSummary(String type, Observable... intervalTimes) {
            // Each call replaces the summary repository; intervalTimes are passed unchanged to the
            // model.
            repoInvestRecordSummary = InvestRecordModel.getInstance().getInvestRecordSumary(type, intervalTimes);
            addObservable(repoInvestRecordSummary, new Updatable() {
                @Override
                public void update() {
                    updateInvestSummary();
                }
            });
        }

        private void updateInvestSummary() {
            System.out.println("--->updateInvestSummary: is called.");
            repoInvestRecordSummary.get().ifSucceededSendTo(new Receiver<List<InvestRecordBean>>() {
                @Override
                public void accept(@NonNull List<InvestRecordBean> bean) {
                    for (InvestRecordBean b : bean) {
                        System.out.println("--->updateInvestSummary: bean.date=" + b.getDate());
                    }
                    // An empty summary shows the no-data state and leaves the adapter's groups
                    // untouched.
                    if (bean.size() == 0) {
                        mView.showNodata();
                    } else {
                        mAdapter.setGroupData(bean);
                    }
                }
            });
            // After the shared exception receiver's own handling, a failed summary also falls back
            // to the no-data state.
            repoInvestRecordSummary.get().ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                @Override
                protected void doError() {
                    super.doError();
                    System.out.println("--->updateInvestSummary: is called. exception");
                    mView.showNodata();
                }
            });
        }
    }

    public static class Type {
        public static String INVEST = "invest";
        public static String QUEUE = "queue";
    }
}
