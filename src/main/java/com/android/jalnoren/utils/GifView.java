package com.android.jalnoren.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from a raw resource in a loop, drawing the frame for the time since play started.
 */
@SuppressWarnings("deprecation")
public class GifView extends View {

	private Movie mMovie;
	/** Uptime in ms of the first frame drawn; 0 until then. */
	private long mMovieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie does not draw on a hardware-accelerated canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		// A null movie, e.g. from data that isn't a GIF, leaves the default size and draws
		// nothing.
		mMovie = Movie.decodeStream(getResources().openRawResource(resId));
		// Reset so a new resource starts from its first frame.
		mMovieStart = 0;
		// Layout is requested again because the measured size follows the movie's size.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// A single-frame GIF reports duration 0 and always shows frame time 0.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		mMovie.draw(canvas, 0, 0);
		// Redraws every frame, so it keeps looping while shown.
		invalidate();
	}
}
