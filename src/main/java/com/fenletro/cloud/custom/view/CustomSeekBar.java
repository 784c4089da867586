package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * The playback seek bar, with the clip's parts drawn along it: each ProgressItem is a stretch of
 * the clip, its length in millionths of the whole, in its colour resource.
 */
public class CustomSeekBar extends SeekBar {
	static final float WHOLE = 1000000f;

	private final Paint mPaint = new Paint();
	private ArrayList<ProgressItem> mItems = new ArrayList<ProgressItem>();

	public CustomSeekBar(Context context) {
		super(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(ArrayList<ProgressItem> items) {
		mItems = items;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float top = getHeight() / 2f - getHeight() / 8f, bottom = getHeight() / 2f + getHeight() / 8f;
		for (ProgressItem item : mItems) {
			// Stretches sit end to end from the left; on a 500 px track, 250000 covers 125 px.
			// Totals above WHOLE run past the track.
			float right = left + width * item.progressItemPercentage / WHOLE;
			// Colour 0 means no resource, and that stretch is drawn transparent.
			mPaint.setColor(item.color == 0 ? 0 : getResources().getColor(item.color));
			canvas.drawRect(left, top, right, bottom, mPaint);
			left = right;
		}
		// The stretches are drawn before super, so the bar's own progress and thumb lie on top.
		super.onDraw(canvas);
	}
}
