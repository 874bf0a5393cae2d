/*
 * Signs the user in to the chat server with the account stored in AlaApplication. If the
 * registration flag is non-zero, it logs in directly. Otherwise it first creates the chat account,
 * reports the registration through ServerProxy, and logs in only when that call returns 0. A
 * successful login stores the id, password and logged-in flag and loads groups and conversations.
 * Failed logins are retried through the shared counter.
 */
package com.android.jalnoren.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.server.ServerProxy;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

public class Login2HXService extends IntentService {
	/**
	 * Shared by every intent this instance handles and by the asynchronous error callback; it
	 * bounds the number of retries.
	 */
	private int reloginNum = 0;

	public Login2HXService(){
		super("");
	}

	public Login2HXService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Starts the count for this intent: 1 here, then onError retries at 2 and 3 and stops when
		// its pre-increment reaches 4, so at most three attempts.
		reloginNum++;

		final String hxId = AlaApplication.getInstance().getEasemobId();
		final String hxPsw = AlaApplication.getInstance().getEasemobPsw();
		int isEasemobRegistered = AlaApplication.getInstance().getIsEasemobRegistered();

		if(isEasemobRegistered != 0){//环信注册备案
			loginToHx(hxId, hxPsw);
		}else{
			registerToHx(hxId, hxPsw);
		}
	}

	private void loginToHx(final String hxId, final String hxPsw) {
		EMChatManager.getInstance().login(hxId, hxPsw,new EMCallBack() {
			@Override
			public void onSuccess() {
				System.out.println("--->环信登录成功！！！");
				AlaApplication.getInstance().setHxId(hxId);
				AlaApplication.getInstance().setPassword(hxPsw);
				AlaApplication.getInstance().setIsHxLogined(true);

				// If the local groups or conversations fail to load, the login is undone: the app
				// logs out and the logged-in flag is cleared.
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					AlaApplication.getInstance().logout(null);
					AlaApplication.getInstance().setIsHxLogined(false);
					return;
				}
				
				// A failure to fetch groups from the server is only printed; the login stays in
				// place.
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void onProgress(int progress, String status) {}

			@Override
			public void onError(final int code, final String message) {
				System.out.println("--->环信登录失败，code="+code+", message="+message);
				if(++reloginNum<=3){
					loginToHx(hxId, hxPsw);//retry
				}
			}
		});
	}
	
	private void registerToHx(final String hxId, final String hxPsw) {
		try {
			// A blocking call, which is allowed here because onHandleIntent runs on the service's
			// worker thread.
			EMChatManager.getInstance().createAccountOnServer(hxId, hxPsw);
			easemobRegister(hxId, hxPsw);
		} catch (final EaseMobException e) {
			// Treated like a successful creation, so the app-server report and login still follow;
			// any other error code ends the flow.
			if (e.getErrorCode() == -1015) {//已经注册过
				easemobRegister(hxId, hxPsw);
			}
		}
	}

	private void easemobRegister(final String hxId, final String hxPsw) {
		int result=ServerProxy.esaemobRegister();//环信注册备案
		// Any result other than 0 ends the flow without a login attempt.
		if(result==0){
			System.out.println("环信注册备案成功！！！");
			loginToHx(hxId, hxPsw);
		}
	}
		
}
