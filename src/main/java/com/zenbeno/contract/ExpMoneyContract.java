/*
 * Presenters for an experience-money list screen and its detail screen. EntryPresent loads the
 * item list and a set of home links on create and again on refresh. It keeps the links in homeLink
 * for when the invite entry is tapped. DetailPresent loads a rule text on create and, on request,
 * uses an experience-money item. Every load runs the same cycle: get a repository from a model
 * singleton, addObservable with an Updatable, route the Result to the view or to an
 * AgeraAla.AlaExpctionReceiver, then removeObservable.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.ExpMoneyModel;
import com.zenbeno.model.RedeemExplainModel;
import com.zenbeno.model.bean.ExpMoneyBean;
import com.zenbeno.model.bean.HomeLinksBean;

import java.util.List;

public class ExpMoneyContract {

    public static class EntryPresent extends Contracts.AgeraPresent<EntryView> {

        private Repository<Result<List<ExpMoneyBean>>> repoExpMoney;
        private CommonAdapter<ExpMoneyBean> mAdapter;
        private Repository<Result<HomeLinksBean>> repoLinks;
        /**
         * Last successfully loaded links; null until the first success, and a later failed load
         * leaves the old value in place.
         */
        private HomeLinksBean homeLink;

        @Override
        public void onCreate(EntryView view) {
            super.onCreate(view);
            // The adapter must exist before initExpMoney, whose success path writes the list into
            // it.
            mAdapter = view.setListAdapter();
            initExpMoney();
            initLinks();
        }

        public void refresh() {
            initExpMoney();
            initLinks();
        }

        public void clickLinks() {
            // With no links loaded yet, a tap shows a toast and retries the load instead of
            // opening a page, so the user has to tap again once it succeeds.
            if (homeLink == null) {
                mView.showToast("网络异常");
                initLinks();
            } else {
                mView.showWeb(homeLink.getInviteFriend());
            }
        }

        private void initLinks() {
            // The null check means a refresh during a pending links load does not start a second
            // one.
            if (repoLinks == null) {
                repoLinks = AdListModel.getInstance().getHomeLinks();
                addObservable(repoLinks, new Updatable() {
                    @Override
                    public void update() {
                        updateLinks();
                    }
                });
            }
        }

        private void updateLinks() {
            repoLinks.get()
                    .ifSucceededSendTo(new Receiver<HomeLinksBean>() {
                        @Override
                        public void accept(@NonNull HomeLinksBean value) {
                            homeLink = value;
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoLinks);
            // Reset so the next initLinks call can start a fresh request.
            repoLinks = null;
        }

        public void clickExpList(int position) {
            ExpMoneyBean expMoney = mAdapter.getItem(position);
            mView.navToExpmoneyDetail(expMoney);
        }

        /**
         * Not guarded, so refresh while a load is pending replaces repoExpMoney; an observer of a
         * replaced repository only removes itself.
         */
        private void initExpMoney() {
            mView.showLoading();
            // A final local copy lets the callback tell its own repository apart from a newer one
            // that a later refresh stored in repoExpMoney.
            final Repository<Result<List<ExpMoneyBean>>> repo = ExpMoneyModel.getInstance().getExpMoney();
            repoExpMoney = repo;
            addObservable(repo, new Updatable() {
                @Override
                public void update() {
                    // Example: refresh called twice quickly gives two repositories; the first
                    // callback finds repo != repoExpMoney and only unregisters, while the second
                    // updates the view.
                    if (repo == repoExpMoney) {
                        updateExpMoney();
                    } else {
                        removeObservable(repo);
                    }
                }
            });
        }

        private void updateExpMoney() {
            // Success and failure are read through two separate get() calls. A null or empty list
            // shows the no-data state; otherwise the adapter gets the list and the list view is
            // shown.
            repoExpMoney.get()
                    .ifSucceededSendTo(new Receiver<List<ExpMoneyBean>>() {
                        @Override
                        public void accept(List<ExpMoneyBean> list) {
                            if (list == null || list.size() == 0) {
                                mView.showNoData();
                            } else {
                                mAdapter.setData(list);
                                mView.showListData();
                            }
                        }
                    });
            repoExpMoney.get()
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            mView.showReload();
                        }
                    });
            removeObservable(repoExpMoney);
        }
    }

    public interface EntryView extends Contracts.IReloginView {
        void showLoading();

        void showReload();

        void showWeb(String href);

        CommonAdapter<ExpMoneyBean> setListAdapter();

        void showNoData();

        void navToExpmoneyDetail(ExpMoneyBean expMoney);

        void showListData();
    }

    public static class DetailPresent extends Contracts.AgeraPresent<DetailView> {

        private Repository<Result<String>> repoExpMoneyRule;

        private Repository<Result<List<ExpMoneyBean>>> repoExpMoney;

        private Repository<Result<Object>> repoUser;

        @Override
        public void onCreate(DetailView view) {
            super.onCreate(view);
            // Loads the rule text with type 92 as soon as the screen is created.
            getExpMoneyRule(92);
        }


        //获取体验金规则
        public void getExpMoneyRule(int type) {
            // Drops calls while a rule load is pending; updateExpMoneyRule clears the field so a
            // later call can load again.
            if (repoExpMoneyRule == null) {
                repoExpMoneyRule = RedeemExplainModel.getInstance().getRedeemExplain(type);
                addObservable(repoExpMoneyRule, new Updatable() {
                    @Override
                    public void update() {
                        updateExpMoneyRule();
                    }
                });
            }
        }


        //更新体验金规则
        private void updateExpMoneyRule() {
            repoExpMoneyRule.get()
                    .ifSucceededSendTo(new Receiver<String>() {
                        @Override
                        public void accept(@NonNull String redeemExplainBean) {
                            mView.showExpMoneyRule(redeemExplainBean);
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                        }
                    });
            removeObservable(repoExpMoneyRule);
            repoExpMoneyRule = null;
        }

        /**
         * No pending guard: each call fetches a new repository and overwrites repoUser.
         */
        public void useExpmoney(String expId) {
            mView.showProgress("请稍候...",false);
            repoUser = ExpMoneyModel.getInstance().userExpmoney(expId);
            addObservable(repoUser, new Updatable() {
                @Override
                public void update() {
                    updateUseExpmoney();
                }
            });

        }

        private void updateUseExpmoney() {
            // Progress is hidden first so it closes on either outcome; the failure branch goes to
            // the shared AlaExpctionReceiver.
            mView.hideProgress();
            repoUser.get()
                    .ifSucceededSendTo(new Receiver<Object>() {
                        @Override
                        public void accept(Object value) {
                            mView.showUserExpmoneySucceed();
                        }
                    });
            repoUser.get()
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            removeObservable(repoUser);
        }

    }

    public interface DetailView extends Contracts.IReloginView {
        void showExpMoneyRule(String content);

        void showUserExpmoneySucceed();

    }


}
