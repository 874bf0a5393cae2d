/*
 * Shows a dialog without a title bar, built from the dialog_fresher layout, whose one button
 * reports a confirmation to the listener given in the constructor and then closes the dialog.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class FresherDialog extends Dialog {
	
	private OnCustomDialogListener customDialogListener;
	private Button confirmBtn;

	public FresherDialog(Context context, OnCustomDialogListener listener) {
		super(context);
		customDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fresher);
		confirmBtn = (Button) findViewById(R.id.btn_go);
		confirmBtn.setOnClickListener(confirmListener);
	}

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The listener is told first and the dialog is dismissed afterwards; this class only
			// ever passes true.
			customDialogListener.back(true);
			dismiss();
		}
	};

	
	/**
	 * 事件监听器对象，负责在Activity中监听并执行
	 */
	public interface OnCustomDialogListener {
		/**
		 * 接口方法暴露给用户,用于接收用户在对话框中的输出数据
		 * 
		 * @param isConfirm
		 *            　对话框接收的输出数据
		 */
		public void back(boolean isConfirm);
	}
}
