/*
 * Lists the user's group conversations, either as "my groups" or, when started with isFrom "pk",
 * as a picker for choosing a group for a PK. GroupConversationContract.Present loads the
 * conversations and calls back into setListAdapter, showList or showNodata. A tapped row goes back
 * to the presenter together with isFrom, and the presenter may answer through navToPk. The screen
 * listens on EventBus from initDatas until onDestroy, and finishes when GoToDingQiTab is posted.
 */
package com.jalnoren.txchat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.txchat.adapter.ConversationAdapter;
import com.jalnoren.txchat.business.TxLoginBusiness;
import com.jalnoren.txchat.contract.GroupConversationContract;
import com.jalnoren.txchat.conversation.Conversation;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.QueryPkBean;
import com.zenbeno.util.T;
import com.tencent.TIMCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TxGroupConversationActivity extends BaseActivity implements
        GroupConversationContract.View {

    private Button btnCreateGroup;
    private ListView lv;
    private Appbar appbar;
    private String isFrom;
    private View vgNodata;
    private GroupConversationContract.Present mPresent;

    public static void navToThis(Context context, String isFrom) {
        Intent intent = new Intent(context, TxGroupConversationActivity.class);
        // The extra is added only when non-null, so a missing extra reads back as null and the
        // screen runs in normal mode.
        if (isFrom != null)
            intent.putExtra("isFrom", isFrom);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_conversation;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        vgNodata = F(R.id.vgNodata);
        lv = F(R.id.lv);
        appbar = F(R.id.appbar);
        btnCreateGroup = F(R.id.btnCreateGroup);
        // isFrom must be read before setAppbarTitle, because the title and the create button both
        // depend on it.
        isFrom = getIntent().getStringExtra("isFrom");
        setAppbarTitle();
    }

    /**
     * Same login-on-tap flow as the chat screen: a successful login clears the title click handler
     * and calls this method again. Once logged in, "pk" mode changes the title and hides group
     * creation. The back handler is set on every call, including the call after login.
     */
    private void setAppbarTitle() {
        if (!TxLoginBusiness.isLogin()) {
            appbar.setTitle("未连接,点此连接");
            appbar.setClickTitleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress("im登录中,请稍候", true);
                    TxLoginBusiness.loginIm(AlaApplication.getInstance().getUserId_2(), new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            T.showShort(TxGroupConversationActivity.this, "im登录失败,点击重新登录");
                            TxGroupConversationActivity.this.hideProgress();
                        }

                        @Override
                        public void onSuccess() {
                            TxGroupConversationActivity.this.hideProgress();
                            appbar.setClickTitleListener(null);
                            setAppbarTitle();
                        }
                    });
                }
            });
        } else {
            if ("pk".equals(isFrom)) {
                appbar.setTitle("选择群组");
                btnCreateGroup.setVisibility(View.GONE);
            } else {
                appbar.setTitle("我的群组");
            }
        }

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
        finish();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPresent = new GroupConversationContract.Present();
        mPresent.onCreate(this);
        // The conversation load starts here, and the presenter reports the result through
        // setListAdapter and showList or showNodata.
        mPresent.getConversation();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(TxGroupConversationActivity.this, "click_48");
                // The row position and isFrom go to the presenter, which decides whether the tap
                // opens a chat or starts a PK.
                mPresent.clickConversation(TxGroupConversationActivity.this, position, isFrom);
            }
        });

        btnCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(TxGroupConversationActivity.this, "click_47");
                TxGroupPickActivity.navToThis(TxGroupConversationActivity.this, 4, null);
            }
        });
        // Registered at the end of initDatas and unregistered in onDestroy, so the subscription
        // lasts only as long as the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mPresent.onDestroy();
    }

    @Override
    public void onFail(Throwable e) {

    }

    @Override
    public ConversationAdapter setListAdapter(List<Conversation> conversationList) {
        // The third argument is true only in "pk" picker mode, so the adapter can render rows for
        // selection.
        ConversationAdapter adapter = new ConversationAdapter(this, conversationList, "pk".equals(isFrom));
        lv.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void showList() {
        // Does nothing if either view has not been found, so a callback that arrives early cannot
        // hit a null view.
        if (vgNodata != null && lv != null) {
            vgNodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNodata() {
        if (vgNodata != null && lv != null) {
            vgNodata.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    @Override
    public void navToPk(String groupId, QueryPkBean pkTimes) {
        // Opens PK preparation for the chosen group with the PK data the presenter queried.
        TxPkPrepareActivity.navFromGroupPk(this, groupId, pkTimes);
    }
}
