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
import android.widget.EditText;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;
import com.zenbeno.util.T;

/**
 * Asks for the login password; ok hands a non-empty password to the listener and closes, cancel
 * closes and tells the cancel listener.
 */
public class FmDlgInput extends DialogFragment {

	public interface PasswordListener {
		void onGetPassword(String password);
	}

	private PasswordListener mPasswordListener;

	public void setPasswordListener(PasswordListener listener) {
		this.mPasswordListener = listener;
	}

	public OnClickDlgListener clickCancel;

	public void setClickCancel(OnClickDlgListener clickCancel) {
		this.clickCancel = clickCancel;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dlg_input, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setView(v);
		return v;
	}

	private EditText edtInput;
	private TextView btnOk, btnCancel;

	private void setView(View view) {
		edtInput = F.Find(view, R.id.edtInput);
		btnOk = F.Find(view, R.id.btnOk);
		btnCancel = F.Find(view, R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (clickCancel != null)
					clickCancel.onClick(v, FmDlgInput.this);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = edtInput.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					T.showShort(getActivity(), "请输入登录密码");
					return;
				}
				dismiss();
				if (mPasswordListener != null)
					mPasswordListener.onGetPassword(password);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
		getDialog().setCanceledOnTouchOutside(false);
	}
}
