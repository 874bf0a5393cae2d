/*
 * Lets the user pick one of the locally known chat groups and send it a share message built from
 * the title, content, img_url and url extras of the launching intent. onCreate reads the extras,
 * loads the groups into a filterable adapter, and wires a search box whose text drives that
 * adapter's filter. Tapping a row opens a confirm dialog. On confirm, a worker thread builds a
 * message whose body text is empty and whose payload travels as attributes, sends it to the chosen
 * group, then closes the progress dialog and the activity.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.adapter.ShareGroupAdapter;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class ShareGroupListActivity extends BaseActivity {
	/**
	 * title, content, img_url and url are copied from the intent once in onCreate and read later
	 * by the send thread; any of them is null if its extra is absent.
	 */
	private String title;
	private String content;
	private String img_url;
	private List<EMGroup> groupList;
	private ListView listView;
	private ShareGroupAdapter adapter;
	private OnionProgressDialog progressDialog;
	EditText query;
    ImageButton clearSearch;
    private String url;
    private OwnerDao ownerDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_group_list);
		ownerDao = OwnerDao.getInstance();
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		img_url = getIntent().getStringExtra("img_url");
		url=getIntent().getStringExtra("url");
		
		
		listView = (ListView) findViewById(R.id.list);
		groupList = new ArrayList<>();
        //获取本地数据
		groupList = EMGroupManager.getInstance().getAllGroups();
		query = (EditText) findViewById(R.id.query);
        query.setHint(R.string.search);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        
        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// adapter is assigned further down in onCreate, but this callback fires only on
            	// text edits, which come after onCreate has returned.
            	adapter.getFilter().filter(s);
                // The clear button shows only while the query has text; INVISIBLE keeps its space
                // in the layout so the search box does not shift.
                if (s.length() > 0) {
                	clearSearch.setVisibility(View.VISIBLE);
                } else {
                	clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
		
		adapter = new ShareGroupAdapter(this, 1, groupList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// groupList is the adapter's backing list, which ShareGroupAdapter's filter refills
				// in place, so position indexes the rows shown.
				EMGroup group = groupList.get(position);
		  		NoticeShareDialog mDialog = new NoticeShareDialog(ShareGroupListActivity.this, title, content, img_url,"发送", "取消", new NoticeShareDialog.OnCustomDialogListener() {

					@Override
					public void back(boolean isConfirm) {
						// Only a true isConfirm starts a send; otherwise the dialog just closes
						// and the list stays open.
						if(isConfirm){
							// The dialog is kept in a field so the worker thread below can dismiss
							// it.
							progressDialog = OnionProgressDialog.createDialog(ShareGroupListActivity.this);
							progressDialog.setMessage("正在发送");
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
							new Thread(new Runnable() {
								public void run() {
									// sendMessage is called synchronously and can throw, so the
									// whole send runs on this new thread rather than the UI
									// thread.
									EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
									message.setChatType(EMMessage.ChatType.GroupChat);
									String mNickName = ownerDao.getNickName();
									String mAvatar = ownerDao.getAvadarThumb();
									message.setAttribute("un", mNickName);
									message.setAttribute("avatar", mAvatar);
									// The body text is empty; the title, desc, pic and url
									// attributes carry the shared item.
									TextMessageBody txtBody = new TextMessageBody("");
									message.addBody(txtBody);
									// 设置消息ext 标记资讯分享消息
									message.setAttribute("kChatMsgExTypeKey", 6);
									message.setAttribute("title", title);
									message.setAttribute("desc", content);
									message.setAttribute("pic", img_url);
									message.setAttribute("url", url);
									// 设置接收人
									message.setReceipt(group.getGroupId());
									// 发送消息
									try {
										// On failure a toast is posted to the UI thread. In both
										// outcomes the progress dialog is dismissed and the
										// activity finishes, so the user leaves this screen either
										// way.
										EMChatManager.getInstance().sendMessage(message);
									} catch (EaseMobException e) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(ShareGroupListActivity.this, "send msg failed", Toast.LENGTH_LONG).show();
											}
										});
										e.printStackTrace();
									}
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
	        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
	        // The width is changed after show() to 90% of the display width, truncated to an int;
	        // for example, a 1080-pixel display gives 972.
	        lp.width = (int)(display.getWidth() * 0.9); //设置宽度
            mDialog.getWindow().setAttributes(lp);
			}
		});
	}
}
