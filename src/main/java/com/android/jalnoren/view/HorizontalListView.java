/*
 * Lays the adapter's items out in one row and scrolls them sideways by hand. fillViews builds one
 * child per item whenever an adapter is set or reports a change. onMeasure sizes the children, and
 * onLayout places them side by side, shifted left by mScrollX and clamped so the row cannot scroll
 * past either end. onTouchEvent changes mScrollX during a drag and requests a layout; a release
 * without a drag becomes an item click through clickAt.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list laid out in one row, left to right, that scrolls sideways by dragging. It holds a view for
 * every item, which suits short lists such as the tabs of the emoji panel; a tap on an item goes
 * to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Number of pixels the row is shifted left; onLayout keeps it between 0 and the amount by
     * which the content is wider than the view.
     */
    private int mScrollX;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    /**
     * Distance a finger must move away from mDownX before the touch counts as a drag rather than a
     * tap.
     */
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any change rebuilds every child, because the view keeps one child per item.
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unhooked so that its changes no longer rebuild this view.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // A new adapter starts at the left end of the row.
        mScrollX = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Asks the adapter for every item again, handing it the old views to reuse.
     */
    private void fillViews() {
        // Children are collected by position before they are removed; the view at position i is
        // offered back to the adapter for item i, and any extra old views are dropped.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            // Adding inside layout avoids one layout request per child; a single requestLayout
            // follows the loop.
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A child sized to the parent's width would fill the row, so it is sized to its content.
            int childWidth = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeight;
            // A fixed child height is kept. Otherwise an exact parent height makes the child fill
            // the inner height, and in any other mode the child takes its own height.
            if (lp.height > 0) {
                childHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY) {
                childHeight = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else {
                childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidth, childHeight);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Without an exact height, the row is as tall as its tallest child plus the vertical
        // padding; the width always comes from the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, children 500 px wide in a 300 px inner width give maxScroll 200; content
        // narrower than the view gives 0, so the row cannot scroll.
        int maxScroll = Math.max(0, contentWidth() - (right - left - getPaddingLeft() - getPaddingRight()));
        // Clamping here keeps the offset valid after a drag overshoots or after fillViews leaves
        // fewer children.
        mScrollX = Math.max(0, Math.min(mScrollX, maxScroll));
        // The first child starts at the left padding, moved left by the scroll, and each child
        // follows directly after the one before.
        int x = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is consumed so that the later moves and the release reach this view.
                mDownX = mLastX = event.getX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // mLastX still holds the down position at this point, so the first scroll step
                // includes the distance moved within the slop.
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger 20 px to the left adds 20 to mScrollX, which slides the
                    // row left.
                    mScrollX += (int) (mLastX - event.getX());
                    mLastX = event.getX();
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // Only a touch that never became a drag counts as a tap.
                    clickAt((int) event.getX(), (int) event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds already include the scroll offset, so they match the touch coordinates
            // of this view.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // The child index equals the adapter position, because fillViews adds one child
                // per item in order.
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
