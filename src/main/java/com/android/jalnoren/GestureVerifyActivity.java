package com.android.jalnoren;

import android.view.View;
import android.widget.TextView;

import com.android.jalnoren.view.GestureContentView;
import com.jalnoren.base.BaseActivity;

/**
 * Asks for the gesture lock when the app comes back after a while: the screen closes only when the
 * gesture drawn matches the stored one.
 */
public class GestureVerifyActivity extends BaseActivity implements GestureContentView.OnGestureListener {

	private TextView tvTip;
	private GestureContentView gestureView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_gesture_verify;
	}

	@Override
	protected void initViews(View v) {
		super.initViews(v);
		tvTip = F(R.id.tvTip);
		gestureView = F(R.id.gestureView);
		gestureView.setOnGestureListener(this);
	}

	@Override
	public void onGesture(String code) {
		// Compared with the gesture stored under the current user name.
		if (code.equals(AlaApplication.getInstance().getGesture())) {
			finish();
		} else {
			tvTip.setText(R.string.gesture_verify_wrong);
			gestureView.clear();
		}
	}

	/**
	 * The lock can't be left with the back key.
	 */
	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so the lock is still on top
		// when the app comes back.
		moveTaskToBack(true);
	}
}
