/*
 * Shows a modal dialog with a title, a description, a drawable picture and two buttons labelled by
 * the constructor, and reports the user's choice through OnCustomDialogListener. The constructor
 * only stores the values; onCreate looks up the views and applies them when the dialog is first
 * shown. The confirm button calls back with true and the cancel button with false, and each then
 * dismisses the dialog.
 */
package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NoticePicDialog extends Dialog {
	
	private Button cancelBtn;
	private Button confirmBtn;
	private ImageView iv_pic;
	
	private String content_title;
	private String content_desc;
	/**
	 * Drawable resource id passed to setImageResource.
	 */
	private int imgId;
	
	private String posiStr;
	private String natiStr;
	private OnCustomDialogListener customDialogListener;
	private boolean isShowCancelBtn;
	private TextView tv_content_desc;
	private TextView tv_content_title;
	
	public NoticePicDialog(Context context,String content_title,String content_desc,int imgId,String posiStr,String natiStr,OnCustomDialogListener customDialogListener, boolean isShowCancelBtn) {
		super(context);
		this.content_title = content_title;
		this.content_desc = content_desc;
		this.posiStr = posiStr;
		this.natiStr = natiStr;
		this.imgId = imgId;
		this.isShowCancelBtn = isShowCancelBtn;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pic_notice);
		
		tv_content_title = (TextView) findViewById(R.id.tv_content_title);
		tv_content_title.setText(content_title);
		
		tv_content_desc = (TextView) findViewById(R.id.tv_content_desc);
		tv_content_desc.setText(content_desc);
		
		iv_pic = (ImageView)findViewById(R.id.iv_pic);
		iv_pic.setImageResource(imgId);
		
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setText(posiStr);
		confirmBtn.setOnClickListener(confirmListener);

		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		// A hidden cancel button still gets its label and listener.
		if(!isShowCancelBtn)
			cancelBtn.setVisibility(View.GONE);
		cancelBtn.setText(natiStr);
		cancelBtn.setOnClickListener(cancelListener);
		
	}
	
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The listener is called before dismiss.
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
	
	/**
	 * Receives true from the confirm button and false from the cancel button; only these two
	 * buttons call it here.
	 */
	public interface  OnCustomDialogListener {
		public void back(boolean is);
	}
}
