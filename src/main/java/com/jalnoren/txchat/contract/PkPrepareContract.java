/*
 * Presenter for the screen that prepares a PK: it reads its settings from the launching Intent,
 * fills the view, loads a home-links bean in the background, and turns a PK button press into
 * either a jump to the PK init screen or a group PK send. The group path runs clickPkBtn, then
 * snedGroupPk, then updateSendGroupPk when the repository updates. From there it either creates a
 * new group first (updateCreateGroup) or posts straight into the given group (updataSendGroupPk),
 * and ends in startChatActivity. Repository fields stay set only while the presenter observes
 * them, and onCreate must run before any click because every step drives mView.
 */
package com.jalnoren.txchat.contract;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalnoren.txchat.message.PkMessage;
import com.google.android.agera.Observable;
import com.google.android.agera.Receiver;
import com.google.android.agera.Repository;
import com.google.android.agera.Result;
import com.google.android.agera.Updatable;
import com.zenbeno.agera.tool.AgeraAla;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.contract.Contracts;
import com.zenbeno.model.AdListModel;
import com.zenbeno.model.PkModel;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.zenbeno.model.bean.SendPkBean;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;

public class PkPrepareContract {

    /**
     * UI operations the presenter asks for; the presenter decides which of them to call and when.
     */
    public interface View extends Contracts.IView {

        /**
         * isC2c is true only when chatType is 1 (see initView).
         */
        void showPk(boolean isC2c);

        void showWeb(String url);

        void showPkTimes(QueryPkBean pkTimes);

        /**
         * 没有对方pk对象
         */
        void showNoPk();

        /**
         * n is the PK count: 1 for any chatType other than 2, or the parsed input when chatType is
         * 2.
         */
        void startPkInitActivity(int n, int chatType);

        void startChatActivity(String identify, TIMConversationType convType);

    }

    /**
     * Each field is set once from the Intent in the constructor; fromStr chooses between the two
     * group PK paths and the PK-init path.
     */
    public static class Present extends Contracts.AgeraPresent<View> {
        /**
         * Values of the "from" extra; any other value, including null, takes the PK-init path in
         * clickPkBtn.
         */
        public static final String FROM_PK = "pk";
        public static final String FROM_GROUP_PK = "groupPK";
        /**
         * Stays null until repoLinks delivers a success, and clickLinks treats null as "not loaded
         * yet".
         */
        private HomeLinksBean homeLink;


        /**
         * Non-null only while a load is being observed, so initLinks can use it as a guard against
         * adding a second observer.
         */
        private Repository<Result<HomeLinksBean>> repoLinks;
        private Repository<Result<SendPkBean>> repoSendPk;
        private boolean noFriend;
        private QueryPkBean pkTimes;
        private int chatType;
        private String fromStr;

        private String groupName;
        private String groupId;
        private ArrayList<String> membersList;

        /**
         * Missing extras fall back to false, 0 or null. Group name and members are read only for
         * FROM_PK and the group id only for FROM_GROUP_PK, so the fields for the other case stay
         * null.
         */
        public Present(Intent intent) {
            noFriend = intent.getBooleanExtra("noFriend", false);
            fromStr = intent.getStringExtra("from");
            chatType = intent.getIntExtra("chatType", 0);
            pkTimes = (QueryPkBean) intent.getSerializableExtra("times");
            if (FROM_PK.equals(fromStr)) {
                // 从建群走过来的
                groupName = intent.getStringExtra("groupName");
                membersList = intent.getStringArrayListExtra("membersList");

            } else if (FROM_GROUP_PK.equals(fromStr)) {
                // 群聊中发起的群pk
                groupId = intent.getStringExtra("groupId");
            }
        }


        @Override
        public void onCreate(View view) {
            super.onCreate(view);
            // The view state is shown first; the link load finishes later and only fills homeLink.
            initView();
            initLinks();
        }

        /**
         * If the link has not arrived, this shows a toast and restarts the load, and the user must
         * click again once it has arrived.
         */
        public void clickLinks() {
            if (homeLink == null) {
                mView.showToast("网络异常");
                initLinks();
            } else {
                mView.showWeb(homeLink.getInviteFriend());
            }
        }

        private void initLinks() {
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

        /**
         * A success stores the bean and a failure goes to the view through the receiver. The
         * observer is then removed and the field cleared, so each load is one-shot and initLinks
         * can start a new one.
         */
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
            repoLinks = null;
        }

        /**
         * 点击pk按钮
         *
         * @param selectTimes
         */
        public void clickPkBtn(String selectTimes) {
            // Both group paths need a non-empty count other than 0; for example "3" leads to
            // snedGroupPk(groupId, 3). On the FROM_PK path groupId is still null here, and
            // updateCreateGroup supplies the new group's id later.
            if (FROM_PK.equals(fromStr) || FROM_GROUP_PK.equals(fromStr)) {
                // 群pk
                if (TextUtils.isEmpty(selectTimes)) {
                    mView.onFail(AgeraException.msg("PK次数不能为空"));
                    return;
                }
                int n = Integer.parseInt(selectTimes);
                if (n == 0) {
                    mView.showToast("pk次数至少为1");
                    return;
                }
                snedGroupPk(groupId, Integer.parseInt(selectTimes));

            } else {
                // Only chatType 2 reads the count; for any other type selectTimes is ignored and n
                // stays 1, so chatType 1 with empty input calls startPkInitActivity(1, 1).
                if (chatType == 2) {
                    if (TextUtils.isEmpty(selectTimes)) {
                        mView.onFail(AgeraException.msg("PK次数不能为空"));
                        return;
                    }
                }
                int n = 1;
                if (chatType == 2) {
                    n = Integer.parseInt(selectTimes);
                    if (n == 0) {
                        mView.showToast("pk次数至少为1");
                        return;
                    }
                }
                mView.startPkInitActivity(n, chatType);
            }
        }

        /**
         * 发布群pk任务
         * 无论是私聊还是群聊都是在群里发， 如果是私聊就得新建一个群进行pk
         *
         * @param groupId 发布群id
         * @param n       pk次数
         */
        public void snedGroupPk(final String groupId, int n, Observable... obs) {
            // The progress shown here is hidden on the first repository update in
            // updateSendGroupPk; any extra observables are passed through to sendPk.
            mView.showProgress("查询中", false);
            repoSendPk = PkModel.getInstance().sendPk(n, obs);
            addObservable(repoSendPk, new Updatable() {
                @Override
                public void update() {
                    updateSendGroupPk(groupId);
                }
            });
        }

        /**
         * Progress is hidden before the result is handled. A success on the FROM_PK path creates a
         * group first, and any other success posts into the groupId captured when the send
         * started.
         */
        private void updateSendGroupPk(final String groupId) {
            mView.hideProgress();
            repoSendPk.get()
                    .ifSucceededSendTo(new Receiver<SendPkBean>() {
                        @Override
                        public void accept(@NonNull final SendPkBean value) {
                            if (fromStr.equals(FROM_PK)) {
                                // 先建群再发送pk
                                updateCreateGroup(value);
                            } else {
                                updataSendGroupPk(value, groupId);
                            }
                        }
                    })
                    .ifFailedSendTo(new AgeraAla.AlaExpctionReceiver(mView));
            // Removing the observer stops later repository updates from sending the PK message
            // again.
            removeObservable(repoSendPk);
        }

        /**
         * The bean is wrapped in a PkMessage and sent as a group message. Both callbacks check
         * mView, since they can arrive after the view has been detached.
         */
        private void updataSendGroupPk(SendPkBean value, final String groupId) {
            mView.showProgress("发送中", false);
            PkMessage pkMsg = new PkMessage(value);
            ChatContract.Present.sendMessage(groupId, TIMConversationType.Group, pkMsg.getMessage(), new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onFail(AgeraException.msg(s));
                    }
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    if (mView != null) {
                        mView.hideProgress();
                        // The PK is always posted in a group, so the chat opens as that group.
                        TIMConversationType type = TIMConversationType.Group;
                        mView.startChatActivity(groupId, type);
                    }
                }
            });
        }


        /**
         * Creates a "Private" group from groupName and membersList and, on success, posts the PK
         * into the new group's id.
         */
        private void updateCreateGroup(final SendPkBean value) {
            mView.showProgress("创建群组中", false);
            GroupManagerContract.Presenter.createGroup(groupName, "Private", membersList, new TIMValueCallBack<String>() {
                @Override
                public void onError(int i, String s) {
                    mView.hideProgress();
                    mView.onFail(AgeraException.msg(s));
                }

                @Override
                public void onSuccess(String newGroupId) {
                    mView.hideProgress();
                    updataSendGroupPk(value, newGroupId);
                }
            });
        }


        /**
         * noFriend takes priority and skips the PK count display. chatType 1 maps to showPk(true),
         * and any other value, including the default 0, maps to false.
         */
        private void initView() {
            if (noFriend) {
                mView.showNoPk();
            } else {
                if (chatType == 1) {
                    mView.showPk(true);
                } else {
                    mView.showPk(false);
                }
                mView.showPkTimes(pkTimes);

            }
        }
    }
}
