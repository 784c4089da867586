package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The line under the pages' tabs, one page wide: it sits under the current page and slides toward
 * the next one as far as the pager has scrolled (setOffset from onPageScrolled).
 */
public class ScrollorTabView extends View {
	private final Paint mPaint = new Paint();
	private int mPosition;
	private float mOffset;

	public ScrollorTabView(Context context) {
		this(context, null);
	}

	public ScrollorTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
	}

	public void setOffset(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		// left = (position + offset) × width. Position 1 with offset 0.5 puts the left edge at 1.5
		// widths, halfway to the next page.
		float left = (mPosition + mOffset) * width;
		canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
	}
}
