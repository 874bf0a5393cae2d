/*
 * Shows a borderless dialog with a message line and up to three text buttons (ok, cancel, middle).
 * newInstance stores a Serializable Builder holding the message and labels in the arguments, and
 * setView, called from onCreateView after inflation, reads it back, fills the message and hides
 * each button whose label is null or empty. Click listeners are kept only in fields and must be
 * set before the view is created.
 */
package com.android.jalnoren.dialog;

import android.content.DialogInterface;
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
import com.zenbeno.util.ScreenUtil;

import java.io.Serializable;

public class FmDlgCommon extends DialogFragment {

	public OnClickDlgListener clickOk;

	public void setClickOk(OnClickDlgListener clickOk) {
		this.clickOk = clickOk;
	}

	public OnClickDlgListener clickCancel;

	public void setClickCancel(OnClickDlgListener clickCancel) {
		this.clickCancel = clickCancel;
	}

	public OnClickDlgListener clickMiddle;

	public void setClickMiddle(OnClickDlgListener clickMiddle) {
		this.clickMiddle = clickMiddle;
	}

	/**
	 * Message and labels travel through the argument Bundle, which is why the class is
	 * Serializable.
	 */
	public static class Builder implements Serializable {
		public String content;
		public String ok;
		public String cancel;
		public String middle;

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setOkButton(String ok) {
			this.ok = ok;
			return this;
		}

		public Builder setCancelButton(String cancel) {
			this.cancel = cancel;
			return this;
		}

		public Builder setMiddleButton(String middle) {
			this.middle = middle;
			return this;
		}
	}

	/**
	 * The "builder" key must match the one setView reads, which dereferences the result without a
	 * null check.
	 */
	public static FmDlgCommon newInstance(Builder builder) {
		FmDlgCommon fm = new FmDlgCommon();
		Bundle bundle = new Bundle();
		bundle.putSerializable("builder", builder);
		fm.setArguments(bundle);
		return fm;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dlg_common, container, false);
		// Requested here because the dialog sets its content only after onCreateView returns; the
		// transparent background shows the layout's own shape.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setView(v);
		return v;
	}

	private TextView tvContent, btnCancel, btnMiddle, btnOk;

	private void setView(final View v) {
		btnOk = F.Find(v, R.id.btnOk);
		btnCancel = F.Find(v, R.id.btnCancel);
		btnMiddle = F.Find(v, R.id.btnMiddle);
		tvContent = F.Find(v, R.id.tvContent);

		Builder builder = (Builder) getArguments().getSerializable("builder");

		// An empty or null message leaves tvContent with the layout's own text.
		if (!TextUtils.isEmpty(builder.content)) {
			tvContent.setText(builder.content);
		}
		if (!TextUtils.isEmpty(builder.ok)) {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setText(builder.ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a listener (e.g. after recreation), ok falls back to dismiss.
					if (clickOk != null) {
						clickOk.onClick(v, FmDlgCommon.this);
					} else {
						dismiss();
					}

				}
			});
		} else {
			btnOk.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(builder.cancel)) {
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(builder.cancel);
			// The cancel behaviour is fixed when the view is built, so setClickCancel after that
			// has no effect, unlike ok and middle, which read their field on each click.
			if (clickCancel != null) {
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickCancel.onClick(v, FmDlgCommon.this);

					}
				});
			} else {
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}

		} else {
			btnCancel.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(builder.middle)) {
			btnMiddle.setVisibility(View.VISIBLE);
			btnMiddle.setText(builder.middle);
			btnMiddle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a listener (e.g. after recreation), middle falls back to dismiss.
					if (clickMiddle != null) {
						clickMiddle.onClick(v, FmDlgCommon.this);
					} else {
						dismiss();
					}

				}
			});
		} else {
			btnMiddle.setVisibility(View.GONE);
		}
		
		// Posted so the view already has window layout params; the width becomes 4/5 of the
		// screen, e.g. 720 px gives 576 px.
		v.post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				int width = ScreenUtil.getWidthPx(v.getContext()) * 4 / 5;
				params.width = width;
				v.setLayoutParams(params);				
			}
		});		

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Back key and outside taps are disabled, so only a button can close the dialog.
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
