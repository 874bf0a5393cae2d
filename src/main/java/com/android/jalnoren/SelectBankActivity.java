/*
 * Lets the user pick a bank from a fixed list in a single-choice dialog, fetches the server's
 * card-binding tips for that bank, and continues to BoundCardActivity. The dialog's chosen index
 * selects both the display name and the bank id from two parallel arrays. Confirming is refused
 * until a bank has been picked. The tips request runs on a background thread and updates the
 * description on the UI thread.
 */
package com.android.jalnoren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.server.ServerProxy;
import com.android.jalnoren.utils.OnionProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择开户行 并显示相关信息
 * 
 */
public class SelectBankActivity extends BaseActivity {
	/** 显示 银行名称 */
	private TextView text_bank;
	/** 点击选择银行 */
	private RelativeLayout layout_select_bank;
	/** 显示绑卡的一些说明 */
	private TextView tv_desc;
	/** 显示全部银行列表 */
	private TextView tv_show_all_bank;
	/** 确认按钮 */
	private Button btn_confirm;

	private OnionProgressDialog pd;
	private Map<String, Object> map = new HashMap<>();
	/** 服务器返回的状态编码 */
	private String resultCode;
	/** 服务器返回的错误信息 */
	private String resultMessage;
	private String mDataStr;

	/** 银行名称是否已经选择了 */
	private boolean isBankNameSet = false;

	/**
	 * 当前选择银行的名称
	 */
	private String mBankName;
	/**
	 * 当前选择银行的ID
	 */
	private String mBankId;

	/**
	 * Parallel to mbankIds: index i of one corresponds to index i of the other, e.g. index 4 gives
	 * "招商银行" and "CMB", so both arrays must keep the same length and order.
	 */
	private String[] mbankList = { "中国工商银行", "中国农业银行", "中国建设银行", "中国银行", "招商银行", "兴业银行", "华夏银行", "平安银行", "中信银行", "中国光大银行", "中国民生银行", "中国邮储银行", "广东发展银行", "上海银行", "浦东发展银行" };
	private String[] mbankIds = { "ICBC", "ABC", "CCB", "BOC", "CMB", "CIB", "HXB", "SZPAB", "CITIC", "CEB", "CMBC", "PSBC", "GDB", "BOS", "SPDB" };

	/**
	 * -1 means nothing is selected yet; a tap on a list item stores its index here.
	 */
	int yourChose = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		text_bank = (TextView) findViewById(R.id.bank_text);

		layout_select_bank = (RelativeLayout) findViewById(R.id.select_bank_layout);
		layout_select_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSinChosDia();
			}
		});

		tv_desc = (TextView) findViewById(R.id.tv_desc);

		tv_show_all_bank = (TextView) findViewById(R.id.tv_show_all_bank);
		tv_show_all_bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btn_confirm = (Button) findViewById(R.id.id_bound_card_next_btn);
	}

	/**
	 * 银行列表对话框
	 */
	private void showSinChosDia() {
		// Reset each time the dialog opens, so a pick from an earlier dialog is not reused.
		yourChose = -1;
		AlertDialog.Builder sinChosDia = new AlertDialog.Builder(this);
		sinChosDia.setTitle("请选择开户行:");
		sinChosDia.setSingleChoiceItems(mbankList, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				yourChose = which;
			}
		});
		sinChosDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK without selecting a row changes nothing and sends no request.
				if (yourChose != -1) {
					text_bank.setText(mbankList[yourChose]);
					text_bank.setTextColor(getResources().getColor(R.color.common_text_color));
					isBankNameSet = true;

					mBankName = mbankList[yourChose];

					mBankId = mbankIds[yourChose];

					// 网络请求，显示所选择银行的相关信息
					getBankInfo();
				}
			}
		});

		final AlertDialog mDialog = sinChosDia.create();
		mDialog.show();

		// 设置对话框显示尺寸
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog is widened to 90% of the display width, e.g. a 1080-pixel display gives 972.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		mDialog.getWindow().setAttributes(p); // 设置生效

	}

	/**
	 * 绑卡信息
	 */
	private void getBankInfo() {

		pd = OnionProgressDialog.createDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("数据加载中");
		pd.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the chosen name and id together; the blocking call stays off the main
				// thread.
				map = ServerProxy.bindcardTips(mBankName, mBankId);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Guarded because onDestroy may already have dismissed the dialog.
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						if (map.isEmpty()) {
							Toast.makeText(getApplicationContext(), "服务器响应超时了", 2000).show();

						} else {
							resultCode = map.get("code").toString();
							if ("0".equals(resultCode)) {
								// On success the "data" value is shown as plain text in the
								// description view.
								mDataStr = map.get("data").toString();
								tv_desc.setText(mDataStr);
								tv_desc.setVisibility(View.VISIBLE);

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

	/**
	 * 确认银行选择信息
	 * 
	 * @param view
	 */
	public void confirm(View view) {
		// 点击下一步，开户行名称必填，要下拉选择银行列表
		if (!isBankNameSet) {
			// Takes a View so it can act as a click handler; it proceeds only once a bank has been
			// chosen in the dialog.
			Toast.makeText(this, R.string.bound_card_bank_name_empty, Toast.LENGTH_SHORT).show();

		} else {
			// The next screen receives the chosen name and id under the extras "mBankName" and
			// "mBankId".
			startActivity(new Intent(SelectBankActivity.this, BoundCardActivity.class).putExtra("mBankName", mBankName).putExtra("mBankId", mBankId));
		}

	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the activity is destroyed so its window is not
		// left attached to a finished activity.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
