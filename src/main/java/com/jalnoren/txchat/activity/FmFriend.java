/*
 * Shows the contact list and keeps it searchable. The contract's view callbacks showData and
 * showNodata switch which of the loading, empty, search and list views is visible, and showWeb
 * opens a web page titled for invitations. Each text change in the query box filters the current
 * adapter and sets isSearching, so a list that arrives while a query is typed is filtered again
 * with that text. A row tap opens a one-to-one chat with the contact's user ID, and the invite
 * button hands off to the presenter. showData relies on the views looked up in initViews and on
 * contactList from initData, so both must run before it.
 */
package com.jalnoren.txchat.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnoren.base.FmBasePresent;
import com.jalnoren.mychat.adapter.OnionContactAdapter;
import com.jalnoren.txchat.contract.FriendContract;
import com.android.jalnoren.R;
import com.android.jalnoren.WebActivity;
import com.zenbeno.model.bean.ImContactBean;
import com.tencent.TIMConversationType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FmFriend extends FmBasePresent<FriendContract.Present, FriendContract.View> implements FriendContract.View {

    /**
     * Created once in initData and never reassigned; showData clears and refills it, so the click
     * listener and every adapter built in showData share this one list.
     */
    private List<ImContactBean> contactList;
    private OnionContactAdapter adapter;
    /**
     * True while the query box holds text; set by the text watcher, cleared by the clear button,
     * and read by showData to decide whether to re-apply the filter.
     */
    private boolean isSearching;
    private LinearLayout vgLoading;
    private RelativeLayout vgNoData;
    private RelativeLayout vgSearch;
    private ListView lv;
    private View btnClearSearch;
    private View btnInvite;
    private EditText edtQuery;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_2_5;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        vgLoading = (LinearLayout) F(R.id.layout_loading);
        vgNoData = (RelativeLayout) F(R.id.layout_no_data);
        vgSearch = (RelativeLayout) F(R.id.layout_search);
        lv = (ListView) F(R.id.list);
        edtQuery = (EditText) F(R.id.query);
        btnClearSearch = F(R.id.search_clear);
        btnInvite = F(R.id.btn_invite);

        // 打点 搜索好友
        edtQuery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    MobclickAgent.onEvent(getActivity(), "click_38");
                }
            }
        });
        //搜索框
        edtQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until the first showData, so text typed before contacts arrive
                // is not filtered here; showData applies it later because isSearching is already
                // set.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                // Example: typing "a" gives length 1, so searching turns on and the clear button
                // shows; deleting it gives length 0, so searching turns off and the button goes
                // INVISIBLE, keeping its layout space.
                if (s.length() > 0) {
                    isSearching = true;
                    btnClearSearch.setVisibility(View.VISIBLE);
                } else {
                    isSearching = false;
                    btnClearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //搜索框--点击清除文字
        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing non-empty text fires onTextChanged with an empty sequence, which
                // already resets isSearching, hides this button and re-filters with no text; the
                // next line sets isSearching false again.
                edtQuery.getText().clear();
                isSearching = false;
            }
        });

        //底部，邀请好友
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does nothing else on this click; the presenter decides what the
                // invite does.
                mPresent.clickInvite();
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        // Allocated here, not in initViews, so showData must not be called before initData.
        contactList = new ArrayList<>();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // contactList is the adapter's own list; the filter rewrites it in place, so it
                // holds the rows shown.
                ImContactBean user = contactList.get(position);

                //进入聊天
                TxChatActivity.navToChat(getActivity(), user.getUserId(), TIMConversationType.C2C);
            }
        });
    }

    @Override
    protected FriendContract.Present createPresent() {
        return new FriendContract.Present();
    }

    @Override
    protected FriendContract.View getPresentView() {
        return this;
    }

    /**
     * Hides the search bar along with the loading view and the list, leaving only the empty-state
     * layout visible.
     */
    @Override
    public void showNodata() {
        vgLoading.setVisibility(View.GONE);
        vgNoData.setVisibility(View.VISIBLE);
        vgSearch.setVisibility(View.GONE);

        lv.setVisibility(View.GONE);
    }

    @Override
    public void showData(List<ImContactBean> list) {
        vgLoading.setVisibility(View.GONE);
        vgNoData.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);

        // Refills the shared list in place instead of assigning a new one, so the item-click
        // listener keeps indexing into the same rows the adapter is given.
        contactList.clear();
        contactList.addAll(list);

        // A new adapter is built on every call and replaces the previous one on the ListView.
        adapter = new OnionContactAdapter(getActivity(), R.layout.row_onion_contact, contactList);
        lv.setAdapter(adapter);
        // When a query is active the new adapter starts unfiltered, so the current text is applied
        // again; e.g. with "li" typed earlier, a refreshed list narrows to matches for "li" once
        // the filter finishes.
        if (!isSearching) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
            adapter.getFilter().filter(edtQuery.getText());
        }

    }

    @Override
    public void showWeb(String url) {
        WebActivity.navToThis(getActivity(), url, "邀请好友");
    }
}
