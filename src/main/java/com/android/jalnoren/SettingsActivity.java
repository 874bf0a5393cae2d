/*
 * Settings screen whose rows each open another screen or ask a presenter to act, with results
 * coming back through the SettingContract.View callbacks. initViews binds every row and the exit
 * button to the single onClick handler and registers on EventBus; initDatas then creates the
 * presenter and shows the version name. onResume asks the presenter for mission state, which
 * returns through showNewerMission; the version row and exit button return through
 * forceUpdateDialog and logoutSucceed. The presenter field is assigned only in initDatas, so
 * onResume, onClick and onDestroy rely on it having run first, and onDestroy undoes both the bus
 * registration and the presenter attach.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.DemoHXSDKHelper;
import com.jalnoren.mychat.activity.ChatActivity;
import com.android.jalnoren.dialog.FmDlgNewVersion;
import com.android.jalnoren.dialog.FmDlgUtil;
import com.android.jalnoren.dialog.OnClickDlgListener;
import com.android.jalnoren.service.DownloadService;
import com.android.jalnoren.service.Login2HXService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zenbeno.contract.SettingContract;
import com.zenbeno.event.Event;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,SettingContract.View {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_settings;
	}

	/**
	 * Rows of the settings list; each uses this activity as its click listener, and onClick tells
	 * them apart by view id, not by field.
	 */
	private View layoutSecurity, layoutResetPwd, layoutProtocol, layoutVersion,
			layoutNewerMission, layoutContactOnion, layoutQuestions,
			layoutFeedback;
	/**
	 * Red dot on the mission row; showNewerMission sets it from application flags and a tap on the
	 * row hides it at once.
	 */
	private ImageView missionDotIv;
	private Appbar appbar;
	private Button exitBtn;

	protected void initViews(View rootView) {
		super.initViews(rootView);
		appbar = F(R.id.appbar);
		layoutSecurity = F(R.id.layout_account_protect);
		layoutResetPwd = F(R.id.layout_reset_pwd);
		layoutProtocol = F(R.id.layout_protocol);
		layoutVersion = F(R.id.layout_version);
		layoutNewerMission = F(R.id.layout_newer_mission);
		layoutQuestions = F(R.id.layout_questions);
		layoutContactOnion = F(R.id.layout_contact_onion);
		missionDotIv = F(R.id.iv_mission_dot);
		exitBtn = F(R.id.btn_exit);
		layoutFeedback = F(R.id.layout_setting_feedback);

		layoutSecurity.setOnClickListener(this);
		layoutResetPwd.setOnClickListener(this);
		layoutProtocol.setOnClickListener(this);
		layoutVersion.setOnClickListener(this);
		layoutNewerMission.setOnClickListener(this);
		layoutQuestions.setOnClickListener(this);
		layoutContactOnion.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		
		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsActivity.this.finish();
			}
		});
		// Balanced by the unregister in onDestroy; the default EventBus keeps registered
		// subscribers referenced, so skipping it would keep a finished activity alive.
		EventBus.getDefault().register(this);
	}

    private SettingContract.Present present;

	@Override
	protected void initDatas() {
		super.initDatas();
        present=new SettingContract.Present();
        // Attaching the view lets the presenter call showNewerMission, forceUpdateDialog and
        // logoutSucceed on this activity; present.onDestroy detaches it.
        present.onCreate(this);
		TextView versionTv = F(R.id.tv_version);
		versionTv.setText(AlaApplication.info.versionName);

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every return to the foreground, including coming back from the screens opened
        // below, so the mission dot is recomputed each time.
        present.queryMission();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reset_pwd:
			startActivity(new Intent(this, ResetPwdActivity.class));
			break;
		case R.id.layout_protocol:
			startActivity(new Intent(this, InvestAgreementActivity.class).putExtra("from", "about"));
			break;
		case R.id.layout_contact_onion:
			// When the chat login is done, groups and conversations are loaded before the chat
			// screen opens. Otherwise a toast is shown and the login service is started, and no
			// chat screen opens on this tap.
			if(DemoHXSDKHelper.getInstance().isLogined()){
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				
				MobclickAgent.onEvent(this, "click_66");
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", AlaApplication.getInstance().getOnionId());
				startActivity(intent);
			}else{
				showToast("在线客服繁忙，请稍后联系！");
				startService(new Intent(this,Login2HXService.class));
			}
			break;
		case R.id.layout_newer_mission:
			MobclickAgent.onEvent(this, "click_63");
			// Hides the dot locally only; the seen flag that showNewerMission reads is not changed
			// here.
			missionDotIv.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, MissionActivity.class));
			break;
		case R.id.layout_account_protect:
			startActivity(new Intent(this, AccountProtectActivity.class));
			break;
		case R.id.layout_version:
			// The answer arrives later in forceUpdateDialog, not here.
			present.queryNewVersion();
			break;
		case R.id.layout_setting_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.layout_questions:
			MobclickAgent.onEvent(this, "click_65");
			WebActivity.navToThis(this, AlaApplication.question_url, "常见问题");
			break;
		case R.id.btn_exit:
            // On success the presenter calls logoutSucceed.
            present.logout();
			break;
		default:
			break;
		}
	}



	@Override
	public void showNewerMission() {
		// The dot is VISIBLE only when a mission exists and has not been seen; for example
		// exists=true, seen=false gives VISIBLE, and the other three combinations give INVISIBLE,
		// which keeps the dot's layout space.
		if (AlaApplication.getInstance().getIsMissionExist()) {
			if (AlaApplication.getInstance().getIsSeenMission()) {
				missionDotIv.setVisibility(View.INVISIBLE);
			} else {
				missionDotIv.setVisibility(View.VISIBLE);
			}
		} else {
			missionDotIv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void forceUpdateDialog(String desc, String urlStr, boolean isNeedUpdate) {
		// isNeedUpdate goes to the dialog; the OK handler dismisses it and then starts
		// DownloadService with an intent that carries no extras.
		FmDlgNewVersion fm = FmDlgNewVersion.newInstance(desc, isNeedUpdate);

		fm.setOkListener(new OnClickDlgListener() {

			@Override
			public void onClick(View v, DialogFragment fm) {
				fm.dismiss();
				// 启动下载服务
				Intent it = new Intent(SettingsActivity.this,
						DownloadService.class);
				startService(it);

			}
		});
		FmDlgUtil.showFmDlg(getSupportFragmentManager(), fm);
	}

	@Override
	public void logoutSucceed() {
		// After opening the login screen, both this screen and MainActivity (through its static
		// reference, when set) are finished, so Back cannot return to logged-in screens.
		LoginActivity26.navTothisExit(this, null);
		finish();
		if (MainActivity.activityInstance != null) {
			MainActivity.activityInstance.finish();
		}
	}

    /**
     * Both tab events only close this screen; MAIN thread mode makes finish run on the UI thread
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoHomeTab(Event.GoToHomeTab opt) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToDingQiTab(Event.GoToDingQiTab opt) {
        finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        present.onDestroy();
	}
}
