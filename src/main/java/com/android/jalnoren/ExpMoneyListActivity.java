/*
 * Shows a list of experience-money entries and reacts to the presenter, which decides when
 * loading, list content, no-data and reload states appear. The presenter gets the list adapter
 * from setListAdapter, and each row is styled by its status code. Row taps, reload and invite taps
 * go to the presenter. EventBus registration in initDatas is paired with unregistration in
 * onDestroy. A child result with request code 1 and RESULT_OK refreshes the list and passes
 * RESULT_OK on to this activity's own caller.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BasePresentActivity;
import com.android.jalnoren.utils.FormatUtil;
import com.android.jalnoren.view.LoadingView;
import com.zenbeno.commonadapter.CommonAdapter;
import com.zenbeno.commonadapter.Convert;
import com.zenbeno.commonadapter.ViewHolder;
import com.zenbeno.contract.ExpMoneyContract;
import com.zenbeno.event.Event;
import com.zenbeno.model.bean.ExpMoneyBean;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpMoneyListActivity extends BasePresentActivity<ExpMoneyContract.EntryPresent, ExpMoneyContract.EntryView>
		implements ExpMoneyContract.EntryView {
	private Appbar appbar;
	private ListView lv;
	private LoadingView vLoading;
	/**
	 * Container around the loading view: visible while loading and when there is no data, hidden
	 * once list content is shown.
	 */
	private View vgLoad;
	private View vgInvite;
	private View btnInvite;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_exp_money_list;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		appbar = F(R.id.appbar);
		lv = F(R.id.lv);
		vLoading = F(R.id.vLoading);

		vgLoad = F(R.id.vgLoad);
		vgInvite = F(R.id.vgInvite);
		btnInvite = F(R.id.btnInvite);

		// No header views are added to lv here, so the tapped position is the item's index in the
		// adapter, and the presenter uses it to pick the entry.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPresent.clickExpList(position);
			}
		});
		vLoading.setReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresent.refresh();
			}
		});
		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresent.clickLinks();
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Registering here lets onGoToAccountHome receive events; onDestroy unregisters so the bus
		// keeps no reference to a destroyed activity.
		EventBus.getDefault().register(this);
	}

	@Override
	public CommonAdapter<ExpMoneyBean> setListAdapter() {
		CommonAdapter<ExpMoneyBean> adapter = new CommonAdapter<>(this, R.layout.item_exp_money, new Convert<ExpMoneyBean>() {
			@Override
			public void convert(ViewHolder holder, ExpMoneyBean data, int position) {
				int status = data.getStatus();
				TextView tvStatus = (TextView) holder.getView(R.id.tvExpStatus);
				TextView tvExpMoney = (TextView) holder.getView(R.id.tvExpMoney);
				Resources res = getResources();

				// getAmount is parsed as a double, so a non-numeric amount throws
				// NumberFormatException; the formatted number and the unit suffix are combined by
				// createBigSmallSpan with factor 0.7.
				tvExpMoney.setText(FormatUtil.createBigSmallSpan(FormatUtil.FORMAT_MONEY_COMMON.format(Double.parseDouble(data.getAmount())), "元体验金", 0.7));
				String format = "有效期: %s-%s";
				// Status 2 keeps the same start-end pattern but uses a different label.
				if (status == 2) {
					format = "体验时限: %s-%s";
				}
				Calendar c = Calendar.getInstance();
				// Start and end are strings holding epoch milliseconds; one Calendar is reused, so
				// the start is formatted before the end time overwrites it.
				c.setTimeInMillis(Long.parseLong(data.getTimeinusestart()));
				String start = FormatUtil.FORMAT_DAY_DOT.format(c.getTime());
				c.setTimeInMillis(Long.parseLong(data.getTimeinuseend()));
				String end = FormatUtil.FORMAT_DAY_DOT.format(c.getTime());
				holder.setText(R.id.tvExpTime, String.format(format, start, end));

				tvStatus.setText(data.getStatusDesc());
				// 1: unused (orange), 2: in use (blue), otherwise used/expired (gray)
				if (status == 1) {
					holder.setImageResource(R.id.ivHead, R.drawable.account_invest_strip_orange);
					tvStatus.setBackgroundResource(R.drawable.union_money_orange);
					tvExpMoney.setTextColor(res.getColor(R.color.theme_red));
				} else if (status == 2) {
					holder.setImageResource(R.id.ivHead, R.drawable.account_invest_strip_blue);
					tvStatus.setBackgroundResource(R.drawable.union_money_using);
					tvExpMoney.setTextColor(res.getColor(R.color.theme_blue));
				} else {
					holder.setImageResource(R.id.ivHead, R.drawable.account_invest_strip_gray);
					tvStatus.setBackgroundResource(R.drawable.union_money_used);
					tvExpMoney.setTextColor(res.getColor(R.color.gray));
				}
			}
		});
		lv.setAdapter(adapter);
		return adapter;
	}

	@Override
	public void navToExpmoneyDetail(ExpMoneyBean bean) {
		ExpMoneyActivity.navForResult(this, bean);
	}

	@Override
	public void showNoData() {
		// vgLoad is kept visible so the no-content message shows, and the invite area appears only
		// in this state.
		vLoading.showNoContent("亲爱的葱粉，只有新用户才有体验金哦，\n赶快邀请好友送朋友5000元体验金");
		vgLoad.setVisibility(View.VISIBLE);
		vgInvite.setVisibility(View.VISIBLE);
	}

	@Override
	public void showReload() {
		vLoading.showReload();
	}

	@Override
	public void showLoading() {
		vgLoad.setVisibility(View.VISIBLE);
		// The invite area is hidden at each load so it does not linger from an earlier no-data
		// result.
		vgInvite.setVisibility(View.GONE);
		vLoading.showLoading("加载中");
	}

	@Override
	public void showListData() {
		vLoading.showContent();
		// Hiding the overlay reveals lv; vgInvite is left as showLoading set it.
		vgLoad.setVisibility(View.GONE);
	}

	@Override
	public void showWeb(String url) {
		WebActivity.navToThis(this, url, "邀请好友");
	}

	@Override
	protected ExpMoneyContract.EntryPresent createPresent() {
		return new ExpMoneyContract.EntryPresent();
	}

	@Override
	protected ExpMoneyContract.EntryView getPresentView() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1 is handled here: the list is reloaded and RESULT_OK
		// is set so this activity's caller also sees the change; every other result goes to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1: {
					mPresent.refresh();
					setResult(RESULT_OK);
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// = EVENTbus =============================================
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToAccountHome(Event.GoToAccountTab opt) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in initDatas.
		EventBus.getDefault().unregister(this);
	}
}
