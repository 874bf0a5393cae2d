/*
 * Dialog fragment announcing a successful investment; its only button passes the click and this
 * dialog to the listener set through setmClickBack, and nothing in this class dismisses it.
 * onActivityCreated turns off cancelling by the back key and by outside touches, so the listener
 * decides when it closes.
 */
package com.android.jalnoren.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.jalnoren.R;
import com.zenbeno.util.F;

/**
 * Tells that the investment went through; its one button is handled by the back listener, which
 * closes the dialog itself.
 */
public class FmDlgInvestSucceed extends DialogFragment {

	/**
	 * Listener for the back button; while it is null, the button does nothing.
	 */
	private OnClickDlgListener mClickBack;

	public void setmClickBack(OnClickDlgListener clickBack) {
		this.mClickBack = clickBack;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dlg_invest_succeed, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View btnBack = F.Find(v, R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog itself is passed so the listener can dismiss it.
				if (mClickBack != null)
					mClickBack.onClick(v, FmDlgInvestSucceed.this);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
		// Only the back button closes it.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
	}
}
