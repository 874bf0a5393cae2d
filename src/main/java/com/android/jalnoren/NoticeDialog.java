/*
 * Shows a title-less message dialog with a confirm button and an optional cancel button. The
 * constructor only stores the texts, the listener and the flag, and onCreate binds them to
 * dialog_notice. Confirm reports true to the listener and closes; cancel only closes, so the
 * listener never receives false.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NoticeDialog extends Dialog {

	private String content;
	
	private String posiStr;
	
	private String natiStr;
	
	private TextView tv_content;
	
	private Button confirmBtn;
	
	private Button cancelBtn;
	
	private OnCustomDialogListener customDialogListener;
	
	private boolean isShowCancelBtn;
	
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A null listener throws NullPointerException here, and the dialog then stays open.
			customDialogListener.back(true);
			dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	public NoticeDialog(Context context,String content,String posiStr,String natiStr,OnCustomDialogListener customDialogListener,boolean isShowCancelBtn){
		super(context);
		this.content=content;
		this.posiStr=posiStr;
		this.natiStr=natiStr;
		this.isShowCancelBtn=isShowCancelBtn;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notice);
		
		tv_content= (TextView) findViewById(R.id.tv_content);
		tv_content.setText(content);
		
		confirmBtn=(Button) findViewById(R.id.btn_confirm);
		confirmBtn.setText(posiStr);
		confirmBtn.setOnClickListener(confirmListener);
		
		cancelBtn=(Button) findViewById(R.id.btn_cancel);
		// A hidden cancel button still gets its text and listener.
		if(!isShowCancelBtn){
			cancelBtn.setVisibility(View.GONE);
		}
		cancelBtn.setText(natiStr);
		cancelBtn.setOnClickListener(cancelListener);
	}
	
	public interface OnCustomDialogListener{
		public void back(boolean b);
	}
}
