/*
 * Plays one of eight raw GIF resources, chosen by the intent's id extra, in a GifView.
 */
package com.android.jalnoren;

import android.os.Bundle;

import com.jalnoren.base.BaseActivity;
import com.android.jalnoren.utils.GifView;

public class TestGifActivity extends BaseActivity {
	private GifView gif1;
	private int id;
	private int[] gifId = { R.raw.gif1, R.raw.gif2, R.raw.gif3, R.raw.gif4, R.raw.gif5, R.raw.gif6, R.raw.gif7,R.raw.gif8 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gif_test);
		// id indexes gifId and defaults to 0, so it must be 0 to 7; any other value throws
		// ArrayIndexOutOfBoundsException.
		id = getIntent().getIntExtra("id", 0);
		gif1 = (GifView) findViewById(R.id.gif1);
		gif1.setMovieResource(gifId[id]);
	}
}
