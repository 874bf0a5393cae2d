/*
 * Asks for a number of PK attempts, with the upper bound taken from the restTimes passed in.
 * afterTextChanged replaces any typed number above that bound with the bound. Confirm passes the
 * trimmed text to OnCustomDialogListener.back and dismisses, so the listener receives the raw
 * string, which may be empty. Cancel only dismisses.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PkTimesDialog extends Dialog {
	private EditText et_text;
	private Button confirmBtn;
	private Button cancelBtn;
	/**
	 * Lower bound; only onTextChanged compares against it.
	 */
	private int MIN_TIME = 1;
	private int MAX_TIME;
	private int restTimes;
	private Context mContext;
	private OnCustomDialogListener customDialogListener;

	public PkTimesDialog(Context context, int restTimes, OnCustomDialogListener customDialogListener) {
		super(context);
		this.mContext = context;
		this.restTimes = restTimes;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pk_times_input);	
		
		// MAX_TIME is set only here in onCreate, so the watcher sees the bound once the dialog has
		// been created.
		MAX_TIME = restTimes;
		et_text = (EditText)findViewById(R.id.et_pk_times);
		// The hint shows the remaining count, so an empty field still tells the user the limit.
		et_text.setHint("剩余PK机会："+restTimes+"次");
		et_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s==null || s.equals(""))
				{
					
				}
				else
				{
					int num = 0;
					try {
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {}
					
					if(num>MAX_TIME )
					{
					}
					else if( num < MIN_TIME)
					{
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s==null || s.equals(""))
				{
					
				}
				else
				{
					int num = 0;
					try {
						// Empty or non-numeric text leaves num at 0, which never exceeds a
						// non-negative bound, so no clamping happens.
						num = Integer.parseInt(s.toString());
					} catch (NumberFormatException e) {}
					// Clamp input to the remaining number of PK chances
					if(num>MAX_TIME )
					{
						Toast.makeText(mContext, "您没有这么多PK次数哦", Toast.LENGTH_SHORT).show();
						num = MAX_TIME ;
						// setText triggers afterTextChanged again, but the new value equals
						// MAX_TIME, so the recursion stops after one pass; with restTimes 3,
						// typing "35" shows the toast and leaves "3".
						et_text.setText(String.valueOf(num));
					}
				}
			}
		});
	
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(confirmListener);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(cancelListener);
	}

	private android.view.View.OnClickListener confirmListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is trimmed but not range-checked here; any check on the value is left to
			// the listener.
			customDialogListener.back(et_text.getText().toString().trim());
			dismiss();
		}
	};

	private android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public interface OnCustomDialogListener {
		public void back(String data);
	}

}
