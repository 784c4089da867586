/*
 * Draws an arc clockwise from twelve o'clock in proportion to mProgress. startProgress posts a
 * runnable that adds one every STEP_MS and reposts itself while mRunning holds, so a round from 0
 * to 100 takes about three seconds. stopProgress clears the flag, drops any pending step and
 * resets the ring to 0.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0 to 100). startProgress makes it fill by itself, round
 * after round, until stopProgress, which empties it.
 */
public class CircularProgressBar extends View {
	static final int STEP_MS = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;
	private boolean mRunning;
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mRunning) {
				// Wraps after 100 back to 0, as in 99 → 100 → 0, which starts the next round.
				setProgress((mProgress + 1) % 101);
				postDelayed(this, STEP_MS);
			}
		}
	};

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public void startProgress() {
		// The guard stops a second call from posting a second loop, which would double the speed.
		if (!mRunning) {
			mRunning = true;
			post(mStep);
		}
	}

	public void stopProgress() {
		mRunning = false;
		removeCallbacks(mStep);
		setProgress(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the smaller side and at least 2px; the oval is inset by a
		// full stroke so the ring stays inside the view.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
		mPaint.setStrokeWidth(stroke);
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(oval, -90, 360f * mProgress / 100, false, mPaint);
	}
}
