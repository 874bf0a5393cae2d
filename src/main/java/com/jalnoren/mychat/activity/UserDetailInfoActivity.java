/*
 * Shows another user's profile. The userId extra drives everything: the local contact list fills
 * the invest and relation labels, and the presenter is asked for profile fields, which come back
 * through refreshUi. The first returned bean fills the nick, level, real name, counts and two tier
 * icons picked by threshold tables. The chat button opens a one-to-one chat unless the profile is
 * the signed-in user's own.
 */
package com.jalnoren.mychat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.BasePresentActivity;
import com.jalnoren.txchat.activity.TxChatActivity;
import com.android.jalnoren.AlaApplication;
import com.android.jalnoren.R;
import com.android.jalnoren.db.DbClient;
import com.android.jalnoren.view.VHead;
import com.zenbeno.contract.OwnerDataContract;
import com.zenbeno.model.bean.ImContactBean;
import com.zenbeno.model.bean.OwnerDataBean;
import com.zenbeno.util.T;
import com.tencent.TIMConversationType;

import java.util.List;

public class UserDetailInfoActivity extends BasePresentActivity<OwnerDataContract.UserPresent,OwnerDataContract.UserView> implements OwnerDataContract.UserView{
	
	private VHead iv_avatar;
	private TextView user_nick;
	private TextView tv_level;	// 有积分等级 "Lv"
	private ImageView iv_people_icon,iv_onion_icon;
	private TextView tv_truename;
	private TextView tv_follow;
	private TextView tv_onion;
	private TextView tv_invest;
	private TextView tv_relation; //关系
	private Button chatBtn;
	
	// 聊天对象的user_id
	private String userId;
	private String ownerId;
	private ImContactBean user;

	
	/**
	 * Ascending thresholds; the icon index is the number of thresholds the value reaches (0 to 8),
	 * so nine images serve eight thresholds.
	 */
	private int[] people_num = {2,5,10,20,50,100,500,1000,};
	/**
	 * Onion thresholds, used the same way to pick from iv_onion.
	 */
	private long[] onion_num = {1000,5000,10000,50000,100000,500000,1000000,5000000,};
	private int[] iv_people = {R.drawable.level_person_01,R.drawable.level_person_02,R.drawable.level_person_03,R.drawable.level_person_04,R.drawable.level_person_05,
				R.drawable.level_person_06,R.drawable.level_person_07,R.drawable.level_person_08,R.drawable.level_person_09};
	private int[] iv_onion = {R.drawable.level_onion_01,R.drawable.level_onion_02,R.drawable.level_onion_03,R.drawable.level_onion_04,R.drawable.level_onion_05,
		R.drawable.level_onion_06,R.drawable.level_onion_07,R.drawable.level_onion_08,R.drawable.level_onion_09};
   
	/**
	 * Starts this screen with the userId extra, which initViews reads.
	 */
	public static void navToThis(Context c, String userId) {
		Intent intent = new Intent(c, UserDetailInfoActivity.class);
		intent.putExtra("userId", userId);
		c.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_detail_info;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		// Used only to block chatting with oneself.
		ownerId = AlaApplication.getInstance().getUserId_2();
		userId = getIntent().getStringExtra("userId");
		System.out.println(""+Long.parseLong(userId.substring(3)));
		iv_avatar 	= (VHead) findViewById(R.id.user_head_image);
		user_nick 	= (TextView) findViewById(R.id.user_nick_name);
		tv_level 	= (TextView) findViewById(R.id.user_info_level);
		iv_people_icon	=(ImageView) findViewById(R.id.user_level_icon);
		iv_onion_icon	=(ImageView) findViewById(R.id.user_level_onion_icon);
		tv_truename = (TextView) findViewById(R.id.user_info_real_name);
		tv_follow	= (TextView) findViewById(R.id.user_info_guys_num);
		tv_onion	= (TextView) findViewById(R.id.user_info_onion_num);
		tv_invest 	= (TextView) findViewById(R.id.user_info_invest);
		tv_relation = (TextView) findViewById(R.id.user_info_relation);
		chatBtn = (Button) findViewById(R.id.user_info_chat_btn);
		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Comparing with the owner's id keeps users from opening a chat with themselves.
				if(userId.equals(ownerId)){
					T.showShort(UserDetailInfoActivity.this,"不能跟自己聊天");
				}else{
					TxChatActivity.navToChat(UserDetailInfoActivity.this, userId,TIMConversationType.C2C);
				}
			}
		});
		// 获取聊天对象信息
		user = DbClient.getInstance().getContactList().get(userId);
		// With no local contact, the invest and relation labels keep their layout text; relation
		// codes other than "-1", "0", "2" and "3" also leave the label unchanged.
		if (user != null) {
			if(user.getIsInvest() == 1){
				tv_invest.setText("已投资");
			} else {
				tv_invest.setText("未投资");
			}
			if("-1".equals(user.getRelation())){
				tv_relation.setText(getResources().getString(R.string.user_info_rela_0));
			} else if("0".equals(user.getRelation())){
				tv_relation.setText(getResources().getString(R.string.user_info_rela_1));
			} else if("2".equals(user.getRelation())){
				tv_relation.setText(getResources().getString(R.string.user_info_rela_2));
			} else if("3".equals(user.getRelation())){
				tv_relation.setText(getResources().getString(R.string.user_info_rela_3));
			}
		}
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		// Requests the listed fields for this one user; userId is parsed as a long, so a
		// non-numeric id throws NumberFormatException here.
		mPresent.getUserData(new String[]{
				"sex",
				"nickname",
				"thumbAvatar",
				"name",
				"leagueCount",
				"level",
				"leagueCount",
				"acmOnion",
				},
				new Long[]{Long.parseLong(userId)});

	}
	
	/**
	 * A null bean is ignored; an empty nickname shows a placeholder name.
	 */
	private void initUserData(OwnerDataBean bean){
		if(bean!=null){
			iv_avatar.setHead(bean);
			String nick;
			if(TextUtils.isEmpty(bean.getNickname()))
				nick = "佚名" ;
			else
				nick = bean.getNickname() ;
			
			user_nick.setText(nick);
			tv_level.setText(String.valueOf(bean.getLevel()));
			tv_truename.setText(bean.getName());
			int followNum = bean.getLeagueCount();
			tv_follow.setText(String.valueOf(followNum));
			// The accumulated onion count arrives as text and is parsed as a long.
			long onionNum = Long.parseLong(bean.getAcmOnion());
			tv_onion.setText(String.valueOf(onionNum));
			// With 7 followers the loop passes 2 and 5 and stops at 10, so i is 2 and
			// level_person_03 is shown; 1000 or more runs the loop out at i = 8, the ninth image.
			int i = 0;
			for (i = 0; i < people_num.length; i++) {
				if (followNum < people_num[i]) {
					break;
				}
			}
			iv_people_icon.setImageResource(iv_people[i]);
			for (i = 0; i < onion_num.length; i++) {
				if (onionNum < onion_num[i]) {
					break;
				}
			}
			iv_onion_icon.setImageResource(iv_onion[i]);
		}
	}

	
	@Override
	protected OwnerDataContract.UserPresent createPresent() {
		// The presenter is given this activity's class name.
		return new OwnerDataContract.UserPresent(getClass().getName());
	}

	@Override
	protected OwnerDataContract.UserView getPresentView() {
		return this;
	}

	/**
	 * Only the first bean is used; a null or empty list leaves the screen as it is.
	 */
	@Override
	public void refreshUi(List<OwnerDataBean> l) {
		if(l!=null&&l.size()!=0){
			initUserData(l.get(0));
		}
	}

}
