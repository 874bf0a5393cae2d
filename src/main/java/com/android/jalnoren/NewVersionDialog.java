/*
 * Shows a title-less dialog with scrollable text, a confirm button and an optional cancel button.
 * The constructor only stores its arguments, onCreate applies them once the layout exists, and
 * each button reports its choice through the listener, then dismisses.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NewVersionDialog extends Dialog {
	private TextView tv_content;
	private Button confirmBtn, cancelBtn;
	private String content;
	private boolean isShowCancelBtn;
	private NewVersionDialog.OnCustomDialogListener customDialogListener;

	public interface OnCustomDialogListener {
		public void back(boolean isConfirmed);
	}

	public NewVersionDialog(Context context, String content,
			OnCustomDialogListener customDialogListener, boolean isShowCancelBtn) {
		super(context);
		this.content = content;
		this.isShowCancelBtn = isShowCancelBtn;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_new_version);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(content);
		// Without a movement method the TextView would not scroll text longer than its height.
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		confirmBtn = (Button) findViewById(R.id.btn_positive);
		confirmBtn.setOnClickListener(confirmListener);
		cancelBtn = (Button) findViewById(R.id.btn_negative);
		// GONE frees the button's layout space, unlike INVISIBLE.
		if (!isShowCancelBtn) {
			cancelBtn.setVisibility(View.GONE);
		}
		cancelBtn.setOnClickListener(cancelListener);
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both buttons call the listener without a null check, so it must be non-null.
			customDialogListener.back(true);
			dismiss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			customDialogListener.back(false);
			dismiss();
		}
	};
}
