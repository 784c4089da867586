/*
 * Draws a ring for a percentage: setProgress clamps the value and asks for a redraw, and onDraw
 * sizes the stroke, arc and text from the current width and height.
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
 * A download ring: a grey circle, the part done (0 to 100) drawn over it, and the percentage in
 * the middle.
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, at least 2 px: a 100 by 100 view gets 10.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		// The arc starts at the top and sweeps clockwise 3.6 degrees per percent, so 25 draws a
		// quarter ring.
		canvas.drawArc(oval, -90, 360f * mProgress / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getHeight() / 4f);
		// The baseline sits a little below the centre so that the text's body is centred.
		canvas.drawText(mProgress + "%", getWidth() / 2f, (getHeight() + mPaint.getTextSize() * 0.7f) / 2f, mPaint);
	}
}
