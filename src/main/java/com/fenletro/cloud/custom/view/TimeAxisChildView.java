/*
 * Draws a horizontal time ruler at one of three zoom levels and marks which slots hold recorded
 * segments. The levels are a day of 144 ten-minute slots, an hour of 60 one-minute slots, or five
 * minutes of 30 ten-second slots. Callers pass a segment list and a start time in milliseconds to
 * setTimeDay, setTimeHour or setTimeMinute. Each setter clears that level's slot arrays, fills
 * them from segment start times and switches the mode that onDraw reads. onDraw then draws ticks,
 * labels, green bands for recordings and orange marks for segments whose flag is 1; none of the
 * setters calls invalidate.
 */
package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenletro.cloud.bean.mcld.mcld_cls_segs;

import java.util.List;

public class TimeAxisChildView extends View {
	
	/**
	 * Mode values stored in mTime_status and mCurrentTime; onDraw tests them with ==, so one level
	 * is drawn at a time.
	 */
	public static final int TIME_FOR_DAY = 1;
	public static final int TIME_FOR_HOUR = 2;
	public static final int TIME_FOR_MINUTE = 4;
	
	private static final long DAYMILLS = 24L * 3600 * 1000;
	
	/**
	 * Slot flags, set to 1 when a segment starts in that slot; each level has one array for any
	 * recording and one for alarm recordings.
	 */
	int[] mDayNormalExist = new int[144];
	int[] mDayAlarmExist = new int[144];
	
	int[] mHourExist = new int[60];
	int[] mHourAlarmExist = new int[60];
	
	int[] mMinuteExist = new int[30];
	int[] mMinuteAlarmExist = new int[30];
	
	int mTime_status = TIME_FOR_DAY;
	
	/**
	 * Set to the same value as mTime_status by every setter; the setters read it to skip repeated
	 * calls.
	 */
	private int mCurrentTime = TIME_FOR_DAY;
	
	/**
	 * Last list handed to a setter, compared by reference in the early-return checks.
	 */
	List<mcld_cls_segs> cls_segs;

	private Paint paint = new Paint();
	float SCALE; // 屏幕的密度
	/**
	 * Canvas width in pixels, taken from the display width rather than this view's measured width.
	 */
	private float mMaxX;
	
	private long mStartTime;
	private int mStartHour;
	private int mStartMinute;
	
	public TimeAxisChildView(Context context) {
		this(context, null);
	}
	
	public TimeAxisChildView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TimeAxisChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The cast below throws ClassCastException unless the view is created with an Activity
		// context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		SCALE = getResources().getDisplayMetrics().density;

		mMaxX = dm.widthPixels;		//以窗口的宽度确定画布的宽度
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// deltaTopNormal lies 5 dp below the ruler line and deltaTopAlert 15 dp below it, so the
		// alarm strip sits under the recording strip.
		int y = (int) (10 * SCALE);
		float deltaTopNormal = y + (5 * SCALE + 0.5f);
		float deltaTopAlert = y + (15 * SCALE + 0.5f);
		
		// 画时间轴直线
		paint.setStrokeWidth(3.0f);
		paint.setAntiAlias(true);
		paint.setColor(0xff666666);
		// Text size is 20 pixels and is not scaled by density.
		paint.setTextSize(20.0f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if (mTime_status == TIME_FOR_DAY) {
			canvas.drawLine(0, y, mMaxX, y, paint);
			// 每隔10分钟一个刻度，一天1440分钟，共144个刻度,共145个刻度线
			float xSpace = mMaxX / 144;
			// 画刻度
			paint.setColor(0xff666666);
			for (int i = 0; i < 145; i++) {
				if (i % 6 == 0) {
					if (i % 18 == 0) {  // 每 3小时 画1个长刻度
						// Labels fall on i = 0, 18, ... 144, every three hours; at i = 144, 24 %
						// 24 prints 00:00 for the end of the day.
						int hour = i/6 % 24;
						String timeString = String.format("%02d", hour) + ":00";
						float textWidth = paint.measureText(timeString);
						// The label's vertical offset adds half its width, so its height below the
						// tick depends on the text length.
						canvas.drawText(timeString, i * xSpace - textWidth / 2, y + textWidth / 2 + 10 * SCALE, paint);
						canvas.drawLine(i * xSpace, y, i * xSpace, y + 10 * SCALE, paint);
						continue;
					}
					canvas.drawLine(i * xSpace, y, i * xSpace, y + 8 * SCALE, paint);
				} else {  // 每10分钟画1个短刻度
					canvas.drawLine(i * xSpace, y, i * xSpace, y + 5 * SCALE, paint);
				}		
			}
			
			// With no segment list only the ruler is drawn.
			if (cls_segs == null) {
				return;
			}
			
			for (int i = 0; i < mDayNormalExist.length; i++) {
				if (mDayNormalExist[i] == 1) {
					float position = i * xSpace;//每格有存在视频的画半透明绿色
					paint.setColor(0x997dcf42);
					canvas.drawRect(position, y, position + xSpace, deltaTopNormal, paint); //left, top, right, bottom
				} 
			}
			
			// 笔触宽度
			float perrWidth = mMaxX / 10800.0f;
			// mMaxX / 10800 makes each alarm stroke as wide as 8 seconds of the day, since 86400 /
			// 10800 = 8.
			paint.setStrokeWidth(perrWidth);
			paint.setColor(0xddfc6802);
			for (int i = 0; i < cls_segs.size(); i++) {
				if (cls_segs.get(i).flag == 1) {
					// 报警录像
					float position = (cls_segs.get(i).start_time - mStartTime) / (1000 * 24.0f * 3600) * mMaxX;
					canvas.drawLine(position, deltaTopAlert, position, deltaTopNormal, paint);
				}
			}
		}
		
		if (mTime_status == TIME_FOR_HOUR) {
			canvas.drawLine(0, y, mMaxX, y, paint);
			// 每隔1分钟一个刻度，共60个刻度,共61个刻度线
			float xSpace = mMaxX / 60;
			// 画刻度
			for (int i = 0; i < 61; i++) {
				paint.setColor(0xff666666);
				if (i % 5 == 0) {
					canvas.drawLine(i * xSpace, y, i * xSpace, y + 10 * SCALE, paint);
					
					int minute = i % 60;
					// Only the label at i = 60 moves to the next hour: with mStartHour 14 the
					// labels run 14:00, 14:05 ... 14:55, 15:00.
					int hour = minute == 0 ? (i == 60 ? mStartHour + 1 : mStartHour) : mStartHour;
					
					String timeString = String.format("%02d", hour) + ":"
							+ String.format("%02d", minute);
					float textWidth = paint.measureText(timeString);
					canvas.drawText(timeString,
							i * xSpace - textWidth / 2, y + textWidth / 2 + 10 * SCALE, paint);
				} else {
					canvas.drawLine(i * xSpace, y, i * xSpace, y + 5 * SCALE, paint);
				}		
			}
			
			if (cls_segs == null) {
				return;
			}
			
			for (int i = 0; i < mHourExist.length; i++) {
				float position = i * xSpace;
				if (mHourExist[i] == 1) {
					paint.setColor(0x997dcf42);
					canvas.drawRect(position, y, position + xSpace, deltaTopNormal, paint); //left, top, right, bottom
				} 
				
				// At this level alarms are drawn as a fainter orange strip per slot rather than as
				// lines for each segment.
				if (mHourAlarmExist[i] == 1) {
					// 报警录像
					paint.setColor(0x55fc6802);
					canvas.drawRect(position, deltaTopNormal, position + xSpace, deltaTopAlert, paint); //left, top, right, bottom
				}
			}
			
		}
		
		if (mTime_status == TIME_FOR_MINUTE) {
			canvas.drawLine(0, y, mMaxX, y, paint);
			// 每10秒钟一个刻度，每分钟一个长刻度，共30个刻度,共31个刻度线
			float xSpace = mMaxX / 30;
			// 画刻度
			for (int i = 0; i < 31; i++) {
				paint.setColor(0xff666666);
				if (i % 6 == 0) {
					canvas.drawLine(i * xSpace, y, i * xSpace, y + 10 * SCALE, paint);

					// mStartMinute counts five-minute blocks from midnight: 14 gives 70 minutes,
					// so the labels read 01:10 to 01:15.
					int minute = mStartMinute * 5 % 60 + i / 6;
					int hour = mStartMinute * 5 / 60;
					// Rolls over at the last tick: block 287 starts at 23:55, and its i = 30 label
					// becomes 24:00 and then 00:00.
					if (minute == 60) {
						hour = hour + 1;
						minute = 0;
					}
					if (hour == 24) {
						hour = 0;
					}
					String timeString = String.format("%02d", hour) + ":"
							+ String.format("%02d", minute);
					float textWidth = paint.measureText(timeString);
					canvas.drawText(timeString,
							i * xSpace - textWidth / 2, y + textWidth / 2 + 10 * SCALE, paint);
				} else {
					canvas.drawLine(i * xSpace, y, i * xSpace, y + 5 * SCALE, paint);
				}		
			}
			
			if (cls_segs == null) {
				return;
			}
			
			for (int i = 0; i < mMinuteExist.length; i++) {
				float position = i * xSpace;
				if (mMinuteExist[i] == 1) { 
					paint.setColor(0x997dcf42);
					canvas.drawRect(position, y, position + xSpace, deltaTopNormal, paint); //left, top, right, bottom
				} 
				
				if (mMinuteAlarmExist[i] == 1) {
					// 报警录像
					paint.setColor(0x55fc6802);
					canvas.drawRect(position, deltaTopNormal, position + xSpace, deltaTopAlert, paint); //left, top, right, bottom
				}
			}
		}
	}

	/**
	 * Loads day mode. It returns early when the same list object comes again while already in day
	 * mode, even if startTime differs.
	 */
	public synchronized void setTimeDay(List<mcld_cls_segs> cls_segs, long startTime) {
		// 如果没有数据更新时间轴
		if (this.cls_segs == cls_segs && mCurrentTime == TIME_FOR_DAY) {
			return;
		}
		mStartTime = startTime;
		mCurrentTime = TIME_FOR_DAY;
		
		// 重新初始化所有数组，不然会重叠
		for (int temp = 0; temp < mDayNormalExist.length; temp++) {
			mDayNormalExist[temp] = 0;
			mDayAlarmExist[temp] = 0;
		}
		
		mTime_status = TIME_FOR_DAY;
		this.cls_segs = cls_segs;
		
		if (cls_segs == null) {
			return;
		}
		
		for (int i = 0; i < cls_segs.size(); i++) {
			// 判断每一个在144段中，有没有视频存在,每段10分钟
			int exist = (int) ((cls_segs.get(i).start_time - startTime) / 1000 / 60 / 10);
			
			// exist is the start offset in ten-minute steps: 25 minutes after startTime gives slot
			// 2. Division truncates toward zero, so a start less than ten minutes before startTime
			// also gives slot 0.
			if (exist > 143 || exist < 0) {
				continue;
			}
			
			// A slot already marked as alarm is left alone; otherwise a flagged segment marks the
			// alarm slot, and every segment in range marks the recording slot.
			if (mDayAlarmExist[exist] == 1) {
				continue;
			}
			
			if (cls_segs.get(i).flag == 1) {
				mDayAlarmExist[exist] = 1;
			}
			
			if (mDayNormalExist[exist] == 1) {
				continue;
			}
			
			mDayNormalExist[exist] = 1;
		}

	}
	
	/**
	 * Loads hour mode, where each slot is one minute; unlike the day setter, a changed startTime
	 * forces a rebuild even for the same list.
	 */
	public synchronized void setTimeHour(List<mcld_cls_segs> cls_segs, long startTime, int hourTimes) {
		// 如果没有数据更新时间轴
		if (this.cls_segs == cls_segs && mStartTime == startTime && mCurrentTime == TIME_FOR_HOUR) {
			return;
		}
		
		mStartTime = startTime;
		mStartHour = hourTimes;
		mCurrentTime = TIME_FOR_HOUR;
		
		// 重新初始化所有数组，不然会重叠
		for (int temp = 0; temp < mHourExist.length; temp++) {
			mHourExist[temp] = 0;
			mHourAlarmExist[temp] = 0;
		}
		
		mTime_status = TIME_FOR_HOUR;
		this.cls_segs = cls_segs;
		
		if (cls_segs == null) {
			return;
		}
	
		for (int i = 0; i < cls_segs.size(); i++) {
			// 判断每一个在60段中，有没有视频存在
			int exist = (int) ((cls_segs.get(i).start_time - startTime) / 1000 / 60);
			
			// Keeps whole minutes 0 to 59 after startTime: 90 seconds after gives slot 1.
			if (exist > 59 || exist < 0) {
				continue;
			}
			
			if (mHourAlarmExist[exist] == 1) {
				continue;
			}
			
			if (cls_segs.get(i).flag == 1) {
				mHourAlarmExist[exist] = 1;
			}
			
			if (mHourExist[exist] == 1) {
				continue;
			}
			
			mHourExist[exist] = 1;
		}
	}
	
	/**
	 * Loads minute mode; the early-return check compares only startTime and mode, so a different
	 * list with the same startTime is not loaded.
	 */
	public synchronized void setTimeMinute(List<mcld_cls_segs> cls_segs, long startTime, int startMinute) {
		// 如果没有数据更新时间轴
		if (mStartTime == startTime && mCurrentTime == TIME_FOR_MINUTE) {
			return;
		}
		
		mStartTime = startTime;
		mStartMinute = startMinute;
		mCurrentTime = TIME_FOR_MINUTE;
		
		// 重新初始化所有数组，不然会重叠
		for (int temp = 0; temp < mMinuteExist.length; temp++) {
			mMinuteExist[temp] = 0;
			mMinuteAlarmExist[temp] = 0;
		}
		
		mTime_status = TIME_FOR_MINUTE;
		this.cls_segs = cls_segs;
		
		if (cls_segs == null) {
			return;
		}
		
		for (int i = 0; i < cls_segs.size(); i++) {	
			// 判断每一个在30段中，有没有视频存在,每段10秒钟
			int exist = (int) ((cls_segs.get(i).start_time - startTime) / 1000 / 10);
			
			// 每个片段占两段，最后一段需留给 exist + 1
			if (exist > 28 || exist < 0) {
				continue;
			}

			// exist counts whole ten-second steps after startTime: 35 seconds gives slot 3, and
			// the segment then marks slots 3 and 4.
			if (cls_segs.get(i).flag == 1) {
				mMinuteAlarmExist[exist] = 1;
				mMinuteAlarmExist[exist + 1] = 1;
			}
			mMinuteExist[exist] = 1;
			mMinuteExist[exist + 1] = 1;

		}
		
	}
}
