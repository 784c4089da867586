/*
 * A popup that shows a one-month calendar, marks the days on which the supplied timestamps fall,
 * and passes the tapped day's time to a registered listener. The constructor inflates the layout,
 * then findView wires the views and month arrows, then initData marks the current month. Each
 * month change, and initData itself, builds the range from the first of that month to the first of
 * the next with Utils.dateToMs. It copies the timestamps inside that range into a new array for
 * drawTextBg. Dismissing the popup clears both mShowing and the static
 * McldActivityBoxVideo.mIsShowing flag.
 */
package com.fenletro.cloud.custom.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.activity.McldActivityBoxVideo;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.custom.view.CalendarView;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener {
	private Button mButtonOk;
	private Button mButtonCancel;
	private SeekBar mSeekBarWindSpeed;
	private TextView mTextViewWindSpeedProgress;

	public boolean mShowing;
	private String mSn = null;
	private String mFirmwareVersion;
	private int mPowerfreq;
	private int mFlip;
	private mcld_ret_ubx_get mRet_ubx_get;
	private OnCalendarSettingsClickListener listenerCam;
	private OnCurisePopupWindowClickListener listenerCurese;

	private CalendarView calendar;
	private ImageButton calendarLeft;
	private ImageButton calendarRight;
	private TextView calendarCenter;
	View popupView;
	private SimpleDateFormat format;
	private Context mContext;

	private McldApp mApp;
	private Calendar mCalendar;
	private long mCurrentTime;
	/**
	 * Millisecond timestamps scanned in order, where the first zero or negative entry ends each
	 * scan, so real values must come before any padding.
	 */
	private long[] mDatesExist;

	public CalendarPopupWindow(Context context, long[] data,
			long startTimeOfCurMth) {
		super(context);
		mContext = context;
		mCurrentTime = startTimeOfCurMth;
		mDatesExist = data;
		mApp = (McldApp) mContext.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(
				MResource.getLayoutIdByName(context, "activity_calendarview"),
				null);
		setContentView(popupView);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mShowing = false;
				McldActivityBoxVideo.mIsShowing = false;
			}
		});
		// The formatter must exist before findView runs, because findView uses it to cut today's
		// date down to midnight.
		format = new SimpleDateFormat("yyyy-MM-dd");
		findView();
		// initData draws into the calendar view that findView assigns, so the two calls must stay
		// in this order.
		initData();

	}

	public void setOnCalendarSettingsClickListener(
			OnCalendarSettingsClickListener listener) {
		listenerCam = listener;
	}

	public void findView() {
		calendar = (CalendarView) popupView.findViewById(MResource
				.getViewIdByName(mContext, "calendar"));
		calendar.setSelectMore(false); // 单选
		calendarLeft = (ImageButton) popupView.findViewById(MResource
				.getViewIdByName(mContext, "calendarLeft"));
		calendarCenter = (TextView) popupView.findViewById(MResource
				.getViewIdByName(mContext, "calendarCenter"));
		calendarRight = (ImageButton) popupView.findViewById(MResource
				.getViewIdByName(mContext, "calendarRight"));
		try {
			// The calendar opens at the current month, whose recorded days initData marks.
			Date date = format.parse(format.format(new Date()));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The calendar's month string is split on "-", and only the first two parts, year and
		// month, go into the header.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "-" + ya[1]);

		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] ya = leftYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1]);
			
				// The handler re-parses the year and month that the calendar now shows, so the
				// highlight range always follows the displayed month.
				mCalendar = Calendar.getInstance();
				mCalendar.setTime(new Date());
				long mStartTime;
				long mEndTime;
				int year = Integer.parseInt(ya[0]);
				int month = Integer.parseInt(ya[1]);
				mCalendar.getMaximum(Calendar.MONTH);
				String date = year + "/" + month + "/" + 1 + " " + "00:00:00";
				mStartTime = Utils.dateToMs(date);
				// December rolls over to January of the next year, so for 2023-12 the range runs
				// from 2023/12/1 00:00:00 up to, but not including, 2024/1/1 00:00:00.
				if (month == 12) {
					year++;
					month = 1;
				} else {
					month++;
				}
				String date2 = year + "/" + month + "/" + 1 + " " + "00:00:00";
				mEndTime = Utils.dateToMs(date2);

				if (mDatesExist != null && mDatesExist.length != 0) {
					int i = 0;
					int j = 0;
					// The result array has the input's length, so j cannot run past its end, and
					// unused slots stay 0.
					long[] mDatesExistCurrentMonth = new long[mDatesExist.length];
					for (i = 0; i < mDatesExist.length; i++) {
						// For input {t1, t2, 0, t3}, only t1 and t2 are tested, because the loop
						// breaks at the 0.
						if (mDatesExist[i] > 0) {
							if (mStartTime <= mDatesExist[i]
									&& mDatesExist[i] < mEndTime) {
								mDatesExistCurrentMonth[j++] = mDatesExist[i];
							}
						} else
							break;
					}
					// Matches fill the array from index 0, so a non-zero first slot means at least
					// one timestamp fell in the month.
					if (mDatesExistCurrentMonth[0] != 0)
						calendar.drawTextBg(mDatesExistCurrentMonth,
								leftYearAndmonth);
				}
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler mirrors the left-arrow one, but for the month after the one shown.
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] ya = rightYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1]);

				mCalendar = Calendar.getInstance();
				mCalendar.setTime(new Date());
				long mStartTime;
				long mEndTime;
				int year = Integer.parseInt(ya[0]);
				int month = Integer.parseInt(ya[1]);
				mCalendar.getMaximum(Calendar.MONTH);
				String date = year + "/" + month + "/" + 1 + " " + "00:00:00";
				mStartTime = Utils.dateToMs(date);
				if (month == 12) {
					year++;
					month = 1;
				} else {
					month++;
				}
				String date2 = year + "/" + month + "/" + 1 + " " + "00:00:00";
				mEndTime = Utils.dateToMs(date2);

				if (mDatesExist != null && mDatesExist.length != 0) {
					int i = 0;
					int j = 0;
					long[] mDatesExistCurrentMonth = new long[mDatesExist.length];
					for (i = 0; i < mDatesExist.length; i++) {
						if (mDatesExist[i] > 0) {
							if (mStartTime <= mDatesExist[i]
									&& mDatesExist[i] < mEndTime) {
								mDatesExistCurrentMonth[j++] = mDatesExist[i];
							}
						} else
							break;
					}
					if (mDatesExistCurrentMonth[0] != 0)
						calendar.drawTextBg(mDatesExistCurrentMonth,
								rightYearAndmonth);
				}

			}
		});
		// 监听所选中的日期
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				// Only single selection reports a date, and the time passed on is downDate in
				// milliseconds, so listenerCam must be set before the user can tap a day.
				if (!calendar.isSelectMore()) {
					long tm = downDate.getTime();
					listenerCam.onDateClick(tm);
				}
			}
		});
	}

	public void initData() {
		// When the array is null or empty, no day is marked for the opening month.
		if (mDatesExist != null && mDatesExist.length != 0) {
			mCalendar = Calendar.getInstance();
			mCalendar.setTime(new Date());
			long mStartTime;
			long mEndTime;
			int year = mCalendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1, and mYearAndMonth is unpadded, for
			// example "2024-3".
			int month = mCalendar.get(Calendar.MONTH) + 1;
			String mYearAndMonth = year + "-" + month;
			mCalendar.getMaximum(Calendar.MONTH);
			String date = year + "/" + month + "/" + 1 + " " + "00:00:00";
			mStartTime = Utils.dateToMs(date);
			if (month == 12) {
				year++;
				month = 1;
			} else {
				month++;
			}
			String date2 = year + "/" + month + "/" + 1 + " " + "00:00:00";
			mEndTime = Utils.dateToMs(date2);

			int i = 0;
			int j = 0;
			long[] mDatesExistCurrentMonth = new long[mDatesExist.length];
			for (i = 0; i < mDatesExist.length; i++) {
				if (mDatesExist[i] > 0) {
					if (mStartTime <= mDatesExist[i]
							&& mDatesExist[i] < mEndTime) {
						mDatesExistCurrentMonth[j++] = mDatesExist[i];
					}
				} else
					break;
			}
			if (mDatesExistCurrentMonth[0] != 0)
				calendar.drawTextBg(mDatesExistCurrentMonth, mYearAndMonth);
		}
	}

	/**
	 * The flag is applied by reflection, and any failure is only printed, which leaves the popup's
	 * touch behaviour as it was.
	 */
	public void setUbxPopupwindowTouchModal(boolean touchModal) {
		Method method;
		try {
			// setTouchModal is a hidden method declared on PopupWindow
			method = PopupWindow.class.getDeclaredMethod("setTouchModal",
					boolean.class);
			method.setAccessible(true);
			method.invoke(this, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registered with setOnCalendarSettingsClickListener, this receives the start time in
	 * milliseconds of the day the user taps.
	 */
	public interface OnCalendarSettingsClickListener {
		public void onDateClick(long mTimeStamp);
	}

	public interface OnCurisePopupWindowClickListener {
		public void onGetCuriseClick(List<Integer> lstCuriseItemIds);

		public void onPopupWindowItemClick(int nItemId, String strItem);
	}

	@Override
	public void onClick(View v) {
	}
}
