/*
 * Keeps zoom and pan in mScale, mDx and mDy, which the two gesture detectors update on every
 * touch. After each change, apply rebuilds the image matrix from scratch: it fit-centres the
 * drawable, scales about the view's centre, then translates, with the offsets clamped so the
 * zoomed picture never shows an edge. When the screen width and height set by the setters are
 * positive, they bound the pan instead of the view's size. Single taps confirmed as not part of a
 * double tap go to the listener.
 */
package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A snapshot that the user zooms with two fingers (1x to 4x) and drags while zoomed, kept inside
 * the screen size it is given; a tap goes to its ViewListener.
 */
public class FixImageView extends ImageView {
	static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private float mDx;
	private float mDy;
	private int mScreenW;
	private int mScreenH;
	private Activity mActivity;
	private ViewListener mListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public FixImageView(Context context) {
		this(context, null);
	}

	public FixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the running scale by this step's factor and clamps the result to 1–4.
				mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				apply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.OnViewClick();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous position minus the current one, so subtracting it
				// makes the image follow the finger.
				mDx -= distanceX;
				mDy -= distanceY;
				apply();
				return true;
			}
		});
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int width) {
		mScreenW = width;
	}

	public void setScreen_H(int height) {
		mScreenH = height;
	}

	public void setOnViewListener(ViewListener listener) {
		mListener = listener;
	}

	/** Keeps the zoomed picture covering the screen: it moves at most the part that overflows. */
	private void apply() {
		float w = mScreenW > 0 ? mScreenW : getWidth();
		float h = mScreenH > 0 ? mScreenH : getHeight();
		// The overflow beyond the screen on each side: at 2x on a 1080px width it is 540px, so mDx
		// stays within ±540; at 1x both limits are 0 and no pan is possible.
		float maxX = w * (mScale - 1) / 2, maxY = h * (mScale - 1) / 2;
		mDx = Math.max(-maxX, Math.min(maxX, mDx));
		mDy = Math.max(-maxY, Math.min(maxY, mDy));
		mMatrix.reset();
		if (getDrawable() != null) {
			mMatrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		mMatrix.postScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
		mMatrix.postTranslate(mDx, mDy);
		// The MATRIX scale type is needed, otherwise the ImageView ignores the matrix set below.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so both detectors see the whole gesture, including the moves
		// after the down event.
		return true;
	}
}
