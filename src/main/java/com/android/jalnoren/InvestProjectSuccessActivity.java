/*
 * Shows the details of one investment, identified by the "rid" extra, together with the list of
 * its contract documents. getProjectDetail fetches the project on a worker thread, then parses it
 * on the UI thread into borrower fields and list rows. It posts handler message 0, which fills the
 * text views and attaches the adapter. The first row is the purchase contract (row type 0) and one
 * row follows for each "sell" entry (row type 1). Tapping a row opens
 * InvestPorjectProtocolActivity with that row's contract path and row type.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestProjectSuccessActivity extends BaseActivity {
	private SimpleDateFormat format;
	private String rid;
	/**
	 * Holds the purchase contract row first, followed by one row per sell entry, in the order the
	 * server sends them.
	 */
	private List<Map<String, Object>> mList;// 合同集合
	/**
	 * Receives the whole server response and is then reused as the purchase row itself, so that
	 * row still carries the response's other keys.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	private TextView tv_borrow_name, tv_sex, tv_age, tv_merrage, tv_job, tv_salary, tv_city, tv_for, tv_money,
			tv_time_start, tv_time_deline;
	private ListView listview;
	private ItemAdapter mAdapter;

	/**
	 * Filled on the UI thread before the handler message is sent, so handleMessage reads complete
	 * values.
	 */
	private String borrowerName, money, contractPath, sex, age, marriage, salary, career, city, usage;
	private long start_time, deline_time;
	/**
	 * The project's own type from the response. The adapter uses it to pick the purchase row's
	 * label; it is separate from each row's "type" key.
	 */
	private int type;

	private String resultCode, resultMessage;// 服务器返回的状态码和提示信息
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_success_detail);

		format = new SimpleDateFormat("yyyy年MM月dd日");

		mList = new ArrayList<Map<String, Object>>();
		rid = getIntent().getStringExtra("rid");

		tv_borrow_name = (TextView) findViewById(R.id.tv_borrower);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_merrage = (TextView) findViewById(R.id.tv_merrage);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_for = (TextView) findViewById(R.id.tv_for);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_time_start = (TextView) findViewById(R.id.tv_time_borrow);
		tv_time_deline = (TextView) findViewById(R.id.tv_time_deline);

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(InvestProjectSuccessActivity.this, InvestPorjectProtocolActivity.class);
				intent.putExtra("contractPath", mList.get(position).get("contractPath").toString());
				// Passes the row type as a string, "0" for the purchase row or "1" for a sell row,
				// not the project type.
				intent.putExtra("type", mList.get(position).get("type").toString());
				startActivity(intent);
			}
		});
		mAdapter = new ItemAdapter();
		// Long.parseLong throws if the "rid" extra is absent or not numeric.
		getProjectDetail(Long.parseLong(rid));

	}

	/**
	 * 获取投资成功的项目详情
	 */

	private void getProjectDetail(final long mRid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; the result is only read inside the runOnUiThread
				// callback below.
				map = ServerProxy.getInvestProject(mRid);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An empty map is treated as a server timeout.
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时", Toast.LENGTH_SHORT).show();
						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								try {
									JSONObject object = (JSONObject) map.get("data");
									borrowerName = object.getString("borrowerName");
									money = object.get("money").toString();
									start_time = object.getLong("borrowTime");
									// Kept as a number and shown with the "天" suffix, not
									// formatted as a date.
									deline_time = object.getLong("duration");
									type = object.getInt("type");
									contractPath = object.getString("contractPath");
									sex = object.getString("sex");
									age = object.getString("age");
									marriage = object.getString("marriage");
									salary = object.getString("salary");
									career = object.getString("career");
									city = object.getString("city");
									usage = object.getString("usage");

									// These keys are added to the response map itself, which then
									// becomes the first row.
									map.put("money", money);
									map.put("time", start_time);
									map.put("contractPath", contractPath);
									// Row type 0 marks the purchase contract, whatever the
									// project's own type is.
									map.put("type", 0);
									mList.add(map);

									// "sell" may be absent or null; the detail is then shown with
									// only the purchase row.
									if (!object.isNull("sell")) {
										JSONArray mArray = object.getJSONArray("sell");
										for (int i = 0; i < mArray.length(); i++) {
											JSONObject mObject = mArray.getJSONObject(i);
											// This local shadows the field, so each sell entry
											// gets a fresh map while the field keeps pointing at
											// the purchase row.
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("type", 1);
											map.put("money", mObject.get("money").toString());
											map.put("time", mObject.getLong("time"));
											map.put("contractPath", mObject.getString("contractPath"));

											mList.add(map);
										}
									}

									// Sent only after every field parsed; a JSONException skips
									// it, so no view is filled and no list is shown.
									handler.sendMessage(handler.obtainMessage(0));
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								resultMessage = map.get("message").toString();
								Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}

	class ItemAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_success_project, parent, false);
				holder = new ViewHolder();
				holder.tv_type = (TextView) convertView.findViewById(R.id.type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> itemMap = mList.get(position);
			// The row type was stored as an Integer and is read back through toString, so 0 and 1
			// parse directly.
			int type_item = Integer.parseInt(itemMap.get("type").toString());
			long time_item = Long.parseLong(itemMap.get("time").toString());
			String item_name;

			if (type_item == 0) {

				// Project type 0 labels the purchase row with the loan-agreement string; any other
				// value uses the generic agreement string.
				if (type == 0) {
					// 借款协议
					item_name = getResources().getString(R.string.project_detail_jiekuan) + "("
							+ getResources().getString(R.string.buy) + ")";
				} else {
					item_name = getResources().getString(R.string.project_detail_agreement) + "("
							+ getResources().getString(R.string.buy) + ")";
				}
			} else {
				// Sell rows label the agreement with their own sale date followed by the sell
				// string.
				item_name = getResources().getString(R.string.project_detail_agreement) + "("
						+ format.format(new Date(time_item)) + getResources().getString(R.string.sell) + ")";
			}

			holder.tv_type.setText(item_name);

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_type;
		}
	}

	/** 更新一下数据源 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tv_borrow_name.setText(borrowerName);
				tv_sex.setText(sex);
				tv_age.setText(age);
				tv_merrage.setText(marriage);
				tv_salary.setText(salary);
				tv_job.setText(career);
				tv_city.setText(city);
				tv_for.setText(usage);
				tv_money.setText(money);
				tv_time_start.setText(format.format(new Date(start_time)));
				// A duration of 90 shows as "90天".
				tv_time_deline.setText(deline_time + "天");

				// The adapter is attached only here, after mList holds the purchase row and any
				// sell rows.
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		};
	};
}
