/*
 * Stands the platform seek bar upright. It swaps width and height when measuring and sizing,
 * rotates the canvas before the base drawing, and computes progress from the touch height itself.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: the bottom is 0 and the top the maximum.
 */
public class VerticalSeekBar extends SeekBar {
	/**
	 * The listener is kept here as well because onTouchEvent calls the start and stop callbacks
	 * itself.
	 */
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class gets the swapped size, so it lays the bar out flat along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating by -90 degrees and shifting by the height turns the flat drawing upright, with
		// its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			// fall through: the touch point sets the progress too
		case MotionEvent.ACTION_MOVE:
			setProgress(progressAt(event.getY()));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/** The progress at a height in the view: the top gives the maximum, the bottom 0. */
	int progressAt(float y) {
		float usable = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: with height 200, no padding and max 100, y 50 gives fraction 0.75 and progress
		// 75. Points above or below the bar clamp to max or 0.
		float fraction = usable <= 0 ? 0 : 1 - (y - getPaddingTop()) / usable;
		return Math.round(Math.max(0, Math.min(1, fraction)) * getMax());
	}
}
