/*
 * Plays a short "fighting" frame animation and then closes itself, returning RESULT_OK to the
 * caller with the same "times" value it was started with. The animation lasts 1200 ms for single
 * chat and 2000 ms for group chat. The result is posted through a Handler, so no user input is
 * needed.
 */
package com.android.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.jalnoren.base.BaseActivity;

public class PkInitActivity  extends BaseActivity{

	//1:单聊，2：群聊
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	
	private Handler mHandler;
	private Animation anim_translate;
	
	private ImageView img_header,iv_fighting;
	private int times,chatType;
	
	/**
	 * Starts this screen for a result; the caller's onActivityResult receives requestCode and an
	 * Intent whose "times" extra is the value passed in here.
	 */
	public static void navForResult(Activity act,int requestCode,int times,int chatType){
		Intent intent = new Intent(act,PkInitActivity.class);
		intent.putExtra("times", times);
		intent.putExtra("chatType", chatType);
		act.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);//透明主题
		setContentView(R.layout.activity_pk_start);
		mHandler = new Handler();
		// Both extras fall back to 1 when absent, so a missing chatType is treated as single chat.
		times = getIntent().getIntExtra("times", 1);
		chatType = getIntent().getIntExtra("chatType", 1);
		img_header = (ImageView) findViewById(R.id.iv_header);
		iv_fighting = (ImageView) findViewById(R.id.iv_fighting);
		// Delay in milliseconds before the result is returned; group chat gets the longer group
		// animation and 2000 ms.
		int time = 1200;
		if (chatType == CHATTYPE_GROUP){
			iv_fighting.setBackgroundResource(R.drawable.anim_init_pk_group);
			time = 2000;
		}
		iv_fighting.setVisibility(View.VISIBLE);
		// The cast needs an AnimationDrawable background; for single chat that background comes
		// from the layout, since only group chat replaces it above.
		AnimationDrawable animationDrawable = (AnimationDrawable)iv_fighting.getBackground();
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
		// Runs once on the main thread after the delay and echoes "times" back unchanged, e.g.
		// started with 3, it returns 3.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("times", times);
				setResult(RESULT_OK,intent);
				finish();
			}
		}, time);
	}
	
	
}
