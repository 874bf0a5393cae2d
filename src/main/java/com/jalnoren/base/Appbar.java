/*
 * Builds a title bar by inflating R.layout.appbar into itself and reading the appbar styleable
 * attributes: title text, left image, right image, right text and a layout for the middle slot.
 * During construction each slot is made visible and filled only when its attribute is set. The
 * later setters change text, images, visibility and click listeners on those same child views. The
 * right action can be an image or a text, and setClickRightListener picks whichever one is visible
 * at the moment it is called.
 */
package com.jalnoren.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jalnoren.R;
import com.zenbeno.util.F;

public class Appbar extends FrameLayout {

	private TextView tvTitle;
	private TextView tvRight;
	private ImageView ivRight;
	private ImageView ivLeft;
	private ViewGroup vgMiddle;
	/**
	 * Right image resource from XML, or -1 when none is set; kept so setRightVisialbe toggles the
	 * image only when one was configured.
	 */
	private int mRightId;

	public Appbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);

	}

	private void init(AttributeSet attrs) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.appbar, this, true);
		tvTitle = F.Find(view, R.id.tvTitle);
		tvRight = F.Find(view, R.id.tvRight);
		ivRight = F.Find(view, R.id.ivRight);
		ivLeft = F.Find(view, R.id.ivLeft);
		vgMiddle = F.Find(view, R.id.vgMiddle);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.appbar);
		// Attributes are read by position, so indexes 0 to 4 must match the order in which the
		// attributes are declared in the appbar styleable.
		String title = typedArray.getString(0);
		int leftId = typedArray.getResourceId(1, -1);
		mRightId = typedArray.getResourceId(2, -1);
		String sRight = typedArray.getString(3);
		int lytId = typedArray.getResourceId(4, -1);

		typedArray.recycle();
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(VISIBLE);
			tvTitle.setText(title);
		}

		// getResourceId returns the -1 default when the attribute is unset, so the > 0 test skips
		// missing attributes.
		if (leftId > 0) {
			ivLeft.setVisibility(VISIBLE);
			ivLeft.setImageResource(leftId);
		}
		if (mRightId > 0) {
			ivRight.setVisibility(VISIBLE);
			ivRight.setImageResource(mRightId);
		}
		if (!TextUtils.isEmpty(sRight)) {
			tvRight.setVisibility(VISIBLE);
			tvRight.setText(sRight);
		}

		if (lytId > 0) {
			vgMiddle.setVisibility(VISIBLE);
			vgMiddle.removeAllViews();
			// Any children already in the slot are replaced. Because the layout is inflated
			// without a parent, the layout_ params of its root are ignored and addView defaults
			// apply.
			vgMiddle.addView(LayoutInflater.from(getContext()).inflate(lytId, null, false));
		}
	}

	public void setClickLeftVisible(int visible) {
		ivLeft.setVisibility(visible);
	}

	public void setClickLeftListener(OnClickListener l) {
		ivLeft.setOnClickListener(l);
	}

	public void setClickRightListener(OnClickListener l) {
		// The image wins over the text: when both are visible only the image gets the listener,
		// and when neither is visible the listener is dropped, so call this after visibility is
		// settled.
		if (ivRight.getVisibility() == View.VISIBLE) {
			ivRight.setOnClickListener(l);
		} else if (tvRight.getVisibility() == View.VISIBLE) {
			tvRight.setOnClickListener(l);
		}
	}

	public void setTitle(String title) {
		tvTitle.setVisibility(VISIBLE);
		tvTitle.setText(title);
	}

	public void setTitle(int resId) {
		tvTitle.setVisibility(VISIBLE);
		tvTitle.setText(resId);

	}

	public void setLeftVisiable(int visiable) {
		if (ivLeft != null) {
			ivLeft.setVisibility(visiable);
		}
	}

	public void setRightVisialbe(int visiable) {
		// The image is toggled only when XML set a right image; the text is toggled either way.
		if (mRightId > 0 && ivRight != null) {
			ivRight.setVisibility(visiable);
		}
		if (tvRight != null) {
			tvRight.setVisibility(visiable);
		}
	}

	public void setClickTitleListener(OnClickListener l) {
		tvTitle.setOnClickListener(l);
	}

	public View getMiddleView() {
		// Returns the view inflated from the middle layout attribute, or null when none was added.
		return vgMiddle.getChildCount() > 0 ? vgMiddle.getChildAt(0) : null;
	}

	public void setRightImg(int res) {
		if (ivRight != null) {
			ivRight.setImageResource(res);
		}
	}

	public void setLeftImg(int res) {
		if (ivLeft != null) {
			ivLeft.setImageResource(res);
		}

	}

	public void setRightText(String text) {
		if (tvRight != null) {
			tvRight.setText(text);
		}
	}
	
	public void setRightText(int id) {
		if (tvRight != null) {
			tvRight.setText(id);
		}
	}

}
