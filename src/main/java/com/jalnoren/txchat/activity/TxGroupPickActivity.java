/*
 * Runs a contact picker screen as the view half of GroupPickContract, so it holds widgets and has
 * no selection logic of its own. The launch intent carries an int "from" and, when given, a
 * "groupId", and the whole intent is handed to the presenter in createPresent. The presenter asks
 * this view to build the grid and list adapters and keeps the returned instances. List and grid
 * taps, the OK button and the search row are forwarded to it. It calls back into setSelectSize,
 * setResultAndFinish, navToChat, navToPkPrepare, showHelpDialog and showNoSearch to update or
 * leave the screen.
 */
package com.jalnoren.txchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.view.VHead;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.GroupPickContract;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.QueryPkBean;
import com.tencent.TIMConversationType;

import java.util.ArrayList;

public class TxGroupPickActivity extends BasePresentActivity<
        GroupPickContract.Present, GroupPickContract.View>
        implements GroupPickContract.View {

    /**
     * These values are only written into the "from" extra here; whatever reads them does so
     * through the intent passed to the presenter.
     */
    public static final int FROM_ADD_MENBERS = 1;
    public static final int FROM_PK = 2;
    public static final int FROM_HELP = 3;
    public static final int FROM_CREATE_GROUP = 4;

    private GridView gv;
    private ListView lv;
    private Appbar appbar;

    private View vgSearchResult;
    private TextView tvPhoneNum;
    private EditText edtSearch;

    /**
     * Use navToThis when no result is needed; navForRes lets setResultAndFinish deliver RESULT_OK
     * and its intent to the caller's onActivityResult.
     */
    public static void navToThis(Context c, int from, String groupId) {
        c.startActivity(createIntent(c, from, groupId));
    }

    public static void navForRes(Activity c, int from, String groupId, int requestCode) {
        c.startActivityForResult(createIntent(c, from, groupId), requestCode);
    }

    private static Intent createIntent(Context c, int from, String groupId) {
        Intent i = new Intent(c, TxGroupPickActivity.class);
        i.putExtra("from", from);
        // A null or empty groupId leaves the extra out entirely, so a reader sees it as absent
        // rather than as an empty string.
        if (!TextUtils.isEmpty(groupId)) {
            i.putExtra("groupId", groupId);
        }
        return i;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_pick;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        gv = F(R.id.gv);
        lv = F(R.id.lv);
        appbar = F(R.id.appbar);
        vgSearchResult = F(R.id.vgSearch);
        tvPhoneNum = F(R.id.tvPhoneNum);
        edtSearch = F(R.id.query);

        // Only the row position is passed on, so the presenter must map it onto the same list it
        // fed to the adapter from setLvAdapter.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresent.clickLvItem(position);
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresent.clickGvItem(position);
            }
        });

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.clickOkBtn();
            }
        });

        // Only onTextChanged reacts, so every edit, including a programmatic setText, switches
        // between the contact list and the search row.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                setSearchText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        vgSearchResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row shows the raw typed text and only the tapped value is trimmed, so typing
                // " 138" displays " 138" but searches for "138".
                String phoneNum = tvPhoneNum.getText().toString().trim();
                mPresent.search(phoneNum);
            }
        });
    }

    /**
     * Non-empty text swaps the list for the single search row. Clearing the text brings the list
     * back but leaves the old value in tvPhoneNum; showNoSearch is what blanks it.
     */
    private void setSearchText(CharSequence s) {
        if (s.length() > 0) {
            lv.setVisibility(View.GONE);
            vgSearchResult.setVisibility(View.VISIBLE);
            tvPhoneNum.setText(s.toString());
        } else {
            lv.setVisibility(View.VISIBLE);
            vgSearchResult.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is built here and returned so the presenter holds the same instance the GridView
     * uses and can refresh its data later.
     */
    @Override
    public CommonAdapter<ImContactBean> setGvAdapter() {
        CommonAdapter<ImContactBean> mGvAdapter =
                new CommonAdapter<ImContactBean>(this, R.layout.add_contact_grid_head_item,
                        new Convert<ImContactBean>() {
                            @Override
                            public void convert(ViewHolder holder, ImContactBean data, int position) {
                                VHead iv = holder.getView(R.id.iv_item);
                                String head = data.getAvatar();
                                iv.setHead(head, data.getName(), data.getSex());
                                holder.setText(R.id.tvItem, data.getName());
                            }
                        });
        gv.setAdapter(mGvAdapter);
        return mGvAdapter;
    }

    @Override
    public CommonAdapter<GroupPickContract.SelectContact> setLvAdapter() {
        CommonAdapter<GroupPickContract.SelectContact> mLvAdapter =
                new CommonAdapter<>(this, R.layout.item_contact_with_checkbox,
                        new Convert<GroupPickContract.SelectContact>() {
                            @Override
                            public void convert(ViewHolder holder, GroupPickContract.SelectContact data, int position) {
                                TextView tvName = holder.getView(R.id.name);
                                tvName.setText(data.contact.getName());
                                // Contacts whose isInvest is exactly 1 get the primary colour. Any
                                // other value gets the normal text colour, and it is set on both
                                // branches so a reused row never keeps the wrong colour.
                                if(data.contact.getIsInvest() == 1){
                                    tvName.setTextColor(getResources().getColor(R.color.primary));
                                }else{
                                    tvName.setTextColor(getResources().getColor(R.color.text));
                                }
                                CheckBox cb = holder.getView(R.id.checkbox);
                                // The check state is rebound from the item on every bind, because
                                // ListView reuses row views and a recycled row would otherwise
                                // show the previous contact's tick.
                                cb.setChecked(data.selected);
                                VHead ivHead = holder.getView(R.id.avatar);
                                if (data.contact.getSex() == 0) {

                                }
                                ivHead.setHead(data.contact.getAvatar(),
                                        data.contact.getName(), data.contact.getSex());
                            }
                        });
        lv.setAdapter(mLvAdapter);
        return mLvAdapter;
    }

    /**
     * With zero selected, the grid is hidden and the button shows no count; otherwise a count of 3
     * gives a label ending in "(3)".
     */
    @Override
    public void setSelectSize(int size) {
        if (size == 0) {
            gv.setVisibility(View.GONE);
            appbar.setRightText("确定");
        } else {
            gv.setVisibility(View.VISIBLE);
            appbar.setRightText("确定(" + size + ")");
        }
    }

    @Override
    public void setResultAndFinish(Intent i) {
        // Set before finish so the caller of navForRes receives RESULT_OK with the presenter's
        // intent.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void navToChat(String identify, TIMConversationType type) {
        TxChatActivity.navToChat(this, identify, type);
        // Finishing after starting the chat drops the picker from the back stack, so Back from the
        // chat does not return here.
        finish();
    }

    @Override
    public void navToPkPrepare(String groupName, ArrayList<String> contactList, QueryPkBean pkTimes) {
        TxPkPrepareActivity.navFromPk(this, groupName, contactList, pkTimes);
        finish();
    }

    @Override
    public void showHelpDialog() {
        FmDlgCommon.Builder builder = new FmDlgCommon.Builder();

        builder.setContent("宇宙无敌好看的盟主，江湖救急，施舍我些洋葱吧！来生愿做牛马报恩。")
                .setOkButton("确认")
                .setCancelButton("取消");

        final FmDlgCommon fm = FmDlgCommon.newInstance(builder);
        // The OK handler dismisses the dialog before asking the presenter to create the group
        // chat, and it passes the same text the dialog displays as the message.
        fm.setClickOk(new OnClickDlgListener() {
            @Override
            public void onClick(View v, DialogFragment fm) {
                fm.dismiss();
                mPresent.createGroupChat("宇宙无敌好看的盟主，江湖救急，施舍我些洋葱吧！来生愿做牛马报恩。");
            }
        });

        FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
    }

    @Override
    public void showNoSearch() {
        vgSearchResult.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        // Clearing the field fires the TextWatcher with empty text, which repeats the list and
        // search-row toggling done on the two lines above.
        edtSearch.setText("");
        tvPhoneNum.setText("");
    }

    @Override
    protected GroupPickContract.Present createPresent() {
        // The presenter is built from the launch intent, which is how the extras written in
        // createIntent reach it.
        return new GroupPickContract.Present(getIntent());
    }

    @Override
    protected GroupPickContract.View getPresentView() {
        return this;
    }
}
