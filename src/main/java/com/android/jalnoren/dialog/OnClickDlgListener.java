/*
 * Click callback receiving the tapped view and its dialog, so handlers can dismiss it;
 * Serializable for Bundle storage.
 */
package com.android.jalnoren.dialog;

import android.support.v4.app.DialogFragment;
import android.view.View;

import java.io.Serializable;

public interface OnClickDlgListener extends Serializable {
	public void onClick(View v, DialogFragment dialog);
}
