/*
 * Shows a dialog fragment in its own transaction, tagged with its class name and committed
 * allowing state loss, so a late call does not throw.
 */
package com.android.jalnoren.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FmDlgUtil {

	private FmDlgUtil() {

	}

	public static void showFmDlg(FragmentManager fm, DialogFragment dialog) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(dialog, dialog.getClass().getName());
		ft.commitAllowingStateLoss();
	}

}
