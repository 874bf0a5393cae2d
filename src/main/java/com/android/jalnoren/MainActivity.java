package com.android.jalnoren;

import android.content.Intent;
import android.view.View;

import com.android.jalnoren.service.Login2HXService;
import com.jalnoren.base.BasePresentActivity;
import com.jalnoren.base.FmControl;
import com.zenbeno.contract.MainContract;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the home, fixed-term, market and account tabs in one container, and the
 * messages button that opens the conversation and friend screen.
 */
public class MainActivity extends BasePresentActivity<MainContract.Present, MainContract.View>
		implements MainContract.View, View.OnClickListener {

	/**
	 * Also sent by other screens, such as MissionActivity opening the fixed-term tab.
	 */
	public static final String TAB_INDEX = "TAB_INDEX";
	/**
	 * Tab indexes start at 1: selectTab uses index - 1 both in its fragment array and in tabs,
	 * which list home, dingqi, market and account in the same order.
	 */
	public static final int TAB_HOME = 1;
	public static final int TAB_DINGQI = 2;
	public static final int TAB_MARKET = 3;
	public static final int TAB_ACCOUNT = 4;

	/**
	 * The running main screen, so other screens can close it or ask it to switch tabs.
	 */
	public static MainActivity activityInstance;

	private FmControl fmControl;
	private View[] tabs;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// Cleared in onDestroy only while it still points to this screen, so a newer main screen
		// is never cleared by an older one's destroy.
		activityInstance = this;
		tabs = new View[]{F(R.id.tab_home), F(R.id.tab_dingqi), F(R.id.tab_market), F(R.id.tab_account)};
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		F(R.id.tab_msg).setOnClickListener(this);
		fmControl = new FmControl(getSupportFragmentManager(), R.id.container);
		// Unregistered in onDestroy; every subscriber here runs on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		selectTab(getIntent().getIntExtra(TAB_INDEX, TAB_HOME));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent that names a tab switches; any other leaves the current tab.
		if (intent.hasExtra(TAB_INDEX)) {
			selectTab(intent.getIntExtra(TAB_INDEX, TAB_HOME));
		}
	}

	@Override
	protected MainContract.Present createPresent() {
		return new MainContract.Present();
	}

	@Override
	protected MainContract.View getPresentView() {
		return this;
	}

	/**
	 * Shows the tab's fragment and marks its button; an unknown index shows the home tab.
	 */
	public void selectTab(int index) {
		Class[] fragments = {FmHome.class, FmRegular.class, FmMarket.class, FmAccount.class};
		// Out-of-range values such as 0 or 5 fall back to home instead of indexing outside the
		// arrays.
		if (index < TAB_HOME || index > TAB_ACCOUNT) {
			index = TAB_HOME;
		}
		fmControl.setSelectFm(fragments[index - 1].getName());
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_home:
				selectTab(TAB_HOME);
				break;
			case R.id.tab_dingqi:
				selectTab(TAB_DINGQI);
				break;
			case R.id.tab_market:
				selectTab(TAB_MARKET);
				break;
			case R.id.tab_account:
				selectTab(TAB_ACCOUNT);
				break;
			case R.id.tab_msg:
				if (checkLogin(false)) {
					openActivity(MsgFriendActivity.class);
				}
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToHomeTab(Event.GoToHomeTab opt) {
		selectTab(TAB_HOME);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
		selectTab(TAB_DINGQI);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToMarketTab(Event.GoToMarketTab opt) {
		selectTab(TAB_MARKET);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToAccountTab(Event.GoToAccountTab opt) {
		selectTab(TAB_ACCOUNT);
	}

	/**
	 * The account tab opens the product's account screen itself. A tab that this selection makes
	 * registers after the event has gone by, so it is handed the event once it is made.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToInvestAccount(Event.GoToInvestAccount opt) {
		// Checked before selectTab, which may create the account fragment.
		boolean made = getSupportFragmentManager().findFragmentByTag(FmAccount.class.getName()) != null;
		selectTab(TAB_ACCOUNT);
		if (!made) {
			// Runs the pending add now, so the new fragment can be found under the class name
			// selectTab passed to setSelectFm.
			getSupportFragmentManager().executePendingTransactions();
			((FmAccount) getSupportFragmentManager().findFragmentByTag(FmAccount.class.getName())).onGoToInvestAccount(opt);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToFixedAccount(Event.GoToFixedAccount opt) {
		selectTab(TAB_ACCOUNT);
	}

	@Override
	public void startLoginHxService() {
		startService(new Intent(this, Login2HXService.class));
	}

	@Override
	public void navToAccountUpActivity(int step) {
		AccountUpdateActivity.navTothis(this, step);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy() so no event reaches a screen that is being
		// destroyed.
		EventBus.getDefault().unregister(this);
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
