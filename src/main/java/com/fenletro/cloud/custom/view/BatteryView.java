/*
 * Draws a battery gauge: a stroked body, a filled terminal cap at the right, and an inner bar
 * whose length follows the clamped percentage. setBatteryPercent redraws the view.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery: its outline, and inside it a bar as full as the percentage, green above 20% and red
 * at or below.
 */
public class BatteryView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mPercent = 100;

	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBatteryPercent(float percent) {
		// Clamped to 0–100, so 130 draws as full and -5 as empty.
		mPercent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The cap takes a tenth of the width; the outline is a tenth of the height, and at least
		// 1px.
		float w = getWidth(), h = getHeight(), cap = w / 10, line = Math.max(1, h / 10);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(line);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(line / 2, line / 2, w - cap - line / 2, h - line / 2, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, mPaint);
		mPaint.setColor(mPercent > 20 ? Color.GREEN : Color.RED);
		float inner = w - cap - 2 * line;
		// The bar is inset by 1.5 strokes. For example, with w 100 and h 40: cap is 10, line is 4
		// and inner is 82, so at 50% the bar runs from 6 to 6 + 78 * 0.5 = 45.
		canvas.drawRect(line * 1.5f, line * 1.5f, line * 1.5f + (inner - line) * mPercent / 100, h - line * 1.5f, mPaint);
	}
}
