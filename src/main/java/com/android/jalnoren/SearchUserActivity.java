/*
 * Lets the user find another user by a typed string, first among the locally cached contacts and
 * then on the server, and hands the chosen user back to the calling activity. onCreate reads the
 * intent extras, builds the filtered contact list once through getUserList, and wires three views:
 * typing mirrors the text into the search row, tapping that row runs searchUserList, and tapping
 * the result row returns the found user. The local match and the server reply both write the
 * shared avatar, nickName, gender and userId fields before calling the no-argument setResult() to
 * display them. The result-row click then reads those same fields. The server call runs on a
 * background thread, and its reply is handled back on the UI thread.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.model.bean.ImContactBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  SearchUserActivity 搜索
 * 
 */
public class SearchUserActivity extends BaseActivity {

	private EditText et_num;
	private LinearLayout layout_search;
	private TextView tv_num;
	private LinearLayout layout_result;
	private ImageView iv_avatar;
	private TextView tv_name;
	private OnionProgressDialog pd;

	/**
	 * Holds the server reply, which is replaced by the background thread in search() and read on
	 * the UI thread; an empty map is reported as a server timeout.
	 */
	private Map<String, Object> map = new HashMap<>();
	private String resultCode;
	private String resultMessage;

	private String avatar = ""; // 头像
	private String nickName = ""; // 昵称
	/**
	 * Set from the mirrored text when the search row is tapped; search() sends this field, not the
	 * searchUserList argument, though both hold the same value.
	 */
	private String phoneNum; // 手机号
	private String userId = ""; // 用户的ID
	private int gender; // 性别

	private List<ImContactBean> alluserList; // 联系人列表
	private boolean isUserListContain; // 所输入的号码是否在联系人里

	private boolean isCreateNewGroup;
	private String exitingMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		et_num = (EditText) findViewById(R.id.et_num);
		layout_search = (LinearLayout) findViewById(R.id.layout_search);
		tv_num = (TextView) findViewById(R.id.tv_num);
		layout_result = (LinearLayout) findViewById(R.id.layout_result);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);

		// Defaults to true when the extra is absent, and in that case existMembers is never read.
		isCreateNewGroup = getIntent().getBooleanExtra("isCreateNewGroup", true);
		if (!isCreateNewGroup) {
			exitingMembers = getIntent().getStringExtra("existMembers");
		}
		alluserList = new ArrayList<>();
		getUserList();

		et_num.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) et_num.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_num, 0);
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text hides the search row and clears the mirror, so a search cannot be
				// started for nothing.
				if (s == null || s.equals("") || "".equals(s.toString())) {
					layout_search.setVisibility(View.GONE);
					tv_num.setText("");
				} else {
					layout_search.setVisibility(View.VISIBLE);
					tv_num.setText(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int n, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		layout_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the mirrored TextView, trimmed, so " 138 " is searched as "138".
				phoneNum = tv_num.getText().toString().trim();
				searchUserList(phoneNum);
			}
		});

		layout_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("avatar", avatar);
				intent.putExtra("userId", userId);
				intent.putExtra("gender", gender);
				intent.putExtra("nickName", nickName);
				// Result code 1 with these four extras is what the caller receives; the values are
				// whatever the last successful search stored.
				setResult(1, intent);
				finish();
			}
		});

	}

	/**
	 * 获取所有联系人列表
	 */
	private void getUserList() {
		// Both branches skip the logged-in user's own entry, the fixed "item_*" entries and
		// contacts with an empty nick; only the else branch also drops existing group members.
		if (isCreateNewGroup) {

			if (AlaApplication.getInstance().getContactList() != null && !AlaApplication.getInstance().getContactList().isEmpty()) {
				for (ImContactBean user : AlaApplication.getInstance().getContactList().values()) {
					if (!user.getUsername().equals(AlaApplication.getInstance().getOnionId()) && !user.getUsername().equals("item_groups")
							&& !user.getUsername().equals("item_redbag")
							&& !user.getUsername().equals("item_msg") && !user.getUsername().equals("item_coupon")
							&& !user.getUsername().equals("item_activity") && !user.getUsername().equals("item_mission")
							&& !"".equals(user.getNick()))
						// 添加用户到alluserList列表

						alluserList.add(user);
				}
			}
		} else {
			if (AlaApplication.getInstance().getContactList() != null && !AlaApplication.getInstance().getContactList().isEmpty()) {
				for (ImContactBean user : AlaApplication.getInstance().getContactList().values()) {
					if (!user.getUsername().equals(AlaApplication.getInstance().getOnionId()) && !user.getUsername().equals("item_groups")
							&& !user.getUsername().equals("item_redbag")
							&& !user.getUsername().equals("item_msg") && !user.getUsername().equals("item_coupon")
							&& !user.getUsername().equals("item_activity") && !user.getUsername().equals("item_mission")
							&& !"".equals(user.getNick())) {
						String usedId = user.getUserId();
						// contains is a substring test on the whole existMembers string, so any
						// userId occurring anywhere inside it is excluded.
						if (!exitingMembers.contains(usedId)) {
							// 添加用户到alluserList列表
							alluserList.add(user);
						}
					}
				}
			}
		}

	}

	/**
	 * 先在联系人中按昵称或真实姓名查找，找不到再向服务器搜索
	 *
	 * @param searchStr ：搜索内容
	 */
	private void searchUserList(String searchStr) {
		// Reset on every search so a match from an earlier query cannot suppress the server
		// lookup.
		isUserListContain = false;
		if (!alluserList.isEmpty()) {
			for (int i = 0; i < alluserList.size(); i++) {
				ImContactBean userModel = alluserList.get(i);
				String nickStr = userModel.getNick();
				String trueNameStr = userModel.getTrueName();
				// Case-sensitive substring match on nick or true name; the first contact in list
				// order wins, e.g. "Li" matches a nick "Lily" and the loop stops there.
				if ((nickStr.contains(searchStr) || trueNameStr.contains(searchStr))){
					isUserListContain = true;
					avatar = userModel.getAvatar();
					nickName = userModel.getNick();
					gender = userModel.getSex();
					// Local matches store the contact's userId, as server results store the
					// "userId" field. The caller receives whichever was set.
					userId = userModel.getUserId();
					setResult();
					break;
				}
			}
			// The server is asked only when no local contact matched, or when the list is empty.
			if(!isUserListContain)
				search();

		}else {
			search();
		}

	}

	/**
	 * 搜索方法
	 */
	private void search() {

		// Touching outside cannot dismiss the dialog; it closes only when the reply is handled on
		// the UI thread.
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage("正在搜索");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The ServerProxy call is made off the main thread, and the views and toasts are then
		// updated through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求服务器
				map = ServerProxy.searchUser(524310L, phoneNum);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							// Code "0" means success, and "data" is then a JSONObject carrying
							// thumbAvatar, nickname, gender and userId.
							if ("0".equals(resultCode)) {
								JSONObject mObject = (JSONObject) map.get("data");
								// 取出返回的数据
								try {
									avatar = mObject.getString("thumbAvatar");
									nickName = mObject.getString("nickname");
									gender = mObject.getInt("gender");
									userId = mObject.getString("userId");
									// A reply naming the current user shows a toast and leaves the
									// displayed result unchanged.
									if (AlaApplication.getInstance().getUserId_2().equals(userId)) {

										Toast.makeText(getApplicationContext(), "你不能搜索你自己哦",
												Toast.LENGTH_SHORT).show();

									} else {
										setResult();
									}

								} catch (JSONException e) {
									// A missing or mistyped field is only logged; no result row is
									// shown.
									e.printStackTrace();
								}

							} else {
								// Any non-zero code hides the result row and shows the server's
								// message.
								layout_result.setVisibility(View.GONE);
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage,
										Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
			}
		}).start();
	}

	/**
	 * 查询成功后显示结果
	 */
	private void setResult() {
		// This private overload only updates the result row; the activity result itself is set at
		// the result-row click. Without an avatar URL, gender 0 picks the women's default image
		// and any other value the men's. An empty nickName leaves the previous name text in place.
		layout_result.setVisibility(View.VISIBLE);
		if (avatar != null && !"".equals(avatar)) {
			Picasso.with(this).load(avatar).into(iv_avatar);
		} else {
			if (gender == 0)
				Picasso.with(this).load(R.drawable.default_avatar_women).into(iv_avatar);
			else
				Picasso.with(this).load(R.drawable.default_avatar_man).into(iv_avatar);
		}
		if (nickName != null && !"".equals(nickName)) {
			tv_name.setText(nickName);
		}

	}

}
