/*
 * View group that stacks its first two children vertically, each measured to this layout's height,
 * and offsets them by the current page so one fills the view at a time. A vertical drag longer
 * than four touch slops is taken over in onInterceptTouchEvent, which leaves shorter touches to
 * the pages' own views, and onTouchEvent switches the page on release. showView only changes the
 * page and lays out again, while a finished drag also notifies the listener.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages, its first two children, each as tall as this layout: page 0 shows first; dragging up
 * on it shows page 1, dragging down on page 1 shows page 0 again, and the listener hears which
 * page was dragged to.
 */
public class DragLayout extends ViewGroup {

    public interface ShowPageNotifier {
        void onDragPager(int pos);
    }

    private ShowPageNotifier mNotifier;
    private int mPage = 0;
    private float mDownY;
    /**
     * Four times the system touch slop; shorter drags never change the page.
     */
    private final int mDragDistance;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setNextPageListener(ShowPageNotifier notifier) {
        mNotifier = notifier;
    }

    /**
     * Shows page pos (0 or 1) without telling the listener.
     */
    public void showView(int pos) {
        mPage = pos;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get this layout's full height exactly, so each page is one view-height tall.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            // With page 0 shown, child 0 sits at 0 and child 1 at h; with page 1, child 0 moves to
            // -h and child 1 to 0.
            int top = (i - mPage) * h;
            getChildAt(i).layout(0, top, r - l, top + h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once a move passes the drag distance in the allowed direction this returns true, the
            // rest of the gesture goes to onTouchEvent, and the mDownY saved here stays in use
            // there.
            return nextPage(ev.getY() - mDownY) != mPage;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int page = nextPage(ev.getY() - mDownY);
                if (page != mPage) {
                    showView(page);
                    if (mNotifier != null) {
                        mNotifier.onDragPager(page);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private int nextPage(float dy) {
        // An upward drag gives a negative dy; e.g. with slop 8 the distance is 32, so dy -40 on
        // page 0 leads to page 1 if a second child exists.
        if (mPage == 0 && dy < -mDragDistance && getChildCount() > 1) {
            return 1;
        }
        if (mPage == 1 && dy > mDragDistance) {
            return 0;
        }
        return mPage;
    }
}
