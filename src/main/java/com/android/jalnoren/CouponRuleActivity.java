/*
 * Shows the coupon rules screen by inflating a fixed layout, with no data or interaction.
 */
package com.android.jalnoren;

import android.os.Bundle;

import com.jalnoren.base.BaseActivity;

public class CouponRuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_rule);
		
	}
}
