package com.android.jalnoren;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeno.loader.ImageLoad;

/**
 * Shows a title-less share prompt with a title, a message, an optional remote image, and confirm
 * and optional cancel buttons. Values are stored at construction and bound to dialog_share in
 * onCreate. Unlike NoticeDialog, both buttons report to the listener: confirm passes true and
 * cancel passes false, and each then closes the dialog.
 */
public class NoticeShareDialog extends Dialog {
	
	private Context mContext;

	private String title;
	
	private String content;
	
	private String img_url;
	
	private String posiStr;
	
	private String natiStr;
	
	private TextView tv_title;
	
	private TextView tv_content;
	
	private ImageView iv_icon;
	
	private Button confirmBtn;
	
	private Button cancelBtn;
	
	private OnCustomDialogListener customDialogListener;
	
	private boolean isShowCancelBtn;
	
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			customDialogListener.back(true);
			dismiss();
		}
	};
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closing with the back key or an outside touch does not run this listener, so the
			// callback fires only from the two buttons.
			customDialogListener.back(false);
			dismiss();
		}
	};
	
	public NoticeShareDialog(Context context,String title,String content,String img_url,String posiStr,String natiStr,OnCustomDialogListener customDialogListener,boolean isShowCancelBtn){
		super(context);
		mContext=context;
		this.title=title;
		this.content=content;
		this.img_url=img_url;
		this.posiStr=posiStr;
		this.natiStr=natiStr;
		this.isShowCancelBtn=isShowCancelBtn;
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		tv_content= (TextView) findViewById(R.id.tv_content);
		tv_content.setText(content);
		
		iv_icon=(ImageView) findViewById(R.id.iv_icon);
		
		// For a null or empty URL the icon keeps the layout's default image.
		if (null != img_url && !"".equals(img_url)) {
			ImageLoad.getInstance().load(img_url, iv_icon);
		}
		
		confirmBtn=(Button) findViewById(R.id.btn_confirm);
		confirmBtn.setText(posiStr);
		confirmBtn.setOnClickListener(confirmListener);
		
		cancelBtn=(Button) findViewById(R.id.btn_cancel);
		// Even when hidden, the cancel button is still bound below.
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
