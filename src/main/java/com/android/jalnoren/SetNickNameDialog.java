/*
 * Titled input dialog whose layout and title are given by the caller. Confirm passes the trimmed
 * text to the listener and closes; cancel only closes.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SetNickNameDialog extends Dialog{
	
	/**
	 * A caller-supplied layout resource; it must contain title_text, et_nickname, btn_confirm and
	 * btn_cancel, because onCreate looks all four up by id.
	 */
	private int layoutId;
	private TextView tv_title;
	private String title;
	private EditText et_nickname;
	private Button confirmBtn,cancelBtn;
	private OnCustomDialogListener customDialogListener;

	public SetNickNameDialog(Context context, int layout, String title, OnCustomDialogListener customDialogListener) {
		super(context);
		this.layoutId = layout;
		this.title = title;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		tv_title = (TextView)findViewById(R.id.title_text);
		// The title view comes from the supplied layout, not from the dialog's window title, which
		// is turned off above.
		tv_title.setText(title);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(confirmListener);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(cancelListener);
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Text is trimmed before delivery, so "  Tom " arrives as "Tom", and an empty result
			// is still delivered.
			customDialogListener.back(et_nickname.getText().toString().trim());
			SetNickNameDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			SetNickNameDialog.this.dismiss();
		}
	};

	public interface OnCustomDialogListener {
		/**
		 * Called once per confirm with the entered text.
		 */
		public void back(String name);
	}
}
