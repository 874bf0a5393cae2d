/*
 * Screen where the user picks how many PK rounds to start, acting as the view half of a presenter
 * built from the launching intent. The static nav methods fill in the extras the presenter
 * receives. The presenter then calls showPk, showNoPk or showPkTimes to shape the screen, and it
 * receives the trimmed times text when the PK button is tapped. The init screen may be opened for
 * a result, and its times value is copied into this activity's own result before it closes, so a
 * chat screen that started it for a result gets the count.
 */
package com.jalnoren.txchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.jalnoren.txchat.contract.PkPrepareContract;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.PkInitActivity;
import com.android.jalnoren.R;
import com.android.jalnoren.WebActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.model.bean.QueryPkBean;
import com.tencent.TIMConversationType;

import java.util.ArrayList;

public class TxPkPrepareActivity extends BasePresentActivity<PkPrepareContract.Present, PkPrepareContract.View> implements PkPrepareContract.View {

    /**
     * 最少pk次数
     */
    private final static int MIN_PK_TIME = 1;

    /**
     * 开始pk请求code
     */
    public final static int REQUEST_CODE_SEND_PK = 32;

    private Button btnPk;
    private LoadingView vLoading;
    private TextView tvOnionNum;
    private TextView tvPkNum;
    private EditText edtTimes;
    private Appbar appbar;
    private View vgLoad;
    private View vgInvite;
    private Button btnInvite;

    public static final String NAV_FROM_PK = "pk";

    public static final String NAV_FROM_GROUP_PK = "groupPK";

    /**
     * Group-type entry (chatType 2) from the PK flow: the from parameter is stored as groupName,
     * while the from extra is fixed to NAV_FROM_PK. It is started without a result, so anything
     * set by setResult is not delivered to this caller.
     */
    public static void navFromPk(Context context, String from, ArrayList<String> membersIdList, QueryPkBean times) {
        Intent intent = new Intent(context, TxPkPrepareActivity.class);
        intent.putExtra("from", NAV_FROM_PK);
        intent.putExtra("chatType", 2);
        intent.putExtra("groupName",from);
        intent.putStringArrayListExtra("membersList", membersIdList);
        intent.putExtra("times", times);
        intent.putExtra("noFriend", false);
        context.startActivity(intent);
    }

    /**
     * Only entry started for a result (TxChatActivity.REQUEST_CODE_SEND_PK), so onActivityResult
     * can pass the chosen times back to the chat screen.
     */
    public static void navFromChat(Activity context, QueryPkBean times, int chatType) {
        Intent intent = new Intent(context, TxPkPrepareActivity.class);
        intent.putExtra("times", times);
        intent.putExtra("chatType", chatType);
        intent.putExtra("noFriend", false);
        // The request code is TxChatActivity's own constant, not this class's
        // REQUEST_CODE_SEND_PK.
        context.startActivityForResult(intent, TxChatActivity.REQUEST_CODE_SEND_PK);
    }

    /**
     * Group PK entry, keyed by groupId instead of a members list, with from set to
     * NAV_FROM_GROUP_PK.
     */
    public static void navFromGroupPk(Context context, String groupId, QueryPkBean pkTimes) {
        Intent intent = new Intent(context, TxPkPrepareActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("groupId", groupId);
        intent.putExtra("from", NAV_FROM_GROUP_PK);
        intent.putExtra("times", pkTimes);
        intent.putExtra("noFriend", false);
        context.startActivity(intent);
    }

    /**
     * Only entry that sets noFriend to true; the intent carries no times, chatType or from extras.
     */
    public static void navFromNoFriend(Context context) {
        Intent intent = new Intent(context, TxPkPrepareActivity.class);
        intent.putExtra("noFriend", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tx_pk_prepare;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        btnPk = F(R.id.btnPk);
        vLoading = F(R.id.vLoading);
        vgLoad = F(R.id.vgLoad);
        vgInvite = F(R.id.vgInvite);
        tvOnionNum = F(R.id.tvOnionNum);
        tvPkNum = F(R.id.tvPkNum);
        edtTimes = F(R.id.edtTimes);
        appbar = F(R.id.appbar);
        btnInvite = F(R.id.btnInvite);

        // 点击PK
        btnPk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed string is handed over unparsed, so the presenter gets whatever the
                // field holds.
                String selectTimes = edtTimes.getText().toString().trim();
                mPresent.clickPkBtn(selectTimes);
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresent.clickLinks();
            }
        });

        appbar.setClickLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appbar.setClickRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right appbar action opens the PK rules page at AlaApplication.PK_RULE with
                // an empty title.
                WebActivity.navToThis(TxPkPrepareActivity.this, AlaApplication.PK_RULE, "");
            }
        });
    }

    /**
     * 改变Pk按钮状态
     */
    private void changeBtn(String s) {
        // Only emptiness is checked, not the value: "0" still enables the button.
        if (TextUtils.isEmpty(s)) {
            btnPk.setEnabled(false);
            btnPk.setBackgroundResource(R.drawable.btn_gray_bg);
        } else {
            btnPk.setEnabled(true);
            btnPk.setBackgroundResource(R.drawable.btn_primary_bg);
        }
    }

    @Override
    protected PkPrepareContract.Present createPresent() {
        // The presenter takes its launch data from the intent, so which nav method was used
        // decides its setup.
        return new PkPrepareContract.Present(getIntent());
    }

    @Override
    protected PkPrepareContract.View getPresentView() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and non-null data are matched. For example, if the init screen
        // returns times 3, this screen finishes with RESULT_OK and times 3.
        if (requestCode == REQUEST_CODE_SEND_PK && data != null) {
            int times = data.getIntExtra("times", MIN_PK_TIME);
            Intent intent = new Intent();
            intent.putExtra("times", times);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 能PK
     * @param single true 是否只有一个能pk对象
     */
    @Override
    public void showPk(boolean single) {
        vLoading.showContent();
        vgLoad.setVisibility(View.GONE);
        if (single) {
            // Locking the field at 1 lets the user submit only one round when there is a single
            // opponent.
            edtTimes.setText("1");
            edtTimes.setEnabled(false);
        }
    }

    /**
     * 不能PK
     */
    @Override
    public void showNoPk() {
        // The button is greyed out and disabled here directly, and the invite area is shown; its
        // button leads to the presenter's clickLinks.
        vLoading.showNoContent("您当前没有好友可以PK，\n无法享受额外收益");
        vgLoad.setVisibility(View.VISIBLE);
        vgInvite.setVisibility(View.VISIBLE);
        btnPk.setEnabled(false);
        btnPk.setBackgroundResource(R.drawable.btn_gray_bg);
    }

    /**
     * 显示pk 次数
     */
    @Override
    public void showPkTimes(QueryPkBean times) {

        // pkTimes caps the entry field and is captured as final so the watcher below can read it.
        final int pkTimes = times.getPkOpts();
        // 设置洋葱数
        SpannableString str = FormatUtil.createBigSmallSpan(FormatUtil.FORMAT_NUM_COMMON.format(times.getPkOnion()), "个", 0.7);
        tvOnionNum.setText(str);

        // 设置PK次数
        SpannableString str2 = FormatUtil.createBigSmallSpan(String.valueOf(pkTimes), "次", 0.7);
        tvPkNum.setText(str2);

        // With zero or negative rounds, the field is locked at 0 and the button is disabled; the
        // early return means no watcher is attached.
        if (pkTimes <= 0) {
            edtTimes.setText("0");
            edtTimes.setEnabled(false);
            changeBtn("");
            return;
        }

        // 限制pk次数
        edtTimes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    int num = 0;
                    try {
                        // Non-numeric input, or a number too large for int, leaves num at 0, so no
                        // cap applies; the button still enables because the text is non-empty.
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // ignored
                    }
                    // Example: with pkTimes 5, typing 12 shows the toast and resets the text to
                    // "5" with the cursor at the end. That setText re-enters this watcher with
                    // "5", which passes the check, so it does not loop.
                    if (num > pkTimes) { // 比允许的还大
                        showToast("您没有这么多PK次数哦");
                        String str = String.valueOf(pkTimes);
                        edtTimes.setText(str);
                        edtTimes.setSelection(str.length());
                    }
                    // The text is non-empty on this path whether or not it was reset, so the
                    // button ends up enabled.
                    changeBtn(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void startPkInitActivity(int pkTimes, int chatType) {
        // The init screen's reply comes back through onActivityResult under REQUEST_CODE_SEND_PK.
        PkInitActivity.navForResult(this, REQUEST_CODE_SEND_PK, pkTimes, chatType);
    }

    /**
     * 进入聊天界面
     */
    @Override
    public void startChatActivity(String chatId, TIMConversationType conversationType) {
        // finish only schedules teardown, so this activity is still a valid context for launching
        // the chat right after.
        finish();
        TxChatActivity.navToChat(this, chatId, conversationType);
    }

    /**
     * 显示Web界面
     */
    @Override
    public void showWeb(String url) {
        // Opens the URL supplied by the presenter under the 邀请好友 title.
        WebActivity.navToThis(this, url,"邀请好友");
    }
}
