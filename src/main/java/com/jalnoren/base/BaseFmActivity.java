package com.jalnoren.base;

import android.support.v4.app.Fragment;

/**
 * Base activity whose steps are fragments shown one at a time in the container that getFmCanId
 * names; addFragment keeps the earlier steps on the back stack.
 */
public abstract class BaseFmActivity extends BaseActivity {

	protected abstract int getFmCanId();

	/**
	 * The tag and the back-stack name are both the fragment's class name.
	 */
	public void addFragment(Fragment fm) {
		// Allowing state loss lets this commit run after the state was saved, at the cost of the
		// change being lost if the activity is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(getFmCanId(), fm, fm.getClass().getName())
				.addToBackStack(fm.getClass().getName())
				.commitAllowingStateLoss();
	}

	/**
	 * This swaps the step without a back-stack entry, so back does not return to the step it
	 * replaced.
	 */
	public void replaceFragment(Fragment fm) {
		getSupportFragmentManager().beginTransaction()
				.replace(getFmCanId(), fm, fm.getClass().getName())
				.commitAllowingStateLoss();
	}

	/**
	 * Goes back one step; from the first step the screen is left.
	 */
	public void removeFragment() {
		// One entry left means the first step. Popping it would leave the container empty, so the
		// screen closes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		removeFragment();
	}
}
