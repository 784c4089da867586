package com.fenletro.cloud.custom.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by its bottom margin: a view whose margin is 0 (open) closes to
 * minus its height, any other margin (closed) opens to 0. getBottomMargin tells the margin it
 * started from.
 */
public class ExpandAnimation extends Animation {
	private final View mView;
	private final ViewGroup.MarginLayoutParams mParams;
	private final int mStart;
	private final int mEnd;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mStart = mParams.bottomMargin;
		// The height is read now, so a view not yet laid out gets 0. Example: height 200 closes
		// from 0 to -200.
		mEnd = mStart == 0 ? -view.getHeight() : 0;
		// The view is made visible first, so the opening can be seen.
		view.setVisibility(View.VISIBLE);
	}

	public int getBottomMargin() {
		return mStart;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The value is truncated toward zero each frame; at interpolatedTime 1 it lands exactly on
		// mEnd.
		mParams.bottomMargin = mStart + (int) ((mEnd - mStart) * interpolatedTime);
		mView.requestLayout();
	}
}
