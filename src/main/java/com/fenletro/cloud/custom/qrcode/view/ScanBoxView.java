package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The frame that the user puts the code in: a square in the upper part of the scanner, the rest
 * shaded. webviewHeight is how far down the frame's area reaches, so that a page can be placed
 * under it.
 */
public class ScanBoxView extends View {
	public float webviewHeight;
	private final Paint mPaint = new Paint();
	private final Rect mBox = new Rect();

	public ScanBoxView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The side is two thirds of the shorter edge, and top is a sixth of the height or less so
		// the box fits. For 1080x1920: side 720, top 320, box 180..900 across and 320..1040 down,
		// webviewHeight 1360.
		int side = Math.min(w, h) * 2 / 3;
		int top = Math.min(h / 6, (h - side) / 2);
		mBox.set((w - side) / 2, top, (w + side) / 2, top + side);
		webviewHeight = mBox.bottom + top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x60000000);
		// Four strips shade everything outside the box, so the box itself stays clear.
		canvas.drawRect(0, 0, getWidth(), mBox.top, mPaint);
		canvas.drawRect(0, mBox.bottom, getWidth(), getHeight(), mPaint);
		canvas.drawRect(0, mBox.top, mBox.left, mBox.bottom, mPaint);
		canvas.drawRect(mBox.right, mBox.top, getWidth(), mBox.bottom, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.GREEN);
		canvas.drawRect(mBox, mPaint);
	}
}
