/*
 * Shows the current user's filtered, relation-sorted contacts with a search box and shares a link
 * card (title, description, picture and URL from the launching intent) with the tapped contact as
 * a single-chat message. A header row passes the same four card extras to ShareGroupListActivity
 * so the card can be sent to a group from there instead. Typing in the search box drives the
 * ShareContactAdapter filter. On confirm, a text message with an empty body and the card as
 * attributes is sent on a background thread, and the activity finishes after the attempt whether
 * or not it succeeded.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.adapter.ShareContactAdapter;
import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.mychat.db.UserDao;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenbeno.model.bean.ImContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分享
 *
 */
public class ShareContactListActivity extends BaseActivity {

    private ListView listView;
    private ShareContactAdapter adapter;
    private OnionProgressDialog progressDialog;
    private String resultCode;
    private String resultMessage;
    private Map<String, Object> map = new HashMap<String, Object>();
    private Map<String, Object> partnerMap = new HashMap<String, Object>();
    private LinearLayout layout_group;
    private RelativeLayout layout_no_data;
    private UserDao userDao;
    private OwnerDao ownerDao;
    private List<ImContactBean> contactList;
    private String title;
    private String content;
    private String img_url;
    private String url;
    private Map<String, ImContactBean> mUserList = new HashMap<String, ImContactBean>();
    /**
     * The search field; each text change is passed to the adapter's filter, and clearSearch
     * empties it.
     */
    EditText query;
    ImageButton clearSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_contact_list);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        img_url = getIntent().getStringExtra("img_url");
        url = getIntent().getStringExtra("url");
        ownerDao = OwnerDao.getInstance();
        userDao = new UserDao(this);

        listView = (ListView) findViewById(R.id.list);
        layout_group = (LinearLayout) findViewById(R.id.layout_group);
        // Forwards all four card extras unchanged, each possibly null, to the group picker.
        layout_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShareContactListActivity.this,
                        ShareGroupListActivity.class)
                        .putExtra("title", title)
                        .putExtra("content", content)
                        .putExtra("img_url", img_url)
                        .putExtra("url", url));
            }
        });

        contactList = new ArrayList<ImContactBean>();

        // Contacts are loaded only for a registered user; otherwise the list stays empty.
        if (!AlaApplication.STATE_NOT_REGISTER.equals(AlaApplication
                .getInstance().getUserStatus())) {
            getContactList();
        }
        // 搜索框
        query = (EditText) findViewById(R.id.query);
        query.setHint(R.string.search);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);

        // onTextChanged uses adapter, which is assigned later in this same onCreate, before any
        // typing can reach the listener.
        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every change reruns the filter with the full current text, and an empty string
                // is passed as well.
                adapter.getFilter().filter(s);
                // 输入框有内容时显示清空按钮
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which resets the
                // filter and hides this button.
                query.getText().clear();

            }
        });
        adapter = new ShareContactAdapter(this, R.layout.row_contact,
                contactList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                ImContactBean user;
                user = contactList.get(position);
                String userId = user.getUsername();
                // The confirmation dialog previews the card with send and cancel buttons; nothing
                // is sent unless the callback reports confirm.
                final NoticeShareDialog mDialog = new NoticeShareDialog(ShareContactListActivity.this,
                        title, content, img_url,
                        "发送", "取消", new NoticeShareDialog.OnCustomDialogListener() {
                    @Override
                    public void back(boolean confirm) {

                        if (confirm) {
                            // A new progress dialog is created on each confirm and stored in the
                            // field so the sending thread can dismiss it; touching outside does
                            // not cancel it.
                            progressDialog = OnionProgressDialog.createDialog(ShareContactListActivity.this);
                            progressDialog.setMessage("正在发送");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();

                            // Sending runs off the UI thread, and only the failure toast is posted
                            // back through runOnUiThread.
                            new Thread(new Runnable() {
                                public void run() {
                                    // The recipient is read again from contactList inside the
                                    // thread using the captured final position.
                                    String userName = contactList.get(position).getUsername();
                                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                    message.setChatType(EMMessage.ChatType.Chat);
                                    // The text body is empty, so the card travels entirely in
                                    // attributes, with kChatMsgExTypeKey set to 6 to mark the
                                    // message kind.
                                    TextMessageBody txtBody = new TextMessageBody("");
                                    message.addBody(txtBody);
                                    message.setAttribute("kChatMsgExTypeKey", 6);
                                    message.setAttribute("title", title);
                                    message.setAttribute("desc", content);
                                    message.setAttribute("pic", img_url);
                                    message.setAttribute("url", url);
                                    // 设置要发给谁,用户username
                                    message.setReceipt(userName);
                                    // A failed send is reported with a long toast and a printed
                                    // stack trace, and the thread then continues below.
                                    try {
                                        // 发送消息
                                        EMChatManager.getInstance().sendMessage(message);
                                    } catch (EaseMobException e) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(ShareContactListActivity.this,
                                                        "send msg failed",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        e.printStackTrace();
                                    }
                                    // This is reached after both success and failure, so the
                                    // activity closes either way.
                                    progressDialog.dismiss();
                                    finish();
                                }
                            }).start();
                        }
                    }
                }, true);
                mDialog.show();
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                // The width is applied after show() and is 90 percent of the display width
                // truncated to int; for example, 720 px gives 648 px.
                WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                // 设置宽度
                lp.width = (int) (display.getWidth() * 0.9);
                mDialog.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 获取联系人列表，过滤掉自己、系统条目和昵称为空的联系人
     */
    private void getContactList() {
        // Cleared first, so a repeated call rebuilds the list instead of appending to it.
        contactList.clear();
        Map<String, ImContactBean> users = AlaApplication.getInstance()
                .getContactList();
        Iterator<Map.Entry<String, ImContactBean>> iterator = users.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ImContactBean> entry = iterator.next();
            // Skips the entry keyed by the current user's own id and six fixed item_ keys; every
            // other value, including a null one, is added.
            if (!entry.getKey().equals(
                    AlaApplication.getInstance().getOnionId())
                    && !entry.getKey().equals("item_redbag")
                    && !entry.getKey().equals("item_msg")
                    && !entry.getKey().equals("item_groups")
                    && !entry.getKey().equals("item_coupon")
                    && !entry.getKey().equals("item_activity")
                    && !entry.getKey().equals("item_mission")) {

                contactList.add(entry.getValue());
            }
        }

        // After remove(p), the next item shifts into slot p, so p-- makes the loop check it again;
        // for example, [A, blank, blank, B] keeps A and B. Null entries are skipped, not removed.
        for (int p = 0; p < contactList.size(); p++) {
            ImContactBean user = contactList.get(p);
            if (user != null) {
                // 过滤掉昵称为空的，认为是无效的联系人
                if (user.getNick() == null
                        || "".equals(user.getNick().trim())) {
                    contactList.remove(p);
                    p--;
                } else {
                    // Prints each kept nickname to standard output.
                    System.out.println("nick is:" + user.getNick());
                }
            }
        }

        // 排序
        Collections.sort(contactList, new Comparator<ImContactBean>() {
            @Override
            public int compare(ImContactBean user1, ImContactBean user2) {
                int flag = 0;
                // A null relation sorts after a numeric one, and two nulls are equal. Numeric relations sort
                // ascending, and a relation that is not numeric makes parseInt throw.
                if (user1.getRelation() == null
                        || user2.getRelation() == null) {
                    // The ternary covers three cases: both null gives 0, only user1 null gives 1,
                    // and otherwise user1 has a relation while user2 does not, giving -1.
                    flag = user1.getRelation() == null
                            ? (user2.getRelation() == null ? 0 : 1) : -1;
                } else {
                    int rela1 = Integer.parseInt(user1.getRelation());
                    int rela2 = Integer.parseInt(user2.getRelation());
                    if (rela1 < rela2) {
                        flag = -1;
                    } else if (rela1 == rela2) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                }
                return flag;

            }

        });
    }

}
