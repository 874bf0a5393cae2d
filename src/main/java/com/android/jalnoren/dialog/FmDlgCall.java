/*
 * Shows a borderless dialog with up to three text buttons (ok, cancel, middle) and an optional
 * caller-supplied view in its content area. newInstance puts a Serializable Builder of labels into
 * the arguments, and onCreateView inflates the layout and calls setView, which reads the Builder
 * back, hides each button whose label is null or empty and wires the rest. Click listeners and the
 * content view live only in fields, so their setters must be called before the view is created to
 * take effect.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;
import com.zenbeno.util.ScreenUtil;

import java.io.Serializable;

public class FmDlgCall extends DialogFragment {
	/**
	 * Added to layout_content by setView with full width and wrapped height; it is kept only in
	 * this field, so a fragment rebuilt by the system shows no extra view.
	 */
	private View content;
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
	 * A null or empty label hides that button; Serializable so it can travel in the argument
	 * Bundle.
	 */
	public static class Builder implements Serializable {
		public String ok;
		public String cancel;
		public String middle;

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
	 * Stores the builder under the "builder" key that setView reads back and dereferences
	 * directly, so the dialog must be created through this method.
	 */
	public static FmDlgCall newInstance(Builder builder) {
		FmDlgCall fm = new FmDlgCall();
		Bundle bundle = new Bundle();
		bundle.putSerializable("builder", builder);
		fm.setArguments(bundle);
		return fm;
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.dlg_call, container, false);
		// The title feature has to be requested before the dialog sets its content, which happens
		// after onCreateView; the transparent background lets the layout's own shape show.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setView(v);
		return v;
	}

	private TextView btnCancel, btnMiddle, btnOk;

	private void setView(final View v) {
		btnOk = F.Find(v, R.id.btnOk);
		btnCancel = F.Find(v, R.id.btnCancel);
		btnMiddle = F.Find(v, R.id.btnMiddle);

		Builder builder = (Builder) getArguments().getSerializable("builder");

		if (!TextUtils.isEmpty(builder.ok)) {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setText(builder.ok);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a clickOk listener (e.g. after recreation) the tap just dismisses.
					if (clickOk != null) {
						clickOk.onClick(v, FmDlgCall.this);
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
			// Unlike ok and middle, which check their field at click time, cancel picks its
			// behaviour once here, so a listener set after the view exists is ignored.
			if (clickCancel != null) {
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickCancel.onClick(v, FmDlgCall.this);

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
					// Like ok, without a clickMiddle listener the tap just dismisses.
					if (clickMiddle != null) {
						clickMiddle.onClick(v, FmDlgCall.this);
					} else {
						dismiss();
					}

				}
			});
		} else {
			btnMiddle.setVisibility(View.GONE);
		}
		
		// Posted so it runs once the view is attached to the dialog window and has layout params;
		// 4/5 of a 1080 px screen is 1080 * 4 / 5 = 864 px, multiplying first to keep integer
		// precision.
		v.post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = v.getLayoutParams();
				int width = ScreenUtil.getWidthPx(v.getContext()) * 4 / 5;
				params.width = width;
				v.setLayoutParams(params);				
			}
		});		

		contentLayout = (ViewGroup) F.Find(v, R.id.layout_content);
		if (this.content != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			contentLayout.addView(this.content, params);
		}

	}

	private ViewGroup contentLayout;

	public void setContent(View v) {
		content = v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Neither the back key nor an outside tap closes the dialog, leaving the buttons as the
		// only way out.
		getDialog().getWindow().setWindowAnimations(R.style.dlgAnimCommon);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setCancelable(false);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
