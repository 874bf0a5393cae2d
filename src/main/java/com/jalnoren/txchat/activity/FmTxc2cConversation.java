/*
 * Lists conversations. initData creates the presenter, attaches this view with onCreate, then asks
 * it to load conversations. setListAdapter, showList and showNodata are the contract's view
 * callbacks: the first wraps a list in a ConversationAdapter on the ListView, and the other two
 * switch between the list and the empty layout. Row taps are counted in analytics and passed to
 * the presenter by position, and onDestroy detaches the presenter after the fragment's own
 * teardown.
 */
package com.jalnoren.txchat.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnoren.base.FmBase;
import com.jalnoren.txchat.adapter.ConversationAdapter;
import com.jalnoren.txchat.contract.C2cConversationContract;
import com.jalnoren.txchat.conversation.Conversation;
import com.android.jalnoren.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FmTxc2cConversation extends FmBase implements C2cConversationContract.View{


    /**
     * Created in initData, so onDestroy and the row-click listener assume initData has run.
     */
    private C2cConversationContract.Present mPresent;
    private View vNodata;
    private View vLoading;
    private ListView lv;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_txc2c_conversation;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        vNodata = F(R.id.layout_no_data);
        vLoading = F(R.id.layout_loading);
        lv = (ListView) F(R.id.lv);
    }

    @Override
    protected void initData() {
        super.initData();

        mPresent = new C2cConversationContract.Present();
        // onCreate(this) comes before getConversation so the presenter already holds this view
        // when the load starts.
        mPresent.onCreate(this);

        mPresent.getConversation();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打点炒币会话item
                MobclickAgent.onEvent(getActivity(), "click_37");
                mPresent.clickConversation(getActivity(), position);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresent.onDestroy();
    }

    @Override
    public void onFail(Throwable e) {

    }

    @Override
    public ConversationAdapter setListAdapter(List<Conversation> conversationList) {

        // The adapter is returned as well as set on the list, so the caller keeps a reference to
        // the exact adapter being shown.
        ConversationAdapter adapter = new ConversationAdapter(getActivity(), conversationList, false);
        lv.setAdapter(adapter);
        return adapter;
    }

    @Override
    public void showList() {
        // Does nothing until initViews has set the views, so an early callback changes no
        // visibility.
        if (vNodata != null && lv != null) {
            vLoading.setVisibility(View.GONE);
            vNodata.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNodata() {
        if (vNodata != null && lv != null) {
            vLoading.setVisibility(View.GONE);
            vNodata.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }
}
