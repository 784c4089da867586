/*
 * Draws one cell of a week strip. It shows a top rule with short end ticks, a centred date and
 * weekday text, and a thin bar for each of the 24 hours flagged 1 in the array passed to setData,
 * which also triggers a redraw.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class WeekChildView extends View {

	private Paint paint = new Paint();
	private int mExistHoursArray[] = new int[24];
	private String mDateString;
	private String mWeekString;
	float SCALE = this.getResources().getDisplayMetrics().density;

	public WeekChildView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int heigh = this.getHeight();
		int width = this.getWidth();
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setColor(0xff666666);
		canvas.drawLine(0, 0, width, 0, paint);
		canvas.drawLine(0, 0, 0, 20, paint);
		canvas.drawLine(width, 0, width, 20, paint);
		// Integer division: a width of 1000 gives 41 px per hour, so the last bar ends at 984.
		float deltaHours = width / 24;
		paint.setTextSize(30);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		if (mDateString != null) {
			paint.setTextSize(30);
			paint.setColor(0xff666666);
			// 取出字符串长度，让日期是居中的
			float textWidth = paint.measureText(mDateString);
			canvas.drawText(mDateString, (width / 2f - textWidth / 2), heigh
					/ 2 - 5, paint);
		}
		if (mWeekString != null) {
			paint.setTextSize(20);
			paint.setColor(0xff666666);
			// 取出字符串长度，让日期是居中的
			float textWidth = paint.measureText(mWeekString);
			canvas.drawText(mWeekString, (width / 2f - textWidth / 2),
					heigh / 2 + 30, paint);
		}
		// A non-null array must hold at least 24 entries, since indices 0..23 are read.
		if (mExistHoursArray != null) {
			paint.setColor(0x997dcf42);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < 24; i++) {
				if (mExistHoursArray[i] == 1) {
					// Bar height is 5 dp in pixels, rounded by adding 0.5 to 5 * density.
					canvas.drawRect(i * deltaHours, 0, (i + 1) * deltaHours, 5
							* SCALE + 0.5f, paint);
				}
			}
		}

	}

	public void setData(String dateString, String weekString,
			int[] existHoursArray) {
		mDateString = dateString;
		mWeekString = weekString;
		mExistHoursArray = existHoursArray;
		invalidate();
	}

}
