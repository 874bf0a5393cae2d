/*
 * Turns a drag across a 3x3 pad into a string of node indices. The constructor adds the nine nodes
 * first and the line view last, so the line is drawn over the nodes. onTouchEvent drives the flow:
 * a touch down clears the last gesture, each node reached for the first time is appended to code
 * and joined to path, and the release marks the linked nodes and hands code to the listener. code
 * and path are shared state, and only clear() empties them.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The 3x3 gesture pad: nine GestureLockView nodes with a GestureLineView over them. Dragging links
 * the nodes it passes; on release the linked node numbers (0-8, e.g. "01258") go to the listener.
 */
public class GestureContentView extends ViewGroup {

	public interface OnGestureListener {
		void onGesture(String code);
	}

	/**
	 * Index i sits in row i / 3 and column i % 3, so indices 0 to 2 form the top row.
	 */
	private final GestureLockView[] nodes = new GestureLockView[9];
	private final GestureLineView lineView;
	private final StringBuilder code = new StringBuilder();
	private final Path path = new Path();
	private OnGestureListener listener;

	public GestureContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 9; i++) {
			nodes[i] = new GestureLockView(context, Color.parseColor("#cccccc"),
					Color.parseColor("#999999"), Color.parseColor("#ff7249"), Color.parseColor("#ff7249"));
			addView(nodes[i]);
		}
		lineView = new GestureLineView(context);
		addView(lineView);
	}

	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width sets the size, so the pad is square whatever the height spec says; a
		// width of 300 px measures each node at exactly 100 px.
		setMeasuredDimension(size, size);
		int cell = MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.EXACTLY);
		for (GestureLockView node : nodes) {
			node.measure(cell, cell);
		}
		lineView.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / 3;
		for (int i = 0; i < 9; i++) {
			int x = (i % 3) * cell;
			int y = (i / 3) * cell;
			nodes[i].layout(x, y, x + cell, y + cell);
		}
		lineView.layout(0, 0, r - l, b - t);
	}

	/** The node under the point, or -1 when the point is between nodes. */
	private int nodeAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			GestureLockView n = nodes[i];
			float cx = (n.getLeft() + n.getRight()) / 2f;
			float cy = (n.getTop() + n.getBottom()) / 2f;
			// Half the side of the hit square: a 90 px cell gives r = 30, so only the middle 60 x
			// 60 px of a node counts, and a finger passing near a cell's corner links nothing.
			float r = n.getWidth() / 3f;
			if (Math.abs(x - cx) < r && Math.abs(y - cy) < r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int i = nodeAt(event.getX(), event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// There is no break here: the down falls into the move case, so the node under the
				// first touch starts the gesture at once.
				clear();
			case MotionEvent.ACTION_MOVE:
				// Each node joins at most once; the one-character search is enough because the
				// indices run from 0 to 8.
				if (i >= 0 && code.indexOf(String.valueOf(i)) < 0) {
					GestureLockView n = nodes[i];
					float cx = (n.getLeft() + n.getRight()) / 2f;
					float cy = (n.getTop() + n.getBottom()) / 2f;
					// The first node starts the path, and each later node adds a segment from the
					// previous centre.
					if (code.length() == 0) {
						path.moveTo(cx, cy);
					} else {
						path.lineTo(cx, cy);
					}
					code.append(i);
					n.setMode(GestureLockView.Mode.STATUS_FINGER_ON);
					n.invalidate();
					lineView.setLinePath(path);
				}
				break;
			case MotionEvent.ACTION_UP:
				for (int k = 0; k < code.length(); k++) {
					// Turns the digit back into an index, e.g. '5' - '0' = 5.
					nodes[code.charAt(k) - '0'].setMode(GestureLockView.Mode.STATUS_FINGER_UP);
				}
				// A release that linked no node reports nothing.
				if (listener != null && code.length() > 0) {
					listener.onGesture(code.toString());
				}
				break;
		}
		return true;
	}

	/** Clears the drawn gesture. */
	public void clear() {
		code.setLength(0);
		path.reset();
		for (GestureLockView n : nodes) {
			n.setMode(GestureLockView.Mode.STATUS_NO_FINGER);
			n.invalidate();
		}
		lineView.setLinePath(path);
	}
}
