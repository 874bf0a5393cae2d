/*
 * Turns horizontal drags into an amount that moves in steps of STEP and stays between MIN and MAX.
 * onTouchEvent adds up the distance dragged and turns each full tick spacing into one step. onDraw
 * spaces the ticks around mValue with the same spacing, so the amount under the centre mark is
 * always mValue.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.jalnoren.R;

/**
 * Money ruler: dragging it sideways moves the amount under the centre mark in steps of 1000
 * (10000 at first, never below 1000), and each new amount goes to the listener.
 */
public class RulerView extends View {

    public interface OnRulerChangeListener {
        void onRulerChanged(int newValue);
    }

    private static final int STEP = 1000;
    private static final int MIN = 1000;
    private static final int MAX = 1000000;

    private OnRulerChangeListener mListener;
    /**
     * Starts at 10000, and every change is a whole number of steps, so the value stays a multiple
     * of 1000.
     */
    private int mValue = 10000;
    private float mTickSpace;
    private float mLastX;
    private float mDrag;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Ticks are 10 dp apart, e.g. 20 px at density 2.
        mTickSpace = 10 * density;
        mPaint.setStrokeWidth(density);
        mPaint.setTextSize(11 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRulerChangeListener(OnRulerChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left adds positive distance and raises the amount; dragging right
                // lowers it.
                mDrag += mLastX - event.getX();
                mLastX = event.getX();
                // Truncation toward zero keeps the remainder in mDrag: with 20 px spacing, a 45 px
                // drag gives 2 steps (+2000) and leaves 5 px for the next move.
                int ticks = (int) (mDrag / mTickSpace);
                if (ticks != 0) {
                    mDrag -= ticks * mTickSpace;
                    // At either end the clamp returns the current value, so no redraw or callback
                    // follows.
                    int value = Math.max(MIN, Math.min(MAX, mValue + ticks * STEP));
                    if (value != mValue) {
                        mValue = value;
                        invalidate();
                        if (mListener != null) {
                            mListener.onRulerChanged(mValue);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        int h = getHeight();
        mPaint.setColor(getResources().getColor(R.color.gray));
        // Draws enough ticks on each side to reach both edges, plus one more so the edges are
        // never left bare.
        int half = (int) (centerX / mTickSpace) + 1;
        for (int i = -half; i <= half; i++) {
            int value = mValue + i * STEP;
            if (value < MIN || value > MAX) {
                continue;
            }
            float x = centerX + i * mTickSpace;
            // Each multiple of 10000 gets a half-height tick and a label at the bottom; the other
            // ticks are quarter-height.
            boolean big = value % 10000 == 0;
            canvas.drawLine(x, 0, x, big ? h / 2f : h / 4f, mPaint);
            if (big) {
                canvas.drawText(String.valueOf(value), x, h - mPaint.descent(), mPaint);
            }
        }
        mPaint.setColor(getResources().getColor(R.color.theme_red));
        // The centre mark is drawn last, so it lies over the ticks.
        canvas.drawLine(centerX, 0, centerX, h * 0.6f, mPaint);
    }
}
