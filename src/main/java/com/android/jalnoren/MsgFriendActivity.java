/*
 * Hosts two tabs, messages and friends: each button asks fmControl to show either the conversation
 * fragment or the friend fragment and marks itself as the selected button. The starting tab comes
 * from the "tab" intent extra, which defaults to 1. While it is alive, the activity listens on the
 * default EventBus and closes itself when a GoToDingQiTab event arrives.
 */
package com.android.jalnoren;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.base.FmControl;
import com.jalnoren.txchat.activity.FmFriend;
import com.jalnoren.txchat.activity.FmTxc2cConversation;
import com.zenbeno.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgFriendActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_msg, btn_friend;
	private FmControl fmControl;
	private int tab_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_friend);
		btn_msg = (Button) this.findViewById(R.id.btn_msg);
		btn_friend = (Button) this.findViewById(R.id.btn_friend);
		btn_msg.setOnClickListener(this);
		btn_friend.setOnClickListener(this);
		// Only 1 and 2 pick a fragment; any other value leaves the content area empty with the
		// message button selected.
		tab_num = getIntent().getIntExtra("tab", 1);
		btn_msg.setSelected(true);
		setSelectFragment(tab_num);
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
		finish();
	}

	private void setSelectFragment(int mtab_num) {
		// Created on first use and reused for every later tab switch.
		if (fmControl == null)
			fmControl = new FmControl(getSupportFragmentManager(), R.id.id_content);
		switch (mtab_num) {
		case 1:
			btn_msg.setSelected(true);
			btn_friend.setSelected(false);
			fmControl.setSelectFm(FmTxc2cConversation.class.getName());
			break;
		case 2:
			fmControl.setSelectFm(FmFriend.class.getName());
			btn_msg.setSelected(false);
			btn_friend.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg:
			setSelectFragment(1);
			break;
		case R.id.btn_friend:
			setSelectFragment(2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
