/*
 * View that paints guide lines in one rounded stroke style: a Path supplied by the caller plus one
 * straight segment. Each is stored by a setter that then calls invalidate so onDraw repaints it.
 */
package com.android.jalnoren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 绘制指引路线
 */
public class GestureLineView extends View {
    private static final String TAG = "GestureLineView";

    /**
     * Paint for drawing the lines
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path mLinePath;

    /**
     * Segment endpoints set by drawLine; they start at zero, which onDraw treats as no segment.
     */
    private int mStartX, mStartY, mEndX, mEndY;

    public GestureLineView(Context context) {
        super(context);

        // 设置画线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10f); // 画笔宽度
        mPaint.setStrokeCap(Paint.Cap.ROUND); // 圆形画笔
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.parseColor("#ff7249"));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mLinePath != null) {
            // 画绘制路径
            canvas.drawPath(mLinePath, mPaint);
        }

        // The segment is skipped while either start coordinate is zero, so a segment starting at x
        // 0 or y 0 is not drawn.
        if (mStartX != 0 && mStartY != 0) {
            // 画生成的连线
            canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaint);
        }
    }

    public void setLinePath(Path linePath) {
        this.mLinePath = linePath;
        invalidate();
    }

    public void drawLine(int startX, int startY, int endX, int endY) {
        this.mStartX = startX;
        this.mStartY = startY;
        this.mEndX = endX;
        this.mEndY = endY;

        invalidate();
    }
}
