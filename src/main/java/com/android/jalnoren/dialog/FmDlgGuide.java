/*
 * Shows a guide overlay inflated from a caller-given layout id, whose btnGuide view dismisses it
 * and then notifies an optional listener. When setmRefView was called before the dialog is
 * created, the ivGuide image is placed over the referenced view: that view's screen position is
 * measured after layout and turned into left and bottom margins, plus optional corrections from
 * the arguments. Back key and outside taps are blocked, so the guide closes only through its
 * button.
 */
package com.android.jalnoren.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.jalnoren.R;
import com.zenbeno.util.F;
import com.zenbeno.util.ScreenUtil;

import java.io.Serializable;

public class FmDlgGuide extends DialogFragment {
	public static final String EXTRA_LAYOUT_ID = "extra_layout_id";
	/**
	 * A correction equal to this is not stored, and a missing key reads back as this value, so
	 * both cases mean no shift.
	 */
	public static final int NO_CORRECT = 0;

	/**
	 * Consumes the first back key press (repeat count 0) so it cannot close the guide; repeated
	 * events return false and fall through.
	 */
	private static final DialogInterface.OnKeyListener KEY_LISTENER = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	public static FmDlgGuide newInstance(int layoutId) {
		return newInstance(layoutId, null, 0, 0);
	}

	public static FmDlgGuide newInstance(int layoutId, IGetRefView ref) {
		return newInstance(layoutId, ref, 0, 0);
	}

	public static FmDlgGuide newInstance(int layoutId, IGetRefView ref,
			int leftCorrect, int bottomCorrect) {
		FmDlgGuide dlg = new FmDlgGuide();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_LAYOUT_ID, layoutId);
		if (ref != null) {
			bundle.putSerializable("refView", ref);
		}

		if (leftCorrect != NO_CORRECT) {
			bundle.putSerializable("leftCorrect", leftCorrect);
		}

		if (bottomCorrect != NO_CORRECT) {
			bundle.putSerializable("bottomCorrect", bottomCorrect);
		}

		dlg.setArguments(bundle);
		return dlg;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dlg_guide);
		int layoutId = getArguments().getInt(EXTRA_LAYOUT_ID, 0);
		View customView = LayoutInflater.from(getActivity()).inflate(layoutId,
				null, false);
		final View ivGuide = F.Find(customView, R.id.ivGuide);
		dialog.setContentView(customView);
		View btn = customView.findViewById(R.id.btnGuide);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mClickListener != null) {
					mClickListener.onClick(v, FmDlgGuide.this);
				}
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(KEY_LISTENER);
		// Positioning runs only with a provider set beforehand; otherwise ivGuide keeps the
		// layout's own placement.
		if (mRefView != null) {
			final View vRef = mRefView.getRefView();
			calcGuideMargin(vRef, ivGuide);
		}

		return dialog;
	}

	private void calcGuideMargin(final View vRef, final View ivGuide) {
		vRef.post(new Runnable() {
			@Override
			public void run() {
				int[] loc = new int[2];
				vRef.getLocationOnScreen(loc);
				int ScreenHeight = ScreenUtil.getHeightPx(vRef.getContext());
				// Turns the top y into the gap between the view's bottom edge and the screen
				// bottom: screen 1920, top 1700 and height 100 give 1920 - 1700 - 100 = 120.
				loc[1] = ScreenHeight - loc[1] - vRef.getHeight();
				setGuideMargin(ivGuide, loc[0], loc[1]);
			}
		});
	}

	private void setGuideMargin(final View ivGuide, final int leftMargin,
			final int bottomMargin) {
		// The params are cast to RelativeLayout params, so the guide layout must place ivGuide
		// directly inside a RelativeLayout.
		ivGuide.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) ivGuide
						.getLayoutParams();
				int leftCorrect = getArguments().getInt("leftCorrect",
						NO_CORRECT);// 测量误差，需向左偏移
				int bottomCorrect = getArguments().getInt("bottomCorrect",
						NO_CORRECT);// 测量误差，需向上偏移
				// Corrections are added as given, e.g. a gap of 120 with bottomCorrect -10 yields
				// a margin of 110.
				param.bottomMargin = bottomMargin + bottomCorrect;
				param.leftMargin = leftMargin + leftCorrect;
				ivGuide.setLayoutParams(param);
			}
		});
	}

	private IGetRefView mRefView;

	public void setmRefView(IGetRefView mRefView) {
		this.mRefView = mRefView;
	}

	private OnClickDlgListener mClickListener;

	public void setmClickListener(OnClickDlgListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/**
	 * Serializable so a provider can be put into the argument Bundle.
	 */
	public interface IGetRefView extends Serializable {
		public View getRefView();
	}
}
