package com.zenbeno.contract;

import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.model.MsgCenterModel;
import com.zenbeno.model.bean.UnreadMsgBean;

/**
 * Unread-message count of the "mine" tab. A push receiver runs it without a view: the query makes
 * the shared unread repository fetch again, so every screen observing it shows the new count.
 */
public class MineFragmentContract {

    /**
     * Never touches mView, so it runs without any view attached.
     */
    public static class Present extends Contracts.AgeraPresent<Contracts.IView> {

        private Repository<Result<UnreadMsgBean>> repoUnread;

        /**
         * Observes the unread repository until its first update, which is the fetched count.
         */
        public void queryUnreadMsg() {
            repoUnread = MsgCenterModel.getInstance().getUnreadMsg();
            addObservable(repoUnread, new Updatable() {
                @Override
                public void update() {
                    // The value is not read here. Removing the observer after one update keeps
                    // this registration from outliving the query.
                    removeObservable(repoUnread);
                }
            });
        }
    }
}
