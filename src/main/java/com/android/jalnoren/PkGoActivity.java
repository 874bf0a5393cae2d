/*
 * Plays a short win or lose animation for a PK between the owner and a partner, then returns the
 * outcome to the calling activity. initDatas reads two amounts and the partner's nick from the
 * intent, picks one of seven animations at random and schedules runFinish 2.5 seconds later.
 * runFinish sets an OK result carrying isMeWin, amount and creatorNick and closes the screen. Back
 * is swallowed, so the screen normally ends through runFinish.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.db.OwnerDao;

public class PkGoActivity extends BaseActivity{
	private TextView tv_me,tv_he;
	
	private ImageView iv_win,iv_lose;
	private AnimationDrawable animationDrawable;
	private int owner_amount;
	private int partner_amount;
	private String creatorNick;
	
	private OwnerDao ownerDao;
	/**
	 * Created on the main thread, so runFinish runs there.
	 */
	private Handler h = new Handler();
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_pk;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		
		tv_me = (TextView) findViewById(R.id.tv_me);
		tv_he = (TextView) findViewById(R.id.tv_he);
		iv_win = (ImageView) findViewById(R.id.image_win);
		iv_lose = (ImageView) findViewById(R.id.image_lose);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Defaults to 0 when the extra is missing, which selects the else branch.
		partner_amount = getIntent().getIntExtra("amount", 0);
		owner_amount = getIntent().getIntExtra("camount",0);
		creatorNick = getIntent().getStringExtra("creatorNick");
		
		ownerDao = OwnerDao.getInstance();
		tv_me.setText(ownerDao.getNickName());
		tv_he.setText(creatorNick);
		
		// A positive partner amount selects the lose view and a lose animation; zero or a negative
		// amount selects the win view.
		if (partner_amount > 0) {
			iv_win.setVisibility(View.GONE);
			iv_lose.setVisibility(View.VISIBLE);
			iv_lose.setBackgroundResource(getAnimationFile(false));
			animationDrawable = (AnimationDrawable) iv_lose.getBackground();
			animationDrawable.start();
			// Both branches schedule the same close, so the animation plays for 2.5 seconds either
			// way.
			h.postDelayed(runFinish, 2500);
		} else {
			iv_win.setVisibility(View.VISIBLE);
			iv_lose.setVisibility(View.GONE);
			iv_win.setBackgroundResource(getAnimationFile(true));
			animationDrawable = (AnimationDrawable) iv_win.getBackground();
			animationDrawable.start();
			h.postDelayed(runFinish, 2500);
		}
	}
		
	int getAnimationFile(boolean iswin) {
		int random_file = 0;
		
		// Math.random() is in [0, 1), so the product truncates to 0 through 6; for example 0.5
		// gives 3.5, which becomes 3 and picks the _3 drawable.
		int randomRange = (int) (Math.random() * 7);
		
		if (iswin == false) {
			switch (randomRange) {
			case 0:
				random_file = R.drawable.anim_pk_lose_0;
				break;
			case 1:
				random_file = R.drawable.anim_pk_lose_1;
				break;
			case 2:
				random_file = R.drawable.anim_pk_lose_2;
				break;
			case 3:
				random_file = R.drawable.anim_pk_lose_3;
				break;
			case 4:
				random_file = R.drawable.anim_pk_lose_4;
				break;
			case 5:
				random_file = R.drawable.anim_pk_lose_5;
				break;
			case 6:
				random_file = R.drawable.anim_pk_lose_6;
				break;
			default:
				random_file = R.drawable.anim_pk_lose_1;
			}
		} else {
			switch (randomRange) {
			case 0:
				random_file = R.drawable.anim_pk_win_0;
				break;
			case 1:
				random_file = R.drawable.anim_pk_win_1;
				break;
			case 2:
				random_file = R.drawable.anim_pk_win_2;
				break;
			case 3:
				random_file = R.drawable.anim_pk_win_3;
				break;
			case 4:
				random_file = R.drawable.anim_pk_win_4;
				break;
			case 5:
				random_file = R.drawable.anim_pk_win_5;
				break;
			case 6:
				random_file = R.drawable.anim_pk_win_6;
				break;
			default:
				random_file = R.drawable.anim_pk_win_1;
			}
		}
		
		return random_file;
	}
	
	private Runnable runFinish = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent();
			boolean isMeWin = false;
			int amount = 0;
			// Repeats the test from initDatas: a positive partner amount reports isMeWin true with
			// that amount, otherwise false with the owner's amount.
			if (partner_amount > 0) {
				isMeWin = true;
				amount = partner_amount;
			} else {
				amount = owner_amount;
			}
			
			intent.putExtra("isMeWin", isMeWin);
			intent.putExtra("amount", amount);
			intent.putExtra("creatorNick", creatorNick);
			
			// -1 equals Activity.RESULT_OK.
			setResult(-1, intent);
			
			PkGoActivity.this.finish();
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back keeps the user here until runFinish closes the screen; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
