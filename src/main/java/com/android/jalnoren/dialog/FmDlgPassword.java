/*
 * Dialog fragment that reads a password from an edit box and hands it on after trimming; the
 * layout, the edit box id and the empty-input message are fixed by the constructor, so subclasses
 * reuse the same flow with another layout. onCreateView inflates the layout and setView wires the
 * buttons: ok rejects blank input and otherwise dismisses before notifying the listener, while
 * cancel dismisses and then calls the cancelled hook.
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;
import com.zenbeno.util.T;

/**
 * Asks for the pay password; ok hands a non-empty password to the listener and closes, cancel
 * closes and calls cancelled.
 */
public class FmDlgPassword extends DialogFragment {

	/**
	 * Set once by the constructor and read in onCreateView and setView.
	 */
	private final int layoutId, editId;
	private final String emptyMessage;

	public FmDlgPassword() {
		this(R.layout.dlg_password, R.id.edtPassword, "请输入支付密码");
	}

	/** A password dialog of another layout, its edit box and the toast for an empty password. */
	protected FmDlgPassword(int layoutId, int editId, String emptyMessage) {
		this.layoutId = layoutId;
		this.editId = editId;
		this.emptyMessage = emptyMessage;
	}

	public interface PasswordListener {
		void onGetPassword(String password);
	}

	private PasswordListener mPasswordListener;

	public void setPasswordListener(PasswordListener listener) {
		this.mPasswordListener = listener;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(layoutId, container, false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setView(v);
		return v;
	}

	private EditText edtPassword;
	private TextView btnOk, btnCancel;

	private void setView(View view) {
		edtPassword = F.Find(view, editId);
		btnOk = F.Find(view, R.id.btnOk);
		btnCancel = F.Find(view, R.id.btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				cancelled(v);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces counts as empty and a padded password is sent
				// without its outer spaces.
				String password = edtPassword.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					T.showShort(getActivity(), emptyMessage);
					return;
				}
				// Dismissed before the listener runs; with no listener set, ok only closes.
				dismiss();
				if (mPasswordListener != null)
					mPasswordListener.onGetPassword(password);
			}
		});
	}

	/** Called after cancel closed the dialog. */
	protected void cancelled(View v) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
		// Outside touches do not close it; the back key still can, and that path does not call
		// cancelled.
		getDialog().setCanceledOnTouchOutside(false);
	}
}
