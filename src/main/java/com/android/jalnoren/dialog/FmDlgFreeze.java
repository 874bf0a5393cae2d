/*
 * Dialog fragment that shows a fixed note about funds frozen after a withdrawal request, with one
 * ok button that dismisses it. onCreateView builds the untitled, transparent-backed window and its
 * content, and onActivityCreated sets the window's animation style.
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

/**
 * Explains the frozen amount of the account; ok closes it.
 */
public class FmDlgFreeze extends DialogFragment {

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dlg_freeze, container, false);
		// A window feature must be requested before the dialog's content is set, so it is done
		// here in onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tvDesc = F.Find(v, R.id.tvDesc);
		tvDesc.setText("为保障资金交易安全，提现申请提交后，系统将会冻结该笔资金及相应手续费10分钟，到账后解冻。");
		View btnOk = F.Find(v, R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
	}
}
