/*
 * Shows a borderless two-button prompt with a description, built from a description and an
 * optional ok label stored in the arguments. setView, called from onCreateView, fills the texts
 * and wires both buttons to the listeners set through setOkListener and setCancelListener. Cancel
 * dismisses before notifying its listener, while ok only notifies, so the ok listener decides
 * whether the dialog closes.
 */
package com.android.jalnoren.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;

public class FmDlgIncomeLift extends DialogFragment {

	public static FmDlgIncomeLift newInstance(String desc, String btnOk) {
		FmDlgIncomeLift fm = new FmDlgIncomeLift();
		Bundle bundle = new Bundle();
		bundle.putString("desc", desc);
		// A null or empty label is not stored, so the layout's own ok text stays; the one-argument
		// overload relies on this by passing an empty string.
		if (!TextUtils.isEmpty(btnOk))
			bundle.putString("btnOk", btnOk);
		fm.setArguments(bundle);
		return fm;
	}

	public static FmDlgIncomeLift newInstance(String desc) {
		return newInstance(desc, "");
	}

	private OnClickDlgListener mOkListener;

	public void setOkListener(OnClickDlgListener listener) {
		this.mOkListener = listener;
	}

	private OnClickDlgListener mCancelListener;

	public void setCancelListener(OnClickDlgListener listener) {
		this.mCancelListener = listener;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dlg_income_lift, container,
				false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setView(v);
		return v;
	}

	private TextView btnOk, btnCancel, tvDesc;

	private void setView(View view) {
		btnOk = F.Find(view, R.id.btnOk);
		btnCancel = F.Find(view, R.id.btnCancel);
		tvDesc = F.Find(view, R.id.tvDesc);
		// Missing keys read as empty, and empty values leave the layout's texts untouched.
		String desc = getArguments().getString("desc", "");
		String strOk = getArguments().getString("btnOk", "");

		if (!TextUtils.isEmpty(desc)) {
			tvDesc.setText(desc);
		}

		if (!TextUtils.isEmpty(strOk)) {
			btnOk.setText(strOk);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mCancelListener != null)
					mCancelListener.onClick(v, FmDlgIncomeLift.this);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOkListener != null)
					mOkListener.onClick(v, FmDlgIncomeLift.this);

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With cancelling disabled, back key and outside taps do nothing and only the buttons
		// react.
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
	}
}
