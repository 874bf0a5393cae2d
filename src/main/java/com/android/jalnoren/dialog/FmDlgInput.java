package com.android.jalnoren.dialog;

import android.view.View;

import com.android.jalnoren.R;

/**
 * Asks for the login password; ok hands a non-empty password to the listener and closes, cancel
 * closes and tells the cancel listener.
 */
public class FmDlgInput extends FmDlgPassword {

	public OnClickDlgListener clickCancel;

	public FmDlgInput() {
		// The password dialog with the input layout, its edit box and the login-password message
		// for an empty entry.
		super(R.layout.dlg_input, R.id.edtInput, "请输入登录密码");
	}

	public void setClickCancel(OnClickDlgListener clickCancel) {
		this.clickCancel = clickCancel;
	}

	/**
	 * Runs after cancel has already dismissed the dialog. v is the cancel button.
	 */
	@Override
	protected void cancelled(View v) {
		if (clickCancel != null)
			clickCancel.onClick(v, this);
	}
}
