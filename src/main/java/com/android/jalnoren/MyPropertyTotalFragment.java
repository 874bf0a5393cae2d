/*
 * Shows the user's assets as three labelled amounts and a three-slice pie chart: invested money,
 * wallet balance, and an onion count converted to money, with the grand total in the chart's
 * centre. initData first reads cached values from OwnerDao and draws at once when all three are
 * present. Otherwise it fetches them on a background thread and draws on the UI thread. The string
 * fields carry the values from either source into initUI. Each of the three rows opens its own
 * detail screen.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.FmBase;
import com.jalnoren.mychat.db.OwnerDao;
import com.android.jalnoren.server.ServerProxy;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPropertyTotalFragment extends FmBase implements View.OnClickListener {

	// 投资金额，钱包金额，洋葱金额 图标的颜色 
	public static final int COLOR_BLUE = Color.parseColor("#38c2c4");
	public static final int COLOR_YELLOW = Color.parseColor("#ffbe43");
	public static final int COLOR_RED = Color.parseColor("#ff7249");

	private PieChart mChart;
	/**
	 * Order matches the entry indexes in generatePieData: 0 invest is blue, 1 wallet is yellow, 2
	 * onion is red.
	 */
	private int[] colors = { COLOR_BLUE, COLOR_YELLOW, COLOR_RED };
	/**
	 * These strings are passed to Double.parseDouble in initUI, so they must hold plain numbers
	 * with no grouping commas.
	 */
	private String str_money_invest;
	private String str_money_account;
	private String str_onion_total;
	private String str_money_total;

	private TextView tv_money_invest;
	private TextView tv_money_account;
	private TextView tv_money_onion;
	private RelativeLayout layout_invest_project;
	private RelativeLayout layout_money_detail;
	private RelativeLayout layout_onion_detail;
	private OwnerDao ownerDao;
	
	private String userInfoCode;
	private String userInfoMessage;
	private Map<String, Object> userInfoMap = new HashMap<String, Object>();

	/**
	 * Has no grouping, so its output parses back as a double: 1234.5 gives "1234.50".
	 * decimalFormatFinal is for display: 1234567.5 gives "1,234,567.50".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	DecimalFormat decimalFormatFinal = new DecimalFormat(",###,##0.00");
	DecimalFormat decimalFormatOnionFinal = new DecimalFormat(",###,###");
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_property_total_pie;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		tv_money_invest = (TextView) view.findViewById(R.id.tv_money_invest);
		tv_money_account = (TextView) view.findViewById(R.id.tv_money_account);
		tv_money_onion = (TextView) view.findViewById(R.id.tv_money_onion);
		layout_invest_project = (RelativeLayout) view
				.findViewById(R.id.layout_invest_project);
		layout_money_detail = (RelativeLayout) view
				.findViewById(R.id.layout_money_detail);
		layout_onion_detail = (RelativeLayout) view
				.findViewById(R.id.layout_onion_detail);
		mChart = (PieChart) view.findViewById(R.id.pieChart);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here because the layouts were found earlier in initViews.
		layout_invest_project.setOnClickListener(this);
		layout_money_detail.setOnClickListener(this);
		layout_onion_detail.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		ownerDao = OwnerDao.getInstance();
		str_money_invest = ownerDao.getMoneyInvest();
		str_money_account = ownerDao.getBalance();
		str_onion_total = ownerDao.getOnionCount();

		// TextUtils.isEmpty is true for null or "". If any single cached value is missing, all
		// three are fetched again.
		if (!TextUtils.isEmpty(str_money_invest)
				&& !TextUtils.isEmpty(str_money_account)
				&& !TextUtils.isEmpty(str_onion_total)) {
			initUI();
		} else {
			getUserInfoFromServer();
		}
	}

	// 初始化界面
	private void initUI() {
		// Returns when the fragment is no longer attached, which can happen when the server reply
		// arrives late.
		if (getActivity() == null) {
			return;
		}
		tv_money_invest.setText(decimalFormatFinal.format(Double
				.parseDouble(str_money_invest)));
		tv_money_account.setText(decimalFormatFinal.format(Double
				.parseDouble(str_money_account)));
		// The onion count is divided by 100 to get its money value: 250 becomes 2.5 and is shown
		// as "2.50".
		String str_onion_total_to_money = String.valueOf(Double.parseDouble(str_onion_total) / 100);
		tv_money_onion
				.setText(decimalFormatFinal
						.format(Double
								.parseDouble(str_onion_total_to_money)));

		Double money_invest = Double.parseDouble(str_money_invest);
		Double money_account = Double.parseDouble(str_money_account);
		Double money_onion = Double.parseDouble(str_onion_total_to_money);
		// For example, 1000 + 200.5 + 2.5 = 1203.0 gives "1,203.00". This overwrites any total
		// that was set from the server reply.
		Double money_total = money_invest + money_account + money_onion;
		str_money_total = decimalFormatFinal.format(money_total);

		mChart.setDescription("");
		mChart.setCenterText(generateCenterText());
		mChart.setCenterTextSize(12f);// 设置圆盘中间的字体大小

		mChart.setHoleRadius(80f);

		// 添加数据
		mChart.setData(generatePieData(money_invest, money_account, money_onion));
		// 刷新数据
		mChart.invalidate();// 刷新

		mChart.getLegend().setEnabled(false);// 隐藏数据集名称

	}

	private SpannableString generateCenterText() {
		String str_space = "      ";
		String str = str_money_total;
		String str_end = "资产总额 (元)";
		// Builds three lines: blank padding, the total, then the label. With 6 spaces and
		// "1,203.00", the large blue span runs from 6 to 15, covering the newline and the total.
		// The grey span covers the rest.
		SpannableString s = new SpannableString(str_space + "\n" + str + "\n"
				+ str_end);
		s.setSpan(new RelativeSizeSpan(2f), str_space.length(),
				str_space.length() + str.length() + 1, 0);
		s.setSpan(new ForegroundColorSpan(COLOR_BLUE), str_space.length(),
				str_space.length() + str.length() + 1, 0);
		s.setSpan(
				new ForegroundColorSpan(Color.GRAY),
				str_space.length() + str.length() + 1, s.length(), 0);
		return s;
	}

	protected PieData generatePieData(double money_invest,
			double money_account, double onion_money) {
		int count = 3;

		ArrayList<Entry> entries1 = new ArrayList<Entry>();

		// When the total is 0, every ratio is 0/0 = NaN, so each slice falls to 0.01 and the three
		// come out equal.
		double total = money_invest + money_account + onion_money;
		// 设置图形数据，每部分至少占 1%（总额为 0 时同样处理）

		// 投资金额
		float value1 = (float) (money_invest / total);
		// With 1000, 200.5 and 2.5, the ratios are about 0.831, 0.167 and 0.002. The last is
		// raised to 0.01, so the slices no longer sum to exactly 1.
		if (Float.isNaN(value1) || value1 < 0.01) {
			value1 = 0.01f;
		}
		// The second argument is the slice's x index, which pairs it with xVals and colors.
		entries1.add(new Entry(value1, 0));

		// 钱包金额
		float value2 = (float) (money_account / total);
		if (Float.isNaN(value2) || value2 < 0.01) {
			value2 = 0.01f;
		}
		entries1.add(new Entry(value2, 1));

		// 洋葱金额
		float value3 = (float) (onion_money / total);
		if (Float.isNaN(value3) || value3 < 0.01) {
			value3 = 0.01f;
		}
		entries1.add(new Entry(value3, 2));

		// 设置图形名称
		ArrayList<String> xVals = new ArrayList<String>();
		// One empty label per slice, so no slice names are shown.
		for (int i = 0; i < count; i++) {
			xVals.add("");
		}

		PieDataSet ds1 = new PieDataSet(entries1, "");
		ds1.setColors(colors);
		ds1.setSliceSpace(2f);// 设置每一部分之间的间隙宽度
		ds1.setDrawValues(false);

		PieData d = new PieData(xVals, ds1);
		return d;
	}

	@Override
	public void onClick(View v) {
		// Each row opens its detail activity. Any other view id does nothing.
		switch (v.getId()) {
		case R.id.layout_invest_project:// 投资项目
			startActivity(new Intent(getActivity(),
					InvestProjectDetaiActivity25.class));
			break;
		case R.id.layout_money_detail:// 钱包明细
			startActivity(new Intent(getActivity(), MoneyDetailActivity.class));
			break;
		case R.id.layout_onion_detail:// 洋葱明细
			startActivity(new Intent(getActivity(), OnionDetailActivity.class));
			break;

		default:
			break;
		}
	}
	
	public void getUserInfoFromServer(){
		final String idStr =  AlaApplication.getInstance().getUserId_2();
		// Without a usable id, no request is made and the amounts stay blank.
		if (idStr == null || "".equals(idStr) || "0".equals(idStr)) {
			return;
		}
		// Long.parseLong throws NumberFormatException if the id is not numeric.
		final Long[] userId = { Long.parseLong(idStr) };
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The reply is stored in a field that the UI-thread
				// runnable below reads.
				userInfoMap = ServerProxy.getUserInfo(68719476735L, userId);
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty reply is reported as a server timeout.
						if (userInfoMap.isEmpty()) {
							Toast.makeText(getActivity(), "服务器响应超时",
									Toast.LENGTH_SHORT).show();
						} else {
							// Code "0" means success. The amounts are read from the first object
							// of the "data" array.
							userInfoCode = userInfoMap.get("code").toString();
							if ("0".equals(userInfoCode)) {
								try {
									JSONObject mData = ((JSONArray) userInfoMap
											.get("data")).getJSONObject(0);
									// These use the ungrouped format so that initUI can parse them
									// again. The total set here is recomputed by initUI.
									str_money_total = decimalFormat.format(Double.parseDouble(mData.getString("capitalAmount")));
									str_money_invest = decimalFormat.format(Double.parseDouble(mData.getString("investAmount")));
									str_money_account = decimalFormat.format(Double.parseDouble(mData.getString("balance")));
									// onionCount is narrowed to int before being stored as text.
									str_onion_total = String.valueOf((int) mData.getLong("onionCount"));
									initUI();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (AlaApplication.ERROR_INVALID_SESSION
									.equals(userInfoCode)) {
								// An invalid-session code prompts the user to log in again instead
								// of showing a message.
								showRelogin();
							} else {
								// Any other code shows the server's own message.
								userInfoMessage = userInfoMap.get("message")
										.toString();
								Toast.makeText(getActivity(), userInfoMessage,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}).start();
	}
}
