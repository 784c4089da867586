/*
 * Shows a month calendar for picking a day and marks the days listed in the box reply. init reads
 * two serials and a reference time, sends a box_get request, binds the views and opens on today's
 * month. The reply handler fills mDatesExist and marks the timestamps that fall in the current
 * month. The left and right buttons repeat that filtering for the month they move to. Tapping a
 * day finishes the screen and returns its millisecond time as "date" with RESULT_OK, but only when
 * that day differs from the reference day.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.custom.view.CalendarView;
import com.fenletro.cloud.utils.ErrorUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class McldActivityCalendarView extends McldActivity {

	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;

	/**
	 * Millisecond timestamps from the reply, each shifted 600 s later. Unused trailing slots stay
	 * 0, and every month filter stops at the first value <= 0.
	 */
	private long[] mDatesExist;

	private Calendar mCalendar;

	/**
	 * Reference time from the caller; picking the day it falls on sets no result.
	 */
	private long mCurrentTime;

	private String mSerialNumber;
	private String mSerialNumber2;

	private SimpleDateFormat format;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_calendarview"));
		init();
	}

	/**
	 * 属性初始化
	 */
	private void init() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("sn1");
		mSerialNumber2 = intent.getStringExtra("sn2");
		mCurrentTime = intent.getLongExtra("currenttime", 0);

		// The request goes out before the views below are bound, and its handler draws on
		// calendar, so the reply must be handled after init returns.
		getDatesInfos();

		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = (CalendarView) findViewById(MResource.getViewIdByName(this,"calendar"));
		calendar.setSelectMore(false); // 单选

		calendarLeft = (ImageButton) findViewById(MResource.getViewIdByName(this, "calendarLeft"));
		calendarCenter = (TextView) findViewById(MResource.getViewIdByName(this, "calendarCenter"));
		calendarRight = (ImageButton) findViewById(MResource.getViewIdByName(this, "calendarRight"));

		try {
			// Formatting and then re-parsing with yyyy-MM-dd drops the time of day, so the
			// calendar opens on today at local midnight.
			Date date = format.parse(format.format(new Date()));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// getYearAndmonth must give at least a year and a month separated by "-"; the header shows
		// only those two parts.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "-" + ya[1]);

		calendarLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-marks the newly shown month. The range runs from the first of that month at
				// 00:00:00 up to, but not including, the first of the next month.
				displayProgressDialog();
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] ya = leftYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1]);

				//显示标记
				
				mCalendar = Calendar.getInstance();
				mCalendar.setTime(new Date());
				String year = ya[0];
				int month = Integer.parseInt(ya[1]);
				mCalendar.getMaximum(Calendar.MONTH);
				//月初零时
				String strDate = year+"/"+month+"/"+1+" "+"00:00:00";
				long startTime = Utils.dateToMs(strDate);
				int nextMonth = 0;
				int nextYear = 0;
				// December rolls over: month 12 of year Y ends at month 1 of Y+1, while month 5
				// ends at month 6 of Y.
				if(month == 12)
				{
					nextYear = Integer.valueOf(year)+1;
					nextMonth = 1;
				}
				else
				{
					nextYear = Integer.valueOf(year);
					nextMonth = month+1;
				}
				//下个月零时
				String strDatei = nextYear+"/"+nextMonth+"/"+"1"+" "+"00:00:00";
				long endTime = Utils.dateToMs(strDatei);
				// Until the reply arrives, or when it held no dates, there is nothing to mark, so
				// only the dialog is closed.
				if(mDatesExist==null || mDatesExist.length==0)
				{
					dismissProgressDialog();
					return;
				}
				long[] datesExistCurrentMonth = new long[mDatesExist.length];
				int index = 0;
				for(int i=0;i<mDatesExist.length;i++)
				{
					// A value <= 0 marks the end of the filled slots, so the scan stops there.
					if(mDatesExist[i]<=0)
					{
						break;
					}
					if(startTime>mDatesExist[i] || mDatesExist[i]>=endTime)
					{
						continue;
					}
					datesExistCurrentMonth[index++] = mDatesExist[i];
				}
				
				// Slot 0 is non-zero only if at least one timestamp fell inside the month, so
				// drawTextBg runs only when there is something to mark. The array is passed with
				// its zero tail.
				if(datesExistCurrentMonth[0] != 0)
				calendar.drawTextBg(datesExistCurrentMonth,leftYearAndmonth);
				dismissProgressDialog();
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same month filtering as the left button, applied to the month that
				// clickRightMonth moves to.
				displayProgressDialog();
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] ya = rightYearAndmonth.split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1]);
				
				//显示标记
				mCalendar = Calendar.getInstance();
				mCalendar.setTime(new Date());
				String year = ya[0];
				int month = Integer.parseInt(ya[1]);
				mCalendar.getMaximum(Calendar.MONTH);
				String strDate = year+"/"+month+"/"+1+" "+"00:00:00";
				long startTime = Utils.dateToMs(strDate);
				int nextMonth = 0;
				int nextYear = 0;
				if(month == 12)
				{
					nextYear = Integer.valueOf(year)+1;
					nextMonth = 1;
				}
				else
				{
					nextYear = Integer.valueOf(year);
					nextMonth = month+1;
				}
				String strDatei = nextYear+"/"+nextMonth+"/"+"1"+" "+"00:00:00";
				long endTime = Utils.dateToMs(strDatei);
				if(mDatesExist==null || mDatesExist.length==0)
				{
					dismissProgressDialog();
					return;
				}
				long[] datesExistCurrentMonth = new long[mDatesExist.length];
				int index = 0;
				for(int i=0;i<mDatesExist.length;i++)
				{
					if(mDatesExist[i]<=0)
					{
						break;
					}
					if(startTime>mDatesExist[i] || mDatesExist[i]>=endTime)
					{
						continue;
					}
					datesExistCurrentMonth[index++] = mDatesExist[i];
				}
				
				if(datesExistCurrentMonth[0] != 0)
				calendar.drawTextBg(datesExistCurrentMonth,rightYearAndmonth);
				dismissProgressDialog();
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// The range branch applies only when multi-select is on. init turns it off, so
				// downDate carries the tapped day.
				if (calendar.isSelectMore()) {
					showToast(true,format.format(selectedStartDate)+ "to" + format.format(selectedEndDate));
				} else {
					
					long date = downDate.getTime();
					String strDate = Utils.msToDate(date);
					
					// Days are compared as Utils.msToDate strings, so any time on the reference
					// day counts as the same day. In that case no result is set and the caller
					// gets the default RESULT_CANCELED.
					if(!strDate.equalsIgnoreCase(Utils.msToDate(mCurrentTime)))
					{
						Intent intent = new Intent();
						intent.putExtra("date", date);
						intent.setClass(McldActivityCalendarView.this, McldActivityBoxVideo.class);
						McldActivityCalendarView.this.setResult(RESULT_OK, intent);
					}
					
					finish();
				}
			}
		});
	}

	/**
	 * Requests box data with flag 2 for both serials, shows the progress dialog and registers the
	 * request through setCurrentRequest and setRequestId. mAgentDatesInfosHandler receives the
	 * reply and closes the dialog.
	 */
	private final void getDatesInfos() {
		mcld_ctx_box_get ctx = new mcld_ctx_box_get();
		ctx.sn = mSerialNumber;
		ctx.dev_sn = mSerialNumber2;
		ctx.flag = 2;
		ctx.handler = mAgentDatesInfosHandler;
		displayProgressDialog();
		mApp.mAgent.box_get(ctx);

		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	Handler mAgentDatesInfosHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message m) {
			// A null result means success; a non-null one is shown as an error toast. On success
			// with null date_infos the dialog closes and nothing is marked.
			mcld_ret_box_get e = (mcld_ret_box_get) m.obj;
			if (e.result == null) {
				if (e.date_infos != null) {
					mcld_cls_date_infos[] dates = e.date_infos;
					mDatesExist = new long[dates.length];
					for (int i = 0, j = 0; i < dates.length; i++) {
						// Reply dates are in seconds. A value s becomes s*1000 + 600000 ms, so 100
						// s becomes 700000 ms. The 1000L keeps the product in long arithmetic.
						long date = dates[i].date*1000L;
						long testDate = date + 600 *1000 ;
						if(mDatesExist[j] != testDate)
						{
							mDatesExist[j++] = testDate;
						}
					}

					//显示标记

					mCalendar = Calendar.getInstance();
					mCalendar.setTime(new Date());
					int currentYear = mCalendar.get(Calendar.YEAR);
					// Calendar.MONTH is 0-based, so adding 1 gives the 1..12 month used in the
					// range strings and the month check below.
					int currentMonth = mCalendar.get(Calendar.MONTH)+1;
					mCalendar.getMaximum(Calendar.MONTH);

					String strRightYearAndmonth = currentYear+"-"+currentMonth;

					//月初零时
					String strDate = currentYear+"/"+currentMonth+"/"+1+" "+"00:00:00";
					long startTime = Utils.dateToMs(strDate);
					int nextMonth = 0;
					int nextYear = 0;
					if(currentMonth == 12)
					{
						nextYear = currentYear+1;
						nextMonth = 1;
					}
					else
					{
						nextYear = currentYear;
						nextMonth = currentMonth+1;
					}
					//下个月零时
					String strDatei = nextYear+"/"+nextMonth+"/"+"1"+" "+"00:00:00";
					long endTime = Utils.dateToMs(strDatei);

					long[] datesExistCurrentMonth = new long[mDatesExist.length];
					int index = 0;
					for(int i=0;i<mDatesExist.length;i++)
					{
						if(mDatesExist[i]<=0)
						{
							break;
						}
						if(startTime>mDatesExist[i] || mDatesExist[i]>=endTime)
						{
							continue;
						}
						datesExistCurrentMonth[index++] = mDatesExist[i];
					}

					if(datesExistCurrentMonth[0] != 0)
					{
						calendar.drawTextBg(datesExistCurrentMonth,strRightYearAndmonth);
					}
				}
				dismissProgressDialog();
			} else {
				dismissProgressDialog();
				showToast(ErrorUtils.getError(McldActivityCalendarView.this, e.result));
			}
		}
	};
}
