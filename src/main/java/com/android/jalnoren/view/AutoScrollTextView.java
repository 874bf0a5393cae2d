package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * One-line notice that, once started, runs its text (after a prefix) from the right edge to the
 * left and starts over; stopped, it shows the text from the left edge.
 */
public class AutoScrollTextView extends TextView {

    private String mText = "";
    private float mTextLength;
    private float mViewWidth;
    private float mStep;
    private boolean isStarting = false;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the current text with prefix in front; call again after setText.
     */
    public void init(WindowManager windowManager, String prefix) {
        mText = prefix + getText().toString();
        mTextLength = getPaint().measureText(mText);
        // The width is 0 before layout; the screen width is used instead.
        mViewWidth = getWidth();
        if (mViewWidth == 0) {
            mViewWidth = windowManager.getDefaultDisplay().getWidth();
        }
        // Restarts the text from the right edge.
        mStep = 0;
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Centres the baseline vertically; ascent is negative.
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
        // Draws only mText and never calls super.onDraw, so the TextView's own text, gravity and
        // ellipsis don't apply.
        float x = isStarting ? mViewWidth - mStep : getPaddingLeft();
        canvas.drawText(mText, x, y, paint);
        if (isStarting) {
            mStep += 2;
            // E.g. width 1080 and text 500: mStep passes 1580 after 791 frames, once the text has
            // left the left edge.
            if (mStep > mViewWidth + mTextLength) {
                mStep = 0;
            }
            invalidate();
        }
    }
}
