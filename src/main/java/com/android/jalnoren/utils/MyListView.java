package com.android.jalnoren.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header as its row 0: pulling down from the top past PULL_DP and
 * letting go calls the listener, and the header says "refreshing" until onRefreshComplete.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** How far a pull from the top must go to refresh, in dp. */
    private static final int PULL_DP = 60;

    private final TextView header;
    private final float pullDistance;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /** Where the pull started, or -1 when the list was not at its top. */
    private float startY = -1;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // E.g. 60 dp at density 2 is 120 px.
        pullDistance = PULL_DP * density;
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        header.setText("下拉刷新");
        // The header is row 0 and not selectable, so positions given to item-click callbacks are
        // one more than the adapter index.
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only a pull that starts with the list at its top counts.
            startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (startY < 0 && getFirstVisiblePosition() == 0) {
                // If the list reaches its top during the gesture, the pull is measured from that
                // point.
                startY = ev.getY();
            }
            if (!refreshing && startY >= 0) {
                header.setText(ev.getY() - startY > pullDistance ? "松开刷新" : "下拉刷新");
            }
            break;
        case MotionEvent.ACTION_UP:
            // Does nothing while a refresh is running or when no listener is set.
            if (!refreshing && startY >= 0 && ev.getY() - startY > pullDistance
                    && refreshListener != null) {
                refreshing = true;
                header.setText("正在刷新...");
                refreshListener.onRefresh();
            }
            startY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            break;
        }
        // The list still gets every event, so normal scrolling goes on.
        return super.onTouchEvent(ev);
    }

    /**
     * Ends the refresh started by a pull, so the next pull can start another.
     */
    public void onRefreshComplete() {
        // Until this is called, no further pull starts a refresh.
        refreshing = false;
        header.setText("下拉刷新");
    }
}
