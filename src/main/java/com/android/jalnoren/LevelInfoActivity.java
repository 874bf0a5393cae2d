package com.android.jalnoren;

import android.view.View;
import android.widget.TextView;

import com.jalnoren.base.Appbar;
import com.jalnoren.base.BaseActivity;
import com.jalnoren.mychat.db.OwnerDao;

/**
 * Level explanation opened from the level row of the profile: the user's current title and the
 * friend and onion counts each level needs (the same steps the profile's progress bars use).
 */
public class LevelInfoActivity extends BaseActivity {

	/**
	 * Index i is level i + 1: level 3 needs 10 friends and 10000 onions. The loop runs over
	 * PEOPLE_NUM and indexes ONION_NUM, so both must keep the same length.
	 */
	private static final int[] PEOPLE_NUM = { 2, 5, 10, 20, 50, 100, 500, 1000 };
	private static final long[] ONION_NUM = { 1000, 5000, 10000, 50000, 100000, 500000, 1000000, 5000000 };

	private Appbar appbar;
	private TextView tvLevelName;
	private TextView tvLevelRule;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_level_info;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		appbar = F(R.id.appbar);
		tvLevelName = F(R.id.tv_level_name);
		tvLevelRule = F(R.id.tv_level_rule);
		appbar.setClickLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		tvLevelName.setText(OwnerDao.getInstance().getTitle());
		StringBuilder rule = new StringBuilder();
		for (int i = 0; i < PEOPLE_NUM.length; i++) {
			rule.append(getString(R.string.level_info_rule, i + 1, PEOPLE_NUM[i], ONION_NUM[i])).append('\n');
		}
		// trim drops the newline appended after the last level.
		tvLevelRule.setText(rule.toString().trim());
	}
}
