/*
 * Home screen fragment that serves as the view for a home presenter. initViews wires taps on the
 * rate, invest, onion and experience-money views to other screens. initData creates the presenter
 * and gives it the same click handler that the app bar's right button uses. The presenter calls
 * back into showExpMoney, hideExpMoney, showAds and the unread-ad methods. Lifecycle hooks drive
 * it: onResume and onHiddenChanged ask for a refresh, and onDestroyView ends it.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.FmBase;
import com.android.jalnoren.dialog.FmDlgGuide;
import com.android.jalnoren.utils.FormatUtil;
import com.zenbeno.agera.tool.AgeraException;
import com.zenbeno.agera.tool.Ageras;
import com.zenbeno.contract.HomeContract;
import com.zenbeno.model.OwnerModel;
import com.zenbeno.model.bean.AdBean;
import com.zenbeno.model.bean.HomeLinksBean;
import com.zenbeno.model.bean.ProductConfigBean;
import com.zenbeno.util.DensityUtil;
import com.zenbeno.util.T;

public class FmHome25 extends FmBase implements HomeContract.View {
	/**
	 * Request code for the ad gallery opened by showAds. When that screen returns, the presenter
	 * is asked to recount unread ads, whatever the result code.
	 */
	public static final int REQUEST_SHADE_AD = 2;
	private TextView tvExpMoney;
	private View vRate, vOnion, vInvest;
	/**
	 * Created in initData and handed to both the app bar's right button and the presenter's ad
	 * setup, so the two share one handler.
	 */
	private Ageras.OnClickReser click;

	private HomeContract.Present mPresent;
	private Appbar appbar;

	@Override
	protected int getLayoutId() {
		return R.layout.fm_home25;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		vRate = F(R.id.tvRate);
		tvExpMoney = F(R.id.tvExpMoney);
		vInvest = F(R.id.ibtnInvest);
		vOnion = F(R.id.llOnion);
		appbar = F(R.id.appbar);

		vRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(ProductDetailsActivity.class);

			}
		});
		vOnion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "洋葱先生是谁");
				bundle.putString("url", AlaApplication.who_url);
				openActivity(WebActivity.class, bundle);

			}
		});

		vInvest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(ProductDetailsActivity.class);

			}
		});

		tvExpMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 is matched in onActivityResult, which hides this view once that
				// screen returns RESULT_OK.
				openActivityForResult(ExpMoneyActivity.class, 1);

			}
		});

		// Shows the first-run guide anchored to the invest button; see showGuide1.
		showGuide1();

	}

	@Override
	protected void initData() {
		super.initData();
		click = new Ageras.OnClickReser();
		appbar.setClickRightListener(click);
		mPresent = new HomeContract.Present();
		mPresent.onCreate(this);
		mPresent.initAd(click);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				tvExpMoney.setVisibility(View.INVISIBLE);
				tvExpMoney.setClickable(false);
			}
		}
		// This check sits outside the RESULT_OK test, so the unread state is refreshed however the
		// gallery was closed, including a back press that returns RESULT_CANCELED.
		if (requestCode == REQUEST_SHADE_AD) {
			mPresent.updateUnRead();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPresent.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// mPresent is only set in initData, so it is null if visibility changes before then. The
		// refresh runs only when the fragment becomes visible.
		if (!hidden && mPresent != null) {
			mPresent.refresh(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment still gets onResume along with its host. The refresh is skipped here
		// and left to onHiddenChanged when the fragment is shown.
		if (!isHidden()) {
			mPresent.refresh(false);
		}
	}

	@Override
	public void onFail(Throwable e) {
		// Errors appear as a short toast only when the user status is anything other than the
		// not-registered state. Not-registered users see nothing.
		if (AlaApplication.getInstance().getUserStatus() != OwnerModel.STATE_NOT_REGISTER)
			T.showShort(getActivity(), AgeraException.getErrorMsg(e));

	}

	@Override
	public void showExpMoney(String money) {
		tvExpMoney.setVisibility(View.VISIBLE);
		tvExpMoney.setClickable(true);
		// money must parse as a double; for example "1000" becomes 1000.0 and is formatted by
		// FORMAT_MONEY_COMMON. A non-numeric string throws NumberFormatException here.
		String s = FormatUtil.FORMAT_MONEY_COMMON.format(Double.valueOf(money));
		tvExpMoney.setText(getResources().getString(R.string.tv_exp_money_usable,
				s));

	}

	@Override
	public void hideExpMoney() {
		tvExpMoney.setClickable(false);
		tvExpMoney.setVisibility(View.INVISIBLE);
	}

	@Override
	public void showAds(AdBean ad) {
		// The ad travels as the "data" extra, so AdBean must be Serializable or Parcelable for a
		// putExtra overload to accept it.
		Intent intent = new Intent(getActivity(), GalleryActivity.class);
		intent.putExtra("data", ad);
		startActivityForResult(intent, REQUEST_SHADE_AD);
	}

	private void showGuide1() {
		// The flag is cleared before the dialog is shown, so the guide appears only once per
		// stored flag, even if the views are built again.
		if (AlaApplication.getInstance().isUserGuide("userGuide1")) {
			AlaApplication.getInstance().setUserGuide("userGuide1", false);
			// The horizontal offset is minus 12 dp converted to pixels and the vertical offset is
			// 0. The reference view supplied below is the invest button.
			FmDlgGuide guide = FmDlgGuide.newInstance(R.layout.dlg_guide1, null,
					-DensityUtil.dp2px(getActivity(), 12), 0);
			guide.setmRefView(new FmDlgGuide.IGetRefView() {

				@Override
				public View getRefView() {
					return vInvest;
				}
			});
			guide.show(getFragmentManager(), "userGuide1");
		}
	}

	/** This version's home has no product-config or link views, so these results are not shown. */
	@Override
	public void showProductConfig(ProductConfigBean bean) {
	}

	@Override
	public void showHomeLinks(HomeLinksBean linksBean) {
	}

	@Override
	public void showWeb(int index, HomeLinksBean homeLink) {
	}

	@Override
	public void showNoReadAd() {
		// While unread ads exist, the right app-bar icon switches to the notice drawable;
		// hideNoReadAd puts back the plain gift drawable.
		appbar.setRightImg(R.drawable.home_top_gift_notice);

	}

	@Override
	public void hideNoReadAd() {
		appbar.setRightImg(R.drawable.home_top_gift);

	}



}
