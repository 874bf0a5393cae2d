/*
 * Shows one market good from intent extras, with an image slideshow and an HTML description, and
 * decides where the confirm button leads. On creation it takes the onion balance from OwnerDao,
 * then getOnionInfoFromServer refreshes it in the background and writes the new figures back into
 * OwnerDao. confirm checks the user's status and then the balance. STATE_REGISTER users go to
 * AuthenActivity and STATE_AUTHEN users to BoundCardActivity. Users short of onions get a dialog
 * that opens contact picking for help, and all others go to GoodConfirmActivity with the good and
 * balance as extras.
 */
package com.android.jalnoren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.jalnoren.txchat.activity.TxGroupPickContactsActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.login.AuthenActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.GoodBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity {

	private SlideShowView mView;
	private String id, name, desc, pic, onion, price, price_current;
	private String[] pics;
	private TextView tv_name, tv_current_price, tv_formal_price, tv_onion_num,
			tv_desc;
	private OwnerDao ownerDao;
	private int onion_total;
	/**
	 * Currency sign U+00A5, put in front of the current price.
	 */
	char rmb = '\u00A5';
	private String[] urls = { "http://image.zcool.com.cn/56/35/1303967876491.jpg",
			"http://image.zcool.com.cn/59/54/m_1303967870670.jpg",
			"http://image.zcool.com.cn/47/19/1280115949992.jpg",
			"http://image.zcool.com.cn/59/11/m_1303967844788.jpg" };

	private OnionProgressDialog pd;

	/**
	 * Opens the detail page for a market good with the same extras the shop lists pass: the
	 * price cut to an int, and the current price as the onion count divided by 100.
	 */
	public static void navTothis(Context c, GoodBean.GoodItem good) {
		Intent intent = new Intent(c, GoodDetailActivity.class);
		intent.putExtra("id", good.getId());
		intent.putExtra("name", good.getName());
		intent.putExtra("desc", good.getDesc());
		intent.putExtra("pic", good.getPic());
		if (good.getPics() != null) {
			intent.putExtra("pics", good.getPics().toArray(new String[good.getPics().size()]));
		}
		intent.putExtra("onion", good.getOnion());
		intent.putExtra("price", String.valueOf((int) Float.parseFloat(good.getPrice())));
		intent.putExtra("current_price", String.valueOf(Integer.parseInt(good.getOnion()) / 100));
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		ownerDao = OwnerDao.getInstance();
		// Float parse then cast truncates, e.g. "150.7" becomes 150; this is the balance used
		// until the server refresh replaces it.
		onion_total = (int) Float.parseFloat(ownerDao.getOnionCount());

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		desc = intent.getStringExtra("desc");
		pic = intent.getStringExtra("pic");
		// Null when the list entry had no pics; it is passed to the slideshow unchanged.
		pics = intent.getStringArrayExtra("pics");
		onion = intent.getStringExtra("onion");
		price = intent.getStringExtra("price");
		price_current = intent.getStringExtra("current_price");

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_formal_price = (TextView) findViewById(R.id.tv_formal_price);
		tv_current_price = (TextView) findViewById(R.id.tv_current_price);
		tv_onion_num = (TextView) findViewById(R.id.tv_onion_num);
		tv_desc = (TextView) findViewById(R.id.tv_desc);

		tv_name.setText(name);
		tv_formal_price.setText(price);
		tv_current_price.setText(String.valueOf(rmb) + price_current);
		tv_onion_num.setText(onion);
		// desc is rendered as HTML, so tags in the description show as formatting.
		tv_desc.setText(Html.fromHtml(desc));

		mView = (SlideShowView) findViewById(R.id.slideshowView);// 初始化mView
		mView.setImageUrl(pics);

		getOnionInfoFromServer();
	}

	/**
	 * Checks run in a fixed order, so the balance is compared only for users past both
	 * STATE_REGISTER and STATE_AUTHEN. onion must be an integer string. The balance compared is
	 * whatever onion_total holds at the tap, which is the server value only once the refresh has
	 * finished.
	 */
	public void confirm(View view) {
		String userState = AlaApplication.getInstance().getUserStatus();
		Bundle bundle = new Bundle();
		bundle.putString("isFrom", "productDetails");
		if (userState.equals(OwnerModel.STATE_REGISTER)) {
			openActivity(AuthenActivity.class, bundle);
		} else if (userState.equals(OwnerModel.STATE_AUTHEN)) {
			openActivity(BoundCardActivity.class, bundle);
		} else if (onion_total < Integer.parseInt(onion)) {
			requestHelpDialog();
		} else {
			Intent intent = new Intent(this, GoodConfirmActivity.class);
			// id is passed on as a String; GoodConfirmActivity reads it with getStringExtra and
			// parses it as a long.
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			intent.putExtra("onion", onion);
			intent.putExtra("pic", pic);
			intent.putExtra("current_price", price_current);
			// Sent as an int extra, which GoodConfirmActivity uses in place of its own DAO
			// reading.
			intent.putExtra("onionTotal", onion_total);
			startActivity(intent);
		}
	}

	
	 /**
	  * OK dismisses the dialog and opens TxGroupPickContactsActivity in help mode with request
	  * code 0.
	  */
	 private void requestHelpDialog()
	  { FmDlgCommon.Builder builder= new FmDlgCommon.Builder();
	   builder.setContent("    洋葱不足，无法兑换。\n可求助好友，增加洋葱数！")
	   .setOkButton("求助好友").setCancelButton("取消");
	   
	   FmDlgCommon fm = FmDlgCommon.newInstance(builder);
	   
	  fm.setClickOk(new OnClickDlgListener()
	 {
	 @Override
	 public void onClick(View v,DialogFragment fm)
	 {
	 fm.dismiss();
	 Intent intent = new Intent(GoodDetailActivity.this, TxGroupPickContactsActivity.class);
	 intent.putExtra("groupName", "群聊");
	 intent.putExtra("from", "help");
	 startActivityForResult(intent, 0);
	  
	 }
	  });
	  fm.show(getSupportFragmentManager(),fm.getClass().getName());
	 }
	
	private String userInfoCode, userInfoMessage;
	private Map<String, Object> userInfoMap = new HashMap<String, Object>();

	/**
	 * The progress dialog is shown before the user id check, so the early return for a null, empty
	 * or "0" id dismisses it first.
	 */
	public void getOnionInfoFromServer() {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage("数据加载中");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String idStr = AlaApplication.getInstance().getUserId_2();
		if (idStr == null || "".equals(idStr) || "0".equals(idStr)) {
			pd.dismiss();
			return;
		}
		// Final one-element array so the anonymous Runnable can read it; it is the list of users
		// passed to getUserInfo.
		final Long[] userId = { Long.parseLong(idStr) };
		new Thread(new Runnable() {
			@Override
			public void run() {
				// field mask selecting the user info fields to fetch
				userInfoMap = ServerProxy.getUserInfo(68719476735L, userId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (userInfoMap.isEmpty()) {// 请求超时
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							userInfoCode = userInfoMap.get("code").toString();
							if ("0".equals(userInfoCode)) {
								JSONObject mData;
								try {
									mData = ((JSONArray) userInfoMap.get("data"))
											.getJSONObject(0);

									// onionCount is read as a long and cut to int for the
									// in-memory balance, while the DAO below receives the same
									// field as a raw string.
									String str_onion_total = String
											.valueOf((int) mData
													.getLong("onionCount"));
									onion_total = (int) Float
											.parseFloat(str_onion_total);
									// A missing field throws JSONException right there, so the DAO
									// setters after it are skipped while earlier ones have already
									// run.
									ownerDao.setLastOnionProfit(mData
											.getString("lastOnionProfit"));
									ownerDao.setOnionCount(mData
											.getString("onionCount"));
									ownerDao.setFollowersCount(mData
											.getInt("leagueCount"));
									ownerDao.setIsDayProfitDone(mData
											.getInt("isDayProfitDone"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(userInfoCode)) {// Session失效，需要登录
								showRelogin();
							} else { // 其他错误
								userInfoMessage = userInfoMap.get("message")
										.toString();
								Toast.makeText(getApplicationContext(),
										userInfoMessage, Toast.LENGTH_SHORT)
										.show();
							}

						}

					}
				});
			}
		}).start();

	}
}
