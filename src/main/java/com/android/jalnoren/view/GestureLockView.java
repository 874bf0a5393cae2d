/*
 * Draws one round node of a gesture lock in colors passed to the constructor. onMeasure sizes the
 * node from the smaller measured side and computes its center and radius, and onDraw then paints
 * according to the mode set through setMode. With no finger, only a small inner circle appears.
 * With the finger on or up, a full outer circle is filled and a larger inner circle is painted
 * over it.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class GestureLockView extends View {
	private static final String TAG = "GestureLockView";
	public static final float CIRCLE_RATE = 1.0f;

	// handle objects
	private Paint mPaint;
	private Path mArrowPath;

	private int mWidth, mHeight;
	private int mCenterX, mCenterY, mRadius;
	private Mode mCurrentStatus = Mode.STATUS_NO_FINGER;
	private int mStrokeWidth = 2;

	// setting properties
	private float mArrowRate = 0.333f;
	private int mArrowDegree = -1;

	private int mColorNoFingerInner;
	private int mColorNoFingerOutter;
	private int mColorFingerInner;
	private int mColorFingerOutter;

	private float mInnerCircleRadiusRate = 0.3f;

	enum Mode {
		STATUS_NO_FINGER, STATUS_FINGER_ON, STATUS_FINGER_UP
	};

	/**
	 * @param context
	 * @param colorNoFingerInner
	 * @param colorNoFingerOutter
	 * @param colorFingerInner
	 * @param colorFingerOutter
	 */
	public GestureLockView(Context context, int colorNoFingerInner,
			int colorNoFingerOutter, int colorFingerInner,
			int colorFingerOutter) {
		super(context);
		this.mColorNoFingerInner = colorNoFingerInner;
		this.mColorNoFingerOutter = colorNoFingerOutter;
		this.mColorFingerInner = colorFingerInner;
		this.mColorFingerOutter = colorFingerOutter;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArrowPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		mWidth = mWidth < mHeight ? mWidth : mHeight;
		// Example: measured 120 by 100 gives side 100, center (50, 50) and radius 50, which is
		// reduced by half the stroke width to 49.
		mCenterX = mCenterY = mRadius = (mWidth / 2);

		mRadius -= mStrokeWidth / 2;

		// 绘制箭头
		float mArrowLength = mWidth / 2 * mArrowRate;
		// Triangle whose tip sits centered at the top, stroke width plus 2 down; its half-base and
		// height are a third of half the side, e.g. about 16.65 for side 100.
		mArrowPath.moveTo(mWidth / 2, (mStrokeWidth + 2)); // 此点为多边形的起点
		mArrowPath.lineTo(mWidth / 2 - mArrowLength, (mStrokeWidth + 2)
				+ mArrowLength);
		mArrowPath.lineTo(mWidth / 2 + mArrowLength, (mStrokeWidth + 2)
				+ mArrowLength);
		mArrowPath.close();
		mArrowPath.setFillType(Path.FillType.WINDING);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (mCurrentStatus) {
		case STATUS_FINGER_ON:
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mColorFingerOutter);
			canvas.drawCircle(mCenterX, mCenterY, mRadius * CIRCLE_RATE,
					mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mColorFingerInner);
			// The inner circle is 0.45 of the radius (0.3 times 1.5), e.g. about 22 px for a
			// radius of 49.
			canvas.drawCircle(mCenterX, mCenterY, (mRadius * CIRCLE_RATE)
					* mInnerCircleRadiusRate * 1.5f, mPaint);
			break;
		case STATUS_FINGER_UP:
			mPaint.setColor(mColorFingerOutter);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mCenterX, mCenterY, mRadius * CIRCLE_RATE,
					mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mColorFingerInner);
			canvas.drawCircle(mCenterX, mCenterY, (mRadius * CIRCLE_RATE)
					* mInnerCircleRadiusRate * 1.5f, mPaint);
			break;
		case STATUS_NO_FINGER:
			mPaint.setColor(mColorNoFingerInner);
			// inner circle
			canvas.drawCircle(mCenterX, mCenterY, mRadius
					* mInnerCircleRadiusRate, mPaint);
			break;
		}

	}

	/**
	 * Only stores the mode; the new look appears on the next onDraw.
	 */
	public void setMode(Mode mode) {
		this.mCurrentStatus = mode;
	}

}
