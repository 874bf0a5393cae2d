/*
 * Untitled input dialog built from a fixed layout. Confirm hands the trimmed text to the caller's
 * listener and closes; cancel only closes.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class SendRequestMsgDialog extends Dialog {
	
	private EditText et_text;
	private Button confirmBtn,cancelBtn;
	private OnCustomDialogListener customDialogListener;

	public SendRequestMsgDialog(Context context, OnCustomDialogListener customDialogListener) {
		super(context);
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_request_help_input);
		et_text = (EditText) findViewById(R.id.et_nickname);
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(confirmListener);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(cancelListener);
	}

	/**
	 * Created during construction, before onCreate runs, so the listener is ready when the buttons
	 * are bound.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The caller gets the trimmed text, possibly empty, before the dialog dismisses
			// itself.
			customDialogListener.back(et_text.getText().toString().trim());
			SendRequestMsgDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			SendRequestMsgDialog.this.dismiss();
		}
	};

	public interface OnCustomDialogListener {
		/**
		 * Receives the entered text when confirm is pressed.
		 */
		public void back(String name);
	}
}
