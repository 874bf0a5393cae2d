/*
 * Holds presenters for two ticket screens. Present pages through voucher tickets with a counter
 * that starts at 1. It shows the loading state only for the first page and advances the counter
 * only when a page has items. ProfitTicketPresent loads profit-ticket data in one request and
 * fetches home links from onCreate, whose invite-friend address clickInvite opens. Both ticket
 * loaders skip a call while their repository field is non-null, and their update methods null that
 * field after handling the result.
 */
package com.zenbeno.contract;

import android.support.annotation.NonNull;

import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.VoucherTicketModel;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.ProfitTicketBean;
import com.zenbeno.model.bean.VoucherTicketBean;

import java.util.List;

public class VoucherTicketContract {

    public interface View extends Contracts.IReloginView {
        void showLoading();

        void showNoData();

        void showReload();

        void showListData(List<VoucherTicketBean.VoucherTicketItem> ticketItems, double usefulMoney);
    }

    public static class Present extends Contracts.AgeraPresent<VoucherTicketContract.View> {

        private Repository<Result<VoucherTicketBean>> repoTicket;

        /**
         * A 1-based page number sent with the next request. It only grows, so 1 means no page with
         * items has arrived yet.
         */
        private long pageNo = 1;

        public void getVoucherTicket() {
            if (repoTicket == null) {
                if (pageNo == 1) {
                    mView.showLoading();
                }

                repoTicket = VoucherTicketModel.getInstance().getVoucherTicket(String.valueOf(pageNo));

                addObservable(repoTicket, new Updatable() {
                    @Override
                    public void update() {
                        updateVoucherTicket();
                    }
                });
            }
        }

        private void updateVoucherTicket() {
            repoTicket.get().ifSucceededSendTo(new Receiver<VoucherTicketBean>() {
                @Override
                public void accept(@NonNull VoucherTicketBean value) {
                    List<VoucherTicketBean.VoucherTicketItem> list = value.getTicketList();
                    // Example: pages 1 and 2 returned items, so pageNo is 3. An empty page 3 then
                    // gives the no-more-data toast, while an empty page 1 shows the no-data view.
                    // A null list counts as empty.
                    if (list != null && list.size() > 0) {
                        pageNo++;
                        mView.showListData(list, value.getUsefulMoney());
                    } else if (pageNo == 1) {
                        mView.showNoData();
                    } else {
                        mView.showToast("没有更多数据了");
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            // Reload is offered only for a failed first page. pageNo is unchanged
                            // on failure, so the next call asks for the same page again.
                            if (pageNo == 1)
                                mView.showReload();
                        }
                    }
            );
            removeObservable(repoTicket);
            // Clearing the field lets the next getVoucherTicket call start a request.
            repoTicket = null;
        }
    }

    public interface ProfitTicketView extends Contracts.IReloginView {
        void showWeb(String webUrl);

        void showLoading();

        void showReload();

        void showNoData();

        void showData(ProfitTicketBean ticketBean);
    }

    public static class ProfitTicketPresent extends Contracts.AgeraPresent<VoucherTicketContract.ProfitTicketView> {
        private Repository<Result<ProfitTicketBean>> repoTicket;
        private Repository<Result<HomeLinksBean>> repoHomeLink;


        /**
         * The last home-links result. It stays null until a load succeeds, and clickInvite reloads
         * while it is null.
         */
        private HomeLinksBean mBean;

        @Override
        public void onCreate(ProfitTicketView view) {
            super.onCreate(view);
            initHomeLink();
        }

        public void clickInvite() {
            // Without links, the user gets a network-error toast and a new load starts. The tap is
            // not replayed when that load finishes.
            if (mBean == null) {
                mView.showToast("网络异常");
                initHomeLink();
            } else {
                mView.showWeb(mBean.getInviteFriend());
            }
        }

        /**
         * Each call replaces repoHomeLink and adds another observable, whether or not an earlier
         * load is still pending.
         */
        private void initHomeLink() {
            repoHomeLink = AdListModel.getInstance().getHomeLinks();
            addObservable(repoHomeLink, new Updatable() {
                @Override
                public void update() {
                    updateHomeLink();
                }
            });
        }

        private void updateHomeLink() {
            // On success the links are stored. A failure goes to the shared eReceiver and leaves
            // mBean as it was.
            repoHomeLink.get().ifSucceededSendTo(new Receiver<HomeLinksBean>() {
                @Override
                public void accept(@NonNull HomeLinksBean value) {
                    mBean = value;
                }
            }).ifFailedSendTo(eReceiver);
            removeObservable(repoHomeLink);
        }

        public void getProfitTicket() {
            if (repoTicket == null) {
                mView.showLoading();
                repoTicket = VoucherTicketModel.getInstance().getProfitTicket();
                addObservable(repoTicket, new Updatable() {
                    @Override
                    public void update() {
                        updateProfitTicket();
                    }
                });
            }
        }

        private void updateProfitTicket() {
            repoTicket.get().ifSucceededSendTo(new Receiver<ProfitTicketBean>() {
                @Override
                public void accept(@NonNull ProfitTicketBean value) {
                    // The bean's own isEmpty check decides between the no-data view and the full
                    // data.
                    if (value.isEmpty()) {
                        mView.showNoData();
                    } else {
                        mView.showData(value);
                    }
                }
            }).ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView) {
                        @Override
                        protected void doError() {
                            super.doError();
                            // Any failure of this single request offers a reload, unlike the paged
                            // list, which offers it only on page 1.
                            mView.showReload();
                        }
                    }
            );
            removeObservable(repoTicket);
            repoTicket = null;
        }
    }
}
