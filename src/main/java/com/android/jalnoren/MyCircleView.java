/*
 * Draws one anti-aliased filled circle from the color, alpha, center and radius given to its
 * setters; the setters do not invalidate, so new values appear at the next redraw.
 */
package com.android.jalnoren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class MyCircleView extends View
{
	private int mColor;
	private int mAlpha;
	private float cx;
	private float cy;
	private float radius;

	public MyCircleView(Context context) {
		super(context);
	}

	public void setColor(int c){
		this.mColor = c;
	}

	public void setAlpha(int al){
		this.mAlpha = al;
	}

	public void setCx(float x){
		this.cx = x;
	}

	public void setCy(float y){
		this.cy = y;
	}

	public void setRadius(float r){
		this.radius = r;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(this.mColor);
		// Applied after setColor, so this alpha replaces the alpha byte of mColor.
		p.setAlpha(this.mAlpha);
		p.setAntiAlias(true);  
		canvas.drawCircle(cx, cy, radius, p);
	}

}
