package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that reports taps on its right compound drawable (e.g. a clear icon) to a listener.
 */
public class EditTextDrawableClick extends EditText {

    /**
     * Called only on a release that lands inside the right drawable's horizontal band, and only
     * while a listener is set.
     */
    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    private DrawableRightListener mRightListener;

    public EditTextDrawableClick(Context context) {
        super(context);
    }

    public EditTextDrawableClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDrawableClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release inside the right drawable's area (between it and the right padding) counts as
        // a tap on it; the event is consumed so the cursor does not jump there.
        if (event.getAction() == MotionEvent.ACTION_UP && mRightListener != null) {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
            // drawable. It is null when none is set.
            Drawable right = getCompoundDrawables()[2];
            // Only x is tested, so the whole height of that band counts. For example, width 300,
            // right padding 16 and a 48 px icon give a hit for x >= 236.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                mRightListener.onDrawableRightClick(this);
                return true;
            }
        }
        // ACTION_DOWN and ACTION_MOVE always reach EditText, so focus and text selection keep
        // working.
        return super.onTouchEvent(event);
    }
}
