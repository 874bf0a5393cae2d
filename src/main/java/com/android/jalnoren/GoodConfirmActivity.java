/*
 * Shows a market good picked for redemption and carries out its purchase. onCreate fills the
 * product views from intent extras, then queryAddr loads the user's saved shipping address. The
 * isAddrExist flag switches the screen between an edit form and a read-only address card. With no
 * saved address, confirm or the complete button checks the form and calls updateAddr, and its
 * success path goes straight on to bugGoods. bugGoods asks for a password and only then sends the
 * buy request. On success it lowers the cached onion count by the good's price and shows a dialog
 * leading back to MainActivity. Each server call runs on a background thread and hands its result
 * map to the UI thread. There an empty map means a timeout, and the "code" entry chooses between
 * success, relogin and an error toast.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgPassword;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodConfirmActivity extends BaseActivity {

	private TextView tv_name, tv_onion_needed, tv_onion_have, tv_addr_title,
			tv_addr_complete, tv_name_final, tv_phone_final, tv_addr_final;
	private EditText et_name, et_phone, et_addr, et_addition;
	private ImageView iv_good;

	/**
	 * id is the good being bought; addr_id is the server id of the shipping address, set by
	 * queryAddr or updateAddr and passed to the buy request.
	 */
	private long id, addr_id;
	private String name, pic, onion, current_price, addr_name, addr_phone,
			addr_detail, words;

	/**
	 * Shared by queryAddr and bugGoods: each background thread replaces it and its UI-thread
	 * runnable then reads it, so only the latest result is held.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private String resultCode, resultMessage;
	private OnionProgressDialog pd;
	private OwnerDao ownerDao;
	/**
	 * Balance shown on screen and used to compute the cached count after a purchase; first read
	 * from OwnerDao, then overwritten by the onionTotal extra.
	 */
	private int onion_total;

	/**
	 * True while the read-only address card is shown; decides whether confirm must save an address
	 * first or can go straight to the password step.
	 */
	private boolean isAddrExist;

	private LinearLayout layout_edit_addr, layout_final_addr;

	private Map<String, Object> updateMap = new HashMap<String, Object>();
	private String updateCode, updateMessage;

	/**
	 * Groups digits by thousands with commas, e.g. 12345 is shown as 12,345.
	 */
	DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_confirm);

		ownerDao = OwnerDao.getInstance();
		// Parsing as double and casting drops any fraction, e.g. "150.7" becomes 150.
		onion_total = (int) Double.parseDouble(ownerDao.getOnionCount());

		layout_edit_addr = (LinearLayout) findViewById(R.id.layout_edit_addr);
		layout_final_addr = (LinearLayout) findViewById(R.id.layout_final_addr);

		iv_good = (ImageView) findViewById(R.id.iv_good);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_onion_needed = (TextView) findViewById(R.id.tv_onion_needed);
		tv_onion_have = (TextView) findViewById(R.id.tv_onion_have);

		tv_addr_title = (TextView) findViewById(R.id.tv_addr_title);
		tv_addr_complete = (TextView) findViewById(R.id.tv_addr_complete);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_addr = (EditText) findViewById(R.id.et_local_detail);
		et_addition = (EditText) findViewById(R.id.et_addition);

		tv_name_final = (TextView) findViewById(R.id.tv_name_final);
		tv_phone_final = (TextView) findViewById(R.id.tv_phone_final);
		tv_addr_final = (TextView) findViewById(R.id.tv_add_final);

		// Pre-fills the receiver name with the owner's real name when a non-empty one is stored.
		if (!"".equals(ownerDao.getTrueName())) {
			et_name.setText(ownerDao.getTrueName());
		}

		Intent intent = getIntent();
		// The id extra must be a numeric string, or Long.parseLong throws and creation fails.
		id = Long.parseLong(intent.getStringExtra("id"));
		name = intent.getStringExtra("name");
		pic = intent.getStringExtra("pic");
		onion = intent.getStringExtra("onion");
		current_price = intent.getStringExtra("current_price");
		// Replaces the DAO value read above; when the extra is absent the balance becomes 0.
		onion_total = intent.getIntExtra("onionTotal", 0);

		Picasso.with(this).load(pic).into(iv_good);
		tv_name.setText(name);
		tv_onion_needed.setText(onion);
		tv_onion_have.setText(decimalFormatOnionFinal.format(onion_total));

		pd = OnionProgressDialog.createDialog(this);
		// Keeps the progress dialog up while a request is in flight, even if the user touches
		// outside it.
		pd.setCanceledOnTouchOutside(false);

		tv_addr_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a saved address the button saves the form. Fields are checked in the
				// order name, phone, address, and the first empty one gets a toast and focus.
				if (!isAddrExist) {
					addr_name = et_name.getText().toString().trim();
					addr_phone = et_phone.getText().toString().trim();
					addr_detail = et_addr.getText().toString().trim();

					if (TextUtils.isEmpty(addr_name)) {
						Toast.makeText(GoodConfirmActivity.this,
								R.string.good_confirm_name_empty,
								Toast.LENGTH_SHORT).show();
						et_name.requestFocus();
					} else if (TextUtils.isEmpty(addr_phone)) {
						Toast.makeText(GoodConfirmActivity.this,
								R.string.good_confirm_phone_empty,
								Toast.LENGTH_SHORT).show();
						et_phone.requestFocus();
					} else if (TextUtils.isEmpty(addr_detail)) {
						Toast.makeText(GoodConfirmActivity.this,
								R.string.good_confirm_addr_empty,
								Toast.LENGTH_SHORT).show();
						et_addr.requestFocus();
					} else {
						updateAddr();
					}
				} else {
					// With a saved address the button switches to edit mode. The card's values are
					// copied into the form and the button is hidden, so a later save goes through
					// confirm.
					tv_addr_title
							.setText(R.string.good_confirm_add_title);
					tv_addr_complete
							.setText(R.string.good_confirm_add_confirm);
					tv_addr_complete.setVisibility(View.GONE);
					isAddrExist = false;

					layout_edit_addr.setVisibility(View.VISIBLE);
					layout_final_addr.setVisibility(View.GONE);

					et_name.setText(tv_name_final.getText());
					et_phone.setText(tv_phone_final.getText());
					et_addr.setText(tv_addr_final.getText());
				}
			}
		});

		// The result of this lookup decides which of the two address layouts is visible.
		queryAddr();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fetches the saved addresses and, on code "0", uses only the first entry of the data array to
	 * fill the read-only card and set isAddrExist. A JSONException, such as a missing field, is
	 * only printed and leaves the edit form showing.
	 */
	public void queryAddr() {
		pd.setMessage(getString(R.string.good_confirm_quering));
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				map = ServerProxy.queryAddress();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (map.isEmpty()) {// 请求超时
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							// Only the exact string "0" counts as success.
							if ("0".equals(resultCode)) {
								
								try {
									JSONObject queueObject;
									queueObject = ((JSONArray) map.get("data"))
											.getJSONObject(0);

									addr_id = queueObject.getLong("id");
									addr_name = queueObject.getString("name");
									addr_phone = queueObject.get("mobile")
											.toString();
									addr_detail = queueObject.get("address")
											.toString();

									tv_addr_title
											.setText(R.string.good_confirm_add_complete_title);
									tv_addr_complete
											.setText(R.string.good_confirm_add_complete_modify);
									tv_addr_complete.setVisibility(View.VISIBLE);
									isAddrExist = true;

									layout_edit_addr.setVisibility(View.GONE);
									layout_final_addr
											.setVisibility(View.VISIBLE);

									tv_name_final.setText(addr_name);
									tv_phone_final.setText(addr_phone);
									tv_addr_final.setText(addr_detail);

								} catch (JSONException e) {
									e.printStackTrace();
								}
								

							} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {// Session失效，需要登录
								showRelogin();
							} else { // 其他错误
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT)
										.show();
							}

						}

					}
				});
			}
		}).start();
	}

	/**
	 * Saves the form's name, phone and address, passing 0 for both numeric arguments. On success
	 * it records the returned address id, shows the read-only card and calls bugGoods at once, so
	 * one tap both saves the address and starts the purchase.
	 */
	public void updateAddr() {
		pd.setMessage(getString(R.string.good_confirm_addr_updating));
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateMap = ServerProxy.updateAddress(0, addr_name, addr_phone,
						addr_detail, 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						if (updateMap.isEmpty()) {// 请求超时
							Toast.makeText(getApplicationContext(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							updateCode = updateMap.get("code").toString();
							if ("0".equals(updateCode)) {
								Toast.makeText(getApplicationContext(),
										"收货地址保存成功", Toast.LENGTH_SHORT)
										.show();
								try {
									JSONObject mObject;
									// The returned id is what the buy request ships to; if reading
									// it fails, addr_id keeps its previous value.
									mObject = (JSONObject) updateMap.get("data");
									addr_id = Long.parseLong(mObject.get("id")
											.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

								tv_addr_title
										.setText(R.string.good_confirm_add_complete_title);
								tv_addr_complete
										.setText(R.string.good_confirm_add_complete_modify);
								tv_addr_complete.setVisibility(View.VISIBLE);
								isAddrExist = true;

								layout_edit_addr.setVisibility(View.GONE);
								layout_final_addr.setVisibility(View.VISIBLE);

								tv_name_final.setText(addr_name);
								tv_phone_final.setText(addr_phone);
								tv_addr_final.setText(addr_detail);

								bugGoods();
							} else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(updateCode)) {// Session失效，需要登录
								showRelogin();
							} else { // 其他错误
								updateMessage = updateMap.get("message")
										.toString();
								Toast.makeText(getApplicationContext(),
										updateMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
				});
			}
		}).start();
	}

	/**
	 * Collects the optional message for the seller, then shows a password dialog. The buy request
	 * is sent only when the dialog reports a password through onGetPassword.
	 */
	private void bugGoods() {
		words = et_addition.getText().toString().trim();
		if (TextUtils.isEmpty(words)) {
			words = "";
		}

		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.good_confirm_submitting));
		FmDlgPassword fm = new FmDlgPassword();
		fm.setPasswordListener(new FmDlgPassword.PasswordListener() {
			@Override
			public void onGetPassword(final String password) {
				pd.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Buys a quantity of 1 of good id, shipped to addr_id, with the entered
						// password and message.
						map = ServerProxy.buy(password, id, addr_id, 1, words);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								if (map.isEmpty()) 
								{// 请求超时
									Toast.makeText(getApplicationContext(),
											"服务器响应超时", Toast.LENGTH_SHORT)
											.show();
								} 
								else 
								{
									resultCode = map.get("code").toString();
									if ("0".equals(resultCode))
									{
										// The cached balance is updated locally rather than
										// fetched again. For example, a balance of 500 and a price
										// of 120 stores "380". onion must be an integer string, or
										// parseInt throws.
										ownerDao
												.setOnionCount(String
														.valueOf(onion_total
																- Integer
																		.parseInt(onion)));
										buySuccessDialog();
									}
									else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode))
									{// Session失效，需要登录
										showRelogin();
									} 
									else 
									{ // 其他错误
										resultMessage = map.get("message")
												.toString();
										Toast.makeText(getApplicationContext(),
												resultMessage,
												Toast.LENGTH_SHORT).show();
									}
								}

							}
						});
					}
				}).start();

			}
		});
		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}

	/**
	 * Click handler: without a saved address it runs the same checks as the complete button before
	 * saving, otherwise it goes straight to the password step.
	 */
	public void confirm(View view) {
		if (!isAddrExist) {
			addr_name = et_name.getText().toString().trim();
			addr_phone = et_phone.getText().toString().trim();
			addr_detail = et_addr.getText().toString().trim();

			if (TextUtils.isEmpty(addr_name)) {
				Toast.makeText(this, R.string.good_confirm_name_empty,
						Toast.LENGTH_SHORT).show();
				et_name.requestFocus();
			} else if (TextUtils.isEmpty(addr_phone)) {
				Toast.makeText(this, R.string.good_confirm_phone_empty,
						Toast.LENGTH_SHORT).show();
				et_phone.requestFocus();
			} else if (TextUtils.isEmpty(addr_detail)) {
				Toast.makeText(this, R.string.good_confirm_addr_empty,
						Toast.LENGTH_SHORT).show();
				et_addr.requestFocus();
			} else {
				updateAddr();
			}
		} else {
			bugGoods();
		}

	}

	/**
	 * The OK button opens MainActivity and then dismisses the dialog; nothing here finishes this
	 * activity.
	 */
	private void buySuccessDialog() {
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent(
				getResources().getString(
						R.string.good_confirm_buy_success_message))
				.setOkButton("返回市集");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {

			@Override
			public void onClick(View v, DialogFragment fm) {
				Intent intent = new Intent(GoodConfirmActivity.this,
						MainActivity.class);
				startActivity(intent);
				fm.dismiss();
			}
		});
		fm.show(getSupportFragmentManager(), fm.getClass().getName());
	}
}
