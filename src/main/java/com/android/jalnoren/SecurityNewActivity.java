/*
 * Shows a help and settings menu of five rows. A single onClick switches on the view id, opens a
 * WebActivity page with a fixed URL and title for four of the rows, and starts RateActivity for
 * the rate row.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.base.BaseActivity;

/**
 * 
 * @ClassName: SecurityNewActivity
 * @Description: 应用相关设置，安全针相关内容
 * 
 */
public class SecurityNewActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layout_about;
	private RelativeLayout layout_freedom;
	private RelativeLayout layout_rate;
	private RelativeLayout layout_security;
	private RelativeLayout layout_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_new);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about_onion);
		layout_freedom = (RelativeLayout) findViewById(R.id.layout_freedom);
		layout_rate = (RelativeLayout) findViewById(R.id.layout_rate);
		layout_security = (RelativeLayout) findViewById(R.id.layout_security);
		layout_question = (RelativeLayout) findViewById(R.id.layout_question);

		// The activity itself is the listener, so each id handled in onClick must match one of the
		// views found above.
		layout_about.setOnClickListener(this);
		layout_freedom.setOnClickListener(this);
		layout_rate.setOnClickListener(this);
		layout_security.setOnClickListener(this);
		layout_question.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_about_onion:
			WebActivity.navToThis(this, AlaApplication.who_url, "洋葱先生是谁");
			break;

		case R.id.layout_freedom:
			// Pages under H5_URL are built by appending a relative help path to that base.
			WebActivity.navToThis(this, AlaApplication.H5_URL + "help/freedom.html", "自由存取");
			break;

		case R.id.layout_rate:
			Intent rateIntent = new Intent(SecurityNewActivity.this, RateActivity.class);
			startActivity(rateIntent);
			break;

		case R.id.layout_security:
			WebActivity.navToThis(this, AlaApplication.H5_URL + "help/security.html", "安全保障");
			break;

		case R.id.layout_question:
			WebActivity.navToThis(this, AlaApplication.question_url, "常见问题");
			break;

		// Ids not listed here are ignored.
		default:
			break;
		}
	}

}
