/*
 * Lets the user pick a group or friend from a searchable list, then either opens
 * TxPareRedBagActivity for it or sends it a share card. Launch extras choose the mode and carry
 * the share fields, and initDatas reads them before the list's click handler checks mFrom. The
 * presenter fills the list through showListData or showNodata, and typing in the search box
 * filters the stored full list. Every exit through onBackPressed posts a WebShare event carrying
 * the shareFrom extra and whether a send succeeded.
 */
package com.jalnoren.txchat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.jalnoren.txchat.contract.ChatContract;
import com.jalnoren.txchat.message.ShareMessage;
import com.android.jalnoren.NoticeShareDialog;
import com.android.jalnoren.R;
import com.android.jalnoren.WebActivity;
import com.android.jalnoren.view.VHead;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.ShareContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.GroupContactsBean;
import com.zenbeno.util.T;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TxShareContactActivity extends BasePresentActivity<ShareContract.Present, ShareContract.View> implements ShareContract.View {
    private ListView lv;

    private CommonAdapter<GroupContactsBean> mAdapter;
    private Button btnInvite;
    private Appbar appbar;
    private EditText edtSearch;
    private View vSearchClear, vgSearch;

    /**
     * Share card fields read from launch extras in initDatas; they stay null when the screen is
     * opened through navFromOnion, which sets none of them.
     */
    private String url, img_url, title, content;
    //group 和friend的保存
    private List<GroupContactsBean> orgGroups;
    private View vgNodata;
    /**
     * Read from the isFrom extra, falling back to FROM_ONION when the extra is absent, so any
     * launch without it behaves like navFromOnion.
     */
    private int mFrom; // 1群组通知, 2分享
    private static final int FROM_ONION = 1;
    private static final int FROM_SHARE = 2;
    private String mShareFrom;
    /**
     * Set only in sendShareMsg's success callback; onBackPressed reports it, so leaving before any
     * successful send reports false.
     */
    private boolean isShareSucceed = false;

    public static void navFromOnion(Context context) {
        Intent t = new Intent(context, TxShareContactActivity.class);
        t.putExtra("isFrom", FROM_ONION);
        context.startActivity(t);
    }

    /**
     * Defaults shareFrom to the same tag that the cancel branch of showShareDialog posts;
     * onBackPressed later echoes it in its event.
     */
    public static void navFromShare(Context context, String title, String content, String url, String imgUrl) {
        // 新的分享接口的值
        navFromShare(context, title, content, url, imgUrl, "menu:share:appmessage");
    }

    /**
     * Each extra key here must match the key initDatas or onBackPressed reads back, or that value
     * arrives as null.
     */
    public static void navFromShare(Context context, String title, String content, String url, String imgUrl, String sharefrom) {
        Intent t = new Intent(context, TxShareContactActivity.class);
        t.putExtra("isFrom", FROM_SHARE);
        t.putExtra("title", title);
        t.putExtra("content", content);
        t.putExtra("img_url", imgUrl);
        t.putExtra("url", url);
        t.putExtra("shareFrom", sharefrom);
        context.startActivity(t);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tx_share_contacts;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        lv = F(R.id.lv);
        vgNodata = F(R.id.vgNodata);
        btnInvite = (Button) findViewById(R.id.btn_invite);
        appbar = F(R.id.appbar);
        edtSearch = F(R.id.query);
        vSearchClear = F(R.id.search_clear);
        vgSearch = F(R.id.layout_search);

        // Delegates to the presenter, which owns what an invite does.
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.clickInvite();
            }
        });

        appbar.setClickLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the share-result event is posted
                // for the toolbar arrow as well as the system back key.
                TxShareContactActivity.this.onBackPressed();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") from the clear button, so clearing
                // hides the button and restores the full list.
                setSearchClearView(s);
                filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        vSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        Intent t = getIntent();
        mFrom = t.getIntExtra("isFrom", FROM_ONION);
        url = t.getStringExtra("url");
        img_url = t.getStringExtra("img_url");
        title = t.getStringExtra("title");
        content = t.getStringExtra("content");

        // Groups get a fixed icon, while contacts get an avatar built from their author and name.
        mAdapter = new CommonAdapter<GroupContactsBean>(this, R.layout.row_group, new Convert<GroupContactsBean>() {
            @Override
            public void convert(ViewHolder holder, GroupContactsBean data, int position) {
                holder.setText(R.id.name, data.name);
                VHead iv = holder.getView(R.id.avatar);
                if (data.isGroup) {
                    iv.setHead(R.drawable.groups_icon);
                } else {
                    iv.setHead(data.author, data.name, -1);
                }
            }
        });
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupContactsBean data = mAdapter.getItem(position);
                // In FROM_ONION mode a tap opens TxPareRedBagActivity with "onion", 2 for a group
                // or 1 for a single contact, and the item's id; in share mode it asks for
                // confirmation first.
                if (mFrom == FROM_ONION) {
                    if (data.isGroup) {
                        TxPareRedBagActivity.navTo(TxShareContactActivity.this, "onion", 2, data.id);
                    } else {
                        TxPareRedBagActivity.navTo(TxShareContactActivity.this, "onion", 1, data.id);
                    }
                } else {
                    showShareDialog(data);
                }
            }
        });

    }

    /**
     * Builds the card from the fields read in initDatas and sends it to one conversation. On
     * success it marks the share and leaves through onBackPressed, so the posted event carries
     * true; on failure it only shows a toast and stays on the list, so another target can be
     * tried.
     */
    private void sendShareMsg(final String id, final TIMConversationType type) {
        ShareMessage sMsg = new ShareMessage(title, content, url, img_url);
        ChatContract.Present.sendMessage(id, type, sMsg.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                T.showShort(TxShareContactActivity.this, "分享失败");
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                isShareSucceed = true;
                TxShareContactActivity.this.onBackPressed();
            }
        });
    }

    private void showShareDialog(final GroupContactsBean data) {
        // Confirm sends to a Group or C2C conversation depending on the item's isGroup flag;
        // cancel posts a WebShare failure event at once but keeps the screen open.
        final NoticeShareDialog mDialog = new NoticeShareDialog(this, title, content, img_url, "发送", "取消", new NoticeShareDialog.OnCustomDialogListener() {
            @Override
            public void back(boolean isConfirm) {
                if (isConfirm) {
                    if (data.isGroup) {
                        sendShareMsg(data.id, TIMConversationType.Group);
                    } else {
                        sendShareMsg(data.id, TIMConversationType.C2C);
                    }
                } else {
                    EventBus.getDefault().post(new Event.WebShare("menu:share:appmessage", false));
                }
            }
        },true);

        // Widens the shown dialog to 90 percent of the display width, truncated to int: a
        // 1080-pixel-wide display gives 972.
        mDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);
        mDialog.getWindow().setAttributes(lp);
    }

    private void setSearchClearView(CharSequence s) {
        if (s.length() > 0) {
            vSearchClear.setVisibility(View.VISIBLE);
        } else {
            vSearchClear.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the typed text as a case-sensitive substring of each name in orgGroups, never in the
     * currently shown subset, so deleting characters widens the results again. An empty keyword
     * matches every name, and before showListData runs orgGroups is null and nothing changes.
     */
    private void filter(CharSequence s) {
        if (orgGroups != null) {
            try {
                String keyword = s.toString();
                List<GroupContactsBean> groups = new ArrayList<>();
                for (GroupContactsBean group : orgGroups) {
                    if (group.name.contains(keyword)) {
                        groups.add(group);
                    }
                }
                mAdapter.setData(groups);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected ShareContract.Present createPresent() {
        return new ShareContract.Present();
    }

    @Override
    protected ShareContract.View getPresentView() {
        return this;
    }

    /**
     * Keeps the unfiltered list as the source for filter and makes the list visible again.
     */
    @Override
    public void showListData(List<GroupContactsBean> datas) {
        lv.setVisibility(View.VISIBLE);
        orgGroups = datas;
        mAdapter.setData(datas);
    }

    /**
     * Hides the search bar together with the list, leaving only the empty-state view.
     */
    @Override
    public void showNodata() {
        lv.setVisibility(View.GONE);
        vgSearch.setVisibility(View.GONE);
        vgNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWeb(String url) {
        WebActivity.navToThis(this, url, "邀请好友");
    }

    /**
     * Reads shareFrom from the intent rather than from a field; when the screen was opened through
     * navFromOnion the extra is absent and the event carries null.
     */
    @Override
    public void onBackPressed() {
        String type = getIntent().getStringExtra("shareFrom");
        EventBus.getDefault().post(new Event.WebShare(type, "appMessage", isShareSucceed));
        super.onBackPressed();
    }
}
