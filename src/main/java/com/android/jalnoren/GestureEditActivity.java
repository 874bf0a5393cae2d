package com.android.jalnoren;

import android.view.View;
import android.widget.TextView;

import com.android.jalnoren.view.GestureContentView;
import com.jalnoren.base.BaseActivity;

/**
 * Sets the gesture lock: the gesture is drawn twice, and only when both drawings match is it stored
 * and the screen closed with RESULT_OK; a mismatch starts over from the first drawing.
 */
public class GestureEditActivity extends BaseActivity implements GestureContentView.OnGestureListener {

	private TextView tvTip;
	private GestureContentView gestureView;
	/** The first drawing, or null while waiting for it. */
	private String firstCode;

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
		tvTip.setText(R.string.gesture_edit_first);
	}

	@Override
	public void onGesture(String code) {
		// The first drawing is only remembered; nothing is stored yet.
		if (firstCode == null) {
			firstCode = code;
			tvTip.setText(R.string.gesture_edit_again);
		} else if (firstCode.equals(code)) {
			// Stored under the current user name; see AlaApplication.setGesture.
			AlaApplication.getInstance().setGesture(code);
			// The lock is stored as open only together with the gesture it asks for.
			AlaApplication.getInstance().setGestureOpen(true);
			setResult(RESULT_OK);
			finish();
		} else {
			// Dropping the first drawing makes the user draw twice again.
			firstCode = null;
			tvTip.setText(R.string.gesture_edit_differ);
		}
		// Runs after every drawing, including the matching one just before the screen closes.
		gestureView.clear();
	}
}
