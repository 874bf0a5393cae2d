/*
 * Shows a coupon package passed in the intent as a map, lists its coupons, and lets the user pick
 * one and claim it on the server. onCreate reads pkgId, status, expiry and a JSON coupon list from
 * the map, turns each JSON entry into a map in mList, and sets the confirm button from status.
 * Tapping a row stores the position both in the adapter and in mSelectItem, and the confirm
 * handler reads it to choose the targetInvest sent to getCoupon. getCoupon calls ServerProxy on a
 * background thread, then on the UI thread closes the screen, asks for relogin, opens a dialog or
 * shows a toast, depending on the result code.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.dialog.FmDlgCommon;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponPackageActivity extends BaseActivity {

	private ListView mListView;
	private ItemAdapter mAdapter;
	/**
	 * Set up in onCreate with the pattern yyyy-MM-dd and used only for the deadline text.
	 */
	private SimpleDateFormat format;

	private TextView tv_rule;
	private TextView tv_deadline;
	private Button btn_confirm;

	/**
	 * One map per coupon with keys targetInvest, targetAward, awardDays, expireDays and use; read
	 * by ItemAdapter and by the confirm click handler.
	 */
	private List<Map<String, Object>> mList;
	private JSONArray mArray;
	
	private OnionProgressDialog pd;
	/**
	 * Replaced by the background thread in getCoupon and then read inside the runOnUiThread block
	 * it posts.
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();
	private String resultCode;
	private String resultMessage;
	private long pkgId;
	private String expireDay;
	private String expireTime;
	private int status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_package);

		format = new SimpleDateFormat("yyyy-MM-dd");

		tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_deadline = (TextView) findViewById(R.id.tv_deadline);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		// The extra "map" must hold pkgId as a Long and status as an Integer, or the casts below
		// throw ClassCastException; expireTime must be a string of epoch milliseconds.
		Map<String, Object> map = (Map<String, Object>) getIntent().getSerializableExtra("map");
		System.out.println(map.toString());
		pkgId = (Long) map.get("pkgId");
		status = (Integer) map.get("status");
		expireDay = map.get("expireDay").toString();
		expireTime = map.get("expireTime").toString();
		try {
			mArray = new JSONArray(map.get("list").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The millisecond value becomes a Date and is printed as yyyy-MM-dd in the device's
		// default time zone, then placed into the deadline string resource.
		String deadLineStr = format.format(new Date(Long.parseLong(expireTime)));
		tv_deadline.setText(String.format(getResources().getString(R.string.coupon_package_deadline), deadLineStr));
		
		// Status 0 enables the button; 1 and 2 set their own labels and disable it; any other
		// value keeps the text and enabled state from the layout.
		if (status == 0) {
			btn_confirm.setText("确定领取");
			btn_confirm.setEnabled(true);
		} else if (status == 1) {
			btn_confirm.setText("已领取");
			btn_confirm.setEnabled(false);
		} else if (status == 2) {
			btn_confirm.setText("已失效");
			btn_confirm.setEnabled(false);
		}
		
		tv_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CouponPackageActivity.this, CouponRuleActivity.class));
			}
		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mSelectItem stays -1 until a row is tapped, so the toast asks the user to choose
				// first.
				if (mSelectItem == -1) {
					Toast.makeText(getApplicationContext(), "请选择一张券", 2 * 1000).show();
				} else {
					// targetInvest may be a number or a string, so it goes through toString and
					// parseDouble, then the cast truncates, e.g. "1000.9" becomes 1000.
					int targetInvest = (int)Double.parseDouble(mList.get(mSelectItem).get("targetInvest").toString());
					getCoupon(pkgId, targetInvest);
				}
			}
		});

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ItemAdapter();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// notifyDataSetInvalidated makes the list redraw every row, so the selected tag
				// image moves to the tapped row.
				mAdapter.setSelectItem(position);
				mAdapter.notifyDataSetInvalidated();
			}
		});

		// mList is filled before setAdapter is called, because getCount reads it; JSONObject.get
		// throws on a missing key, so an entry lacking any of the five keys is skipped by the
		// catch.
		mList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mArray.length(); i++) { // 遍历JSONArray
			try {
				JSONObject mObject = mArray.getJSONObject(i);
				Map<String, Object> mData = new HashMap<String, Object>();
				mData.put("targetInvest", mObject.get("targetInvest"));
				mData.put("targetAward", mObject.get("targetAward"));
				mData.put("awardDays", mObject.get("awardDays"));
				mData.put("expireDays", mObject.get("expireDays"));
				mData.put("use", mObject.get("use"));
				mList.add(mData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * Shows a progress dialog that ignores outside touches, then runs the claim request off the
	 * main thread.
	 */
	private void getCoupon(final long id, final int targetInvest) {
		pd = OnionProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.check_ischangable_ing));
		pd.setCanceledOnTouchOutside(false);
		pd.show();
         
		new Thread() {
			@Override
			public void run() {
				// The network call runs on the plain Thread; every view change is posted back
				// through runOnUiThread.
				resultMap = ServerProxy.getCoupon(id, targetInvest);

				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// An empty result map only dismisses the progress dialog, with no message
						// to the user.
						if (!resultMap.isEmpty()) {
							resultCode = resultMap.get("code").toString();
							// Code "0" marks the button as claimed and closes the screen; code
							// 1100 opens the confirm dialog with the server message; other codes
							// toast that message.
							if ("0".equals(resultCode)) {
								btn_confirm.setText("已领取");
								btn_confirm.setEnabled(false);
								finish();
							} else if (AlaApplication.ERROR_INVALID_SESSION.equals(resultCode)) {
								showRelogin();
							} else if ("1100".equals(resultCode)) {
								resultMessage = resultMap.get("message")
										.toString();
								popCouponConfirmDialog(resultMessage);
							} else {
								resultMessage = resultMap.get("message")
										.toString();
								Toast.makeText(getApplicationContext(),
										resultMessage, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * OK opens CouponListActivity; cancel only closes the dialog.
	 */
	private void popCouponConfirmDialog(String content) {
		FmDlgCommon.Builder builder = new FmDlgCommon.Builder();
		builder.setContent(content)
				.setOkButton("立即使用").setCancelButton("取消");
		FmDlgCommon fm = FmDlgCommon.newInstance(builder);
		fm.setClickOk(new OnClickDlgListener() {
			@Override
			public void onClick(View v, DialogFragment fm) {
				startActivity(new Intent(CouponPackageActivity.this, CouponListActivity.class));
			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}

	/**
	 * Draws one row per mList entry; getItemId returns the position itself.
	 */
	class ItemAdapter extends BaseAdapter {

		/**
		 * Local copy of the selection used in getView; -1 means no row is selected.
		 */
		private int selectItem = -1;

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_coupon_package_detail, parent, false);
				holder = new ViewHolder();

				holder.layout_coupon = (RelativeLayout) view
						.findViewById(R.id.layout_coupon);
				holder.iv_tag = (ImageView) view.findViewById(R.id.iv_tag);
				holder.tv_onion_num = (TextView) view
						.findViewById(R.id.tv_onion_num);
				holder.tv_target_invest = (TextView) view
						.findViewById(R.id.tv_target_invest);
				holder.tv_target_onion = (TextView) view
						.findViewById(R.id.tv_target_onion);
				holder.tv_period = (TextView) view.findViewById(R.id.tv_period);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Map<String, Object> map = mList.get(position);
			// Both amounts are parsed as doubles and truncated for display, e.g. "500.0" becomes
			// "500".
			String targetInvest = String.valueOf((int)Double.parseDouble(map.get("targetInvest").toString()));
			String targetAward = String.valueOf((int)Double.parseDouble(map.get("targetAward").toString()));
			String awardDays = map.get("awardDays").toString();
			// The "use" value must be an Integer, or this cast throws.
			int useStatus = (Integer) map.get("use");
			
			holder.tv_onion_num.setText("+"+targetAward+"洋葱");
			holder.tv_target_invest.setText(targetInvest);
			holder.tv_target_onion.setText(targetAward);
			holder.tv_period.setText(awardDays);

			if (useStatus == 1) {
				holder.iv_tag.setImageResource(R.drawable.coupon_package_item_selected);
			}
			
			// Rows are recycled, so each branch sets the tag image to clear whatever a reused view
			// showed before.
			if (position == selectItem) {
				System.out.println("inside position = " + position);
				holder.iv_tag.setImageResource(R.drawable.coupon_package_item_selected);
			} else {
				holder.iv_tag.setImageResource(R.drawable.coupon_package_item_normal);
			}

			return view;
		}

		/**
		 * Keeps the adapter's selection and the activity's mSelectItem in step, so the drawn
		 * selection matches what the confirm button will claim.
		 */
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
			mSelectItem = selectItem;
		}

		private class ViewHolder {
			public RelativeLayout layout_coupon;
			public ImageView iv_tag;
			public TextView tv_onion_num;
			public TextView tv_target_invest;
			public TextView tv_target_onion;
			public TextView tv_period;
		}

	}

	/**
	 * -1 means no coupon chosen; the confirm handler checks it before reading mList.
	 */
	private int mSelectItem = -1;

	public View view;

}
