/*
 * Decodes a GIF resource into a Movie and animates it by redrawing. Each draw picks the frame from
 * the time since the first draw, and queues the next draw 50 ms later while the view is shown.
 */
package com.fenletro.cloud.custom.view.gifView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF from the app's resources, over and over, centred and scaled to fit.
 */
public class GifView extends View {
	private Movie mMovie;
	private long mStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int resId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(resId));
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// 0 means not started, so the first draw after setMovieResource starts the clock.
		if (mStart == 0) {
			mStart = now;
		}
		// A zero duration would make the modulo divide by zero, so one second is used instead.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		mMovie.setTime((int) ((now - mStart) % duration));
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (isShown()) {
			postInvalidateDelayed(50);
		}
	}
}
