/*
 * Shows an update prompt with a description and ok and cancel buttons, plus a force flag that
 * removes the cancel option. newInstance stores both values in the arguments, and setView, called
 * from onCreateView, reads them back and wires the buttons to listeners set beforehand. Cancel
 * notifies its listener and then dismisses, whereas ok only notifies, leaving dismissal to that
 * listener.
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
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;

public class FmDlgNewVersion extends DialogFragment {

	public static FmDlgNewVersion newInstance(String desc, boolean force) {
		FmDlgNewVersion fm = new FmDlgNewVersion();
		Bundle bundle = new Bundle();
		bundle.putString("desc", desc);
		bundle.putBoolean("force", force);
		fm.setArguments(bundle);
		return fm;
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
		final View v = inflater.inflate(R.layout.dlg_new_version, container,
				false);
		getDialog().requestWindowFeature(
				Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setView(v);
		return v;
	}

	private View btnOk, btnCancel;
	private TextView tvDesc;

	private void setView(View view) {
		btnOk = F.Find(view, R.id.btnOk);
		btnCancel = F.Find(view, R.id.btnCancel);
		tvDesc = (TextView) F.Find(view, R.id.tvDesc);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    if (mCancelListener != null)
			        mCancelListener.onClick(v, FmDlgNewVersion.this);
			    dismiss();
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOkListener != null)
					mOkListener.onClick(v, FmDlgNewVersion.this);

			}
		});
		// The default text is used when desc is missing or was stored as null.
		String desc = getArguments().getString("desc", "有新版本");
		tvDesc.setText(desc);
		
		boolean force = getArguments().getBoolean("force", false);
		// Forced mode leaves ok as the only button with a different background; as the dialog is
		// not cancelable, only the ok listener can then close it.
		if (force) {
		    btnCancel.setVisibility(View.GONE);
		    btnOk.setBackgroundResource(R.drawable.btn_dlg_new_version_ok_all);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Back key and outside taps are disabled, so the buttons are the only way to respond.
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnim);
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
	}
}
