package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month of days in a grid of weeks (Sunday first). The days handed to drawTextBg for the month
 * on show get a marked background, as days that hold records. A tap on a day reports it; with
 * selectMore, two taps choose a range.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	/**
	 * Row 0 holds the day names, which leaves six week rows; that is enough for any month, since
	 * 31 days plus 6 leading blanks need at most 37 cells.
	 */
	static final int ROWS = 7;
	static final int COLUMNS = 7;

	/**
	 * This always holds the first day of the month on show, at midnight; dayAt depends on its
	 * weekday.
	 */
	private final Calendar mMonth = Calendar.getInstance();
	private final List<Integer> mMarkedDays = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mSelectMore;
	private Date mSelectedStart;
	private Date mSelectedEnd;
	private OnItemClickListener mListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(mMonth);
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	public boolean isSelectMore() {
		return mSelectMore;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Shows the month of date. */
	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		clearTime(mMonth);
		// Marks belong to one month, so they are dropped here and drawTextBg refills them.
		mMarkedDays.clear();
		invalidate();
	}

	/** The month on show, as yyyy-MM. */
	public String getYearAndmonth() {
		// Locale.US keeps the digits ASCII whatever the device locale, so this string compares
		// reliably with yearAndMonth.
		return new SimpleDateFormat("yyyy-MM", Locale.US).format(mMonth.getTime());
	}

	public String clickLeftMonth() {
		return moveMonth(-1);
	}

	public String clickRightMonth() {
		return moveMonth(1);
	}

	private String moveMonth(int months) {
		mMonth.add(Calendar.MONTH, months);
		mMarkedDays.clear();
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * Marks the days (times in ms) that fall in yearAndMonth, when that is the month on show;
	 * zero entries end the list.
	 */
	public void drawTextBg(long[] dates, String yearAndMonth) {
		// Marks for a month that is no longer on show are ignored.
		if (!getYearAndmonth().equals(yearAndMonth)) {
			return;
		}
		mMarkedDays.clear();
		Calendar day = Calendar.getInstance();
		for (long date : dates) {
			// A zero or negative time ends the list, so a partly filled array can be passed.
			if (date <= 0) {
				break;
			}
			day.setTimeInMillis(date);
			// Times are read in the default time zone, the same as mMonth.
			if (day.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR) && day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH)) {
				mMarkedDays.add(day.get(Calendar.DAY_OF_MONTH));
			}
		}
		invalidate();
	}

	/** Whether the day of the month on show is marked. */
	public boolean isMarked(int dayOfMonth) {
		// A day given twice is stored twice but looks the same.
		return mMarkedDays.contains(dayOfMonth);
	}

	/** The day of the month at a cell (row 0 holds the week's day names), or 0 for none. */
	int dayAt(int row, int column) {
		// The offset is the weekday of the 1st, counted from Sunday. For a month starting on
		// Wednesday (offset 3), row 1 column 3 gives 1, and row 2 column 0 gives 5.
		int day = (row - 1) * COLUMNS + column - (mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
		return row < 1 || day < 1 || day > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH) ? 0 : day;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS, cellHeight = getHeight() / (float) ROWS;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(cellHeight / 2.5f);
		String[] names = { "S", "M", "T", "W", "T", "F", "S" };
		for (int row = 0; row < ROWS; row++) {
			for (int column = 0; column < COLUMNS; column++) {
				float x = column * cellWidth, y = row * cellHeight;
				String text = row == 0 ? names[column] : null;
				int day = dayAt(row, column);
				if (day > 0) {
					text = String.valueOf(day);
					if (isMarked(day)) {
						mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
						canvas.drawCircle(x + cellWidth / 2, y + cellHeight / 2, Math.min(cellWidth, cellHeight) / 2.2f, mPaint);
					}
				}
				if (text != null) {
					mPaint.setColor(day > 0 && isMarked(day) ? Color.WHITE : Color.DKGRAY);
					canvas.drawText(text, x + cellWidth / 2, y + cellHeight / 2 + mPaint.getTextSize() / 3, mPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The down event must be taken, or the up that picks a day would not arrive.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			// A touch maps to a cell by scaling y to 7 rows and x to 7 columns. A tap on the name
			// row or a blank cell gives 0 and is ignored.
			int day = dayAt((int) (event.getY() * ROWS / getHeight()), (int) (event.getX() * COLUMNS / getWidth()));
			if (day > 0) {
				// The date is built on a clone, so the shown month stays on its first day.
				Calendar down = (Calendar) mMonth.clone();
				down.set(Calendar.DAY_OF_MONTH, day);
				Date date = down.getTime();
				// Without selectMore, each tap is both start and end. With it, the first tap (or
				// one after a finished range) sets only the start, and the next ends the range,
				// swapping the two if it is earlier.
				if (!mSelectMore || mSelectedStart == null || mSelectedEnd != null) {
					mSelectedStart = date;
					mSelectedEnd = mSelectMore ? null : date;
				} else if (date.before(mSelectedStart)) {
					mSelectedEnd = mSelectedStart;
					mSelectedStart = date;
				} else {
					mSelectedEnd = date;
				}
				// Only complete selections are reported, so the first tap of a range reports
				// nothing.
				if (mListener != null && mSelectedEnd != null) {
					mListener.OnItemClick(mSelectedStart, mSelectedEnd, date);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
