/*
 * Horizontal time axis with three TimeAxisChildView pages side by side, each one display width
 * wide, scrolled through days, hours or five-minute slots according to mTime_status. Because DOWN
 * is intercepted, the whole gesture reaches onTouchEvent. Drags and each fling frame from
 * computeScroll go through scrollBy, which adds to mCurrentScrollOffset and, for every full page
 * width passed, takes one width back and refills every child with the next or previous unit.
 * onLayout then places each child at its page slot shifted by that offset. mSegsMap, keyed by day
 * start time, supplies each child's segment list; one listener hears scroll-state changes, the
 * other hears steps that cross into another day.
 */
package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.util.MLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeAxisView extends LinearLayout {
	private static final long HOURMILLS = 3600000;
	/**
	 * MINUTEMILLS is a five-minute step, so a day holds 288 slots (24 * 60 / 5); the 287 and 288
	 * bounds below come from this.
	 */
	private static final long MINUTEMILLS = 5 * 60 * 1000;
	private static final long DAYMILLS = 24 * 60 * 60 * 1000;
	private long mStartTime;
	private VelocityTracker mVelocityTracker;
	private long mLastDownEventTime;
	private float mLastDownEventX;
	private float mLastDownOrMoveEventX;
	private int mTouchSlop;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private boolean mIngonreMoveEvents;

	private float mMaxX;// The maximum position of scroll
	private int mPeerDaysWidth;// width between two days
	/**
	 * Keys are day start times in milliseconds, looked up as mStartTime and mStartTime plus or
	 * minus DAYMILLS; a missing key yields null, and that null is handed to the child as is.
	 */
	Map<Long, List<mcld_cls_segs>> mSegsMap = new HashMap<Long, List<mcld_cls_segs>>();

	public int getCurrentOffsetX() {
		return mCurrentScrollOffset;
	}

	/**
	 * Sets the offset directly and relays out; unlike scrollBy, it does not recycle children when
	 * the value passes one page width.
	 */
	public void setCurrentOffsetX(int currentOffsetX) {
		mCurrentScrollOffset = currentOffsetX;
		requestLayout();
	}

	public int mStartHour;// start hour
	public int mStartMinute;// start minutes
	private int mInitialScrollOffset = 0;// Offset of the initial position to
											// initiate position
	public int mCurrentScrollOffset;// The offset of the current X, to the
									// initial position

	private int mScrollState = OnTimeScrollListener.SCROLL_STATE_IDLE;

	private Scroller mFlingScroller;
	private Scroller mAdjustScroller;
	/**
	 * Last Scroller x applied by computeScroll; 0 means no frame yet, so the next frame takes the
	 * scroller's start x as baseline.
	 */
	private int mPreviousScrollerX;
	/**
	 * Divides the platform maximum fling velocity, so flings are capped at one eighth of it.
	 */
	private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;
	private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;
	private static final int SNAP_SCROLL_DURATION = 300;

	private OnTimeScrollListener mOnScrollListener;
	private OnTimeAxisChangeListener mOnTimeAxisChangeListener;
	private int DAY_COUNTS = 3;
	/**
	 * With offset 0, page 0 lies left of the screen, page 1 on it and page 2 to its right.
	 */
	TimeAxisChildView[] mTimeAsixChildView = new TimeAxisChildView[DAY_COUNTS];
	private int mTime_status = 1;// The current selection state of the time
									// axis, 1 said the tab is selected date,
									// said 2 tabs is selected hours, 4 said the
									// tab selection minute

	public TimeAxisView(Context context) {
		this(context, null);
	}

	public TimeAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initData(context);
		initView(context);

	}

	Context mContext;

	private final void initData(Context context) {

		// Precondition: context must be an Activity, since its window manager is read; any other
		// Context throws ClassCastException at the cast.
		final DisplayMetrics dm = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		final float density = getResources().getDisplayMetrics().density;

		// Page width is the display width in pixels, not this view's measured width, so one child
		// spans the whole screen.
		mMaxX = dm.widthPixels;
		mPeerDaysWidth = (int) (mMaxX);

		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
				/ SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;
	}

	private final void initView(Context context) {

		mFlingScroller = new Scroller(context, null, true);
		mAdjustScroller = new Scroller(context, new DecelerateInterpolator(2.5f));
		// Children are added in index order; every refill method relies on getChildAt(i) returning
		// page i.
		for (int i = 0; i < DAY_COUNTS; i++) {
			mTimeAsixChildView[i] = new TimeAxisChildView(context);
			this.addView(mTimeAsixChildView[i]);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only indices below DAY_COUNTS have children. Example with width 1080, l 0 and offset
		// -300: child 0 spans -1380..-300, child 1 -300..780, child 2 780..1860.
		for (int i = 0; i < DAY_COUNTS * 2 - 1; i++) {
			if (i < DAY_COUNTS) {
				TimeAxisChildView childView = (TimeAxisChildView) this
						.getChildAt(i);
				int childHeight = childView.getMeasuredHeight();
				childView.layout(mPeerDaysWidth * (i - 1) + l
						+ mCurrentScrollOffset, 0, mPeerDaysWidth * (i) + l
						+ mCurrentScrollOffset, childHeight);
				childView.invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Refreshes the child views of the day axis after scrolling forward
	 */
	private synchronized void increaseDay() {
		// Children get mStartTime, +1 day and +2 days, one day later than the centred layout set
		// by setSegsMap; mStartTime itself is not changed here.
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			if (mTime_status == 1) {
				childView.setTimeDay(
						mSegsMap.get(mStartTime + (i) * DAYMILLS),
						mStartTime + (i) * DAYMILLS);
			}
			childView.invalidate();
		}
		if (mOnTimeAxisChangeListener != null) {
			mOnTimeAxisChangeListener.onTimeAxisIncreaseListener();
		}

	}

	/**
	 * Refreshes the child views of the hour axis after scrolling forward
	 */
	private synchronized void increaseHour() {
		// At hour 23 the listener is told the day rolled over; the children are refilled as on
		// any step, and scrollBy then wraps the hour to 0.
		if (mStartHour + 1 > 23) {
			if (mOnTimeAxisChangeListener != null) {
				mOnTimeAxisChangeListener.onTimeAxisIncreaseListener();
				MLog.e("+");
			}
		}
		// Runs before scrollBy increments mStartHour, so offset i shows old hour to old hour + 2,
		// which centres the new hour. Example: mStartHour 23, i 1 gives 24, shown as hour 0 of the
		// next day at mStartTime + DAYMILLS.
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			if (mStartHour + (i) > 23) {
				childView.setTimeHour(
						mSegsMap.get(mStartTime + DAYMILLS), mStartTime
								+ DAYMILLS + (mStartHour + i) % 24
								* HOURMILLS, (mStartHour + i) % 24);
			}
			else {
				childView.setTimeHour(mSegsMap.get(mStartTime), mStartTime
						+ (mStartHour + i) * HOURMILLS, mStartHour + i);
			}
			childView.invalidate();
		}

	}

	/**
	 * Refreshes the child views of the minute axis after scrolling forward
	 */
	private synchronized void increaseMinute() {
		// At slot 287 the listener is told the day rolled over; the children are refilled as on
		// any step, and scrollBy then wraps the slot to 0.
		if (mStartMinute + 1 > 287) {
			if (mOnTimeAxisChangeListener != null) {
				mOnTimeAxisChangeListener.onTimeAxisIncreaseListener();
			}
		}
		// Same pattern as hours with 288 slots. Example: mStartMinute 287, i 2 gives 289, shown as
		// slot 1 of the next day at mStartTime + DAYMILLS + MINUTEMILLS.
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			if (mStartMinute + (i) > 287) {
				childView.setTimeMinute(mSegsMap.get(mStartTime
						+ DAYMILLS), mStartTime + DAYMILLS
						+ ((mStartMinute + i) % 288) * MINUTEMILLS,
						(mStartMinute + i) % 288);
			}
			else {
				childView.setTimeMinute(mSegsMap.get(mStartTime),
						mStartTime + (mStartMinute + i) * MINUTEMILLS,
						mStartMinute + i);
			}
			childView.invalidate();
		}

	}

	private synchronized void decreaseDay() {
		// Children get mStartTime - 2 days, - 1 day and mStartTime, one day earlier than the
		// centred layout; in day mode the listener hears every backward step.
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			if (mTime_status == 1) {
				childView.setTimeDay(
						mSegsMap.get(mStartTime + (i - 2) * DAYMILLS),
						mStartTime + (i - 2) * DAYMILLS);
			}
			childView.invalidate();
		}
		if (mOnTimeAxisChangeListener != null) {
			mOnTimeAxisChangeListener.onTimeAxisDecreaseListener();
		}

	}

	/**
	 * Refreshes the child views of the hour axis after scrolling backward
	 */
	private synchronized void decreaseHour() {
		// Reports the backward rollover only when stepping back from hour 0, which scrollBy then
		// wraps to 23.
		if (mStartHour - 1 < 0) {
			if (mOnTimeAxisChangeListener != null) {
				mOnTimeAxisChangeListener.onTimeAxisDecreaseListener();
				MLog.e("-");
			}
		}
		// Runs before scrollBy decrements mStartHour, so offset i - 2 centres the new hour.
		// Example: mStartHour 0, i 0 gives -2, shown as hour 22 of the previous day at mStartTime
		// - DAYMILLS + 22 * HOURMILLS.
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			if (mStartHour + (i - 2) < 0) {
				childView.setTimeHour(
						mSegsMap.get(mStartTime - DAYMILLS), mStartTime
								- DAYMILLS
								+ (mStartHour + 24 + (i - 2))
								* HOURMILLS,
						mStartHour + 24 + (i - 2));

			}
			else {
				childView.setTimeHour(mSegsMap.get(mStartTime), mStartTime
						+ (mStartHour + i - 2) * HOURMILLS, mStartHour + i
						- 2);
			}
			childView.invalidate();
		}

	}

	/**
	 * Refreshes the child views of the minute axis after scrolling backward
	 */
	private synchronized void decreaseMinute() {
		if (mStartMinute - 1 < 0) {
			if (mOnTimeAxisChangeListener != null) {
				mOnTimeAxisChangeListener.onTimeAxisDecreaseListener();
			}
		}
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);

			// Negative slots belong to the previous day. Example: mStartMinute 1, i 0 gives -1,
			// shown as slot 287 at mStartTime - DAYMILLS + 287 * MINUTEMILLS.
			if (mStartMinute + (i - 2) < 0) {
				childView.setTimeMinute(mSegsMap.get(mStartTime
						- DAYMILLS), mStartTime - DAYMILLS
						+ (mStartMinute + 288 + (i - 2))
						* MINUTEMILLS, mStartMinute + 288 + (i - 2));
			}
			else {
				childView.setTimeMinute(mSegsMap.get(mStartTime),
						mStartTime + (mStartMinute + i - 2) * MINUTEMILLS,
						mStartMinute + i - 2);
			}
			childView.invalidate();
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Both anchors start at the down point: mLastDownEventX for the slop test,
			// mLastDownOrMoveEventX for per-move deltas.
			mLastDownOrMoveEventX = mLastDownEventX = ev.getX();

			mLastDownEventTime = ev.getEventTime();
			// 记录时间
			mIngonreMoveEvents = false;
			// Stops ancestors from intercepting the rest of this gesture.
			getParent().requestDisallowInterceptTouchEvent(true);

			// A new touch halts any running motion; IDLE is reported only when a fling was
			// running.
			if (!mFlingScroller.isFinished()) {
				mFlingScroller.forceFinished(true);
				mAdjustScroller.forceFinished(true);
				onScrollStateChange(OnTimeScrollListener.SCROLL_STATE_IDLE);
			}
			else if (!mAdjustScroller.isFinished()) {
				mFlingScroller.forceFinished(true);
				mAdjustScroller.forceFinished(true);
			}
			return true;// 返回ture,意味着只要root收到MOVE事件就会被拦截
		}
		}
		return false;
	}

	@Override
	public void computeScroll() {
		// Uses the fling scroller first and the adjust scroller second; when both are finished,
		// nothing moves.
		Scroller scroller = mFlingScroller;
		if (scroller.isFinished()) {
			scroller = mAdjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentScrollerX = scroller.getCurrX();
		// Example: a leftward fling starts at Integer.MAX_VALUE, so the first frame takes that
		// start as baseline instead of 0, and only the change in x reaches scrollBy.
		if (mPreviousScrollerX == 0) {
			mPreviousScrollerX = scroller.getStartX();
		}
		scrollBy(currentScrollerX - mPreviousScrollerX, 0);
		mPreviousScrollerX = currentScrollerX;
		// Only a finished fling reports IDLE; while a scroller runs, requestLayout repositions the
		// children for this frame.
		if (scroller.isFinished()) {
			onScrollerFinished(scroller);
		}
		else {
			requestLayout();
		}
	}

	private void onScrollerFinished(Scroller scroller) {
		if (scroller == mFlingScroller) {
			onScrollStateChange(OnTimeScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tracker is obtained lazily for each gesture and recycled on UP.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			if (!mIngonreMoveEvents) {
				float currentMoveX = event.getX();

				if (mScrollState != OnTimeScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					// Until the drag passes the slop measured from the down point, a move only
					// changes state and does not scroll. Example with slop 16 and down at 100: a
					// move to 120 (20 > 16) enters TOUCH_SCROLL, and later moves scroll from 120.
					int deltaDownX = (int) Math.abs(currentMoveX
							- mLastDownEventX);
					if (deltaDownX > mTouchSlop) {

						onScrollStateChange(OnTimeScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					}
				}
				else {

					// A positive delta (finger moving right) raises the offset, which scrollBy
					// turns into steps back to earlier time.
					int deltaMoveX = (int) (currentMoveX - mLastDownOrMoveEventX);
					scrollBy(deltaMoveX, 0);
					requestLayout();
					onScrollStateChange(OnTimeScrollListener.SCROLL_STATE_MOVE);
				}
				mLastDownOrMoveEventX = currentMoveX;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			VelocityTracker velocityTracker = mVelocityTracker;
			// Velocity is in pixels per second, clamped to the reduced maximum.
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int initialVelocity = (int) velocityTracker.getXVelocity();

			// At or below the minimum fling speed, the gesture ends in IDLE with no further
			// motion.
			if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
				MLog.e("", "fling");
				fling(initialVelocity);
				onScrollStateChange(OnTimeScrollListener.SCROLL_STATE_FLING);

			}
			else {

				onScrollStateChange(OnTimeScrollListener.SCROLL_STATE_IDLE);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}

		}
		return true;
	}

	@Override
	public void scrollBy(int x, int y) {

		// Only x is used. After both loops the offset lies within one page width of
		// mInitialScrollOffset, and each width removed is one unit step.
		mCurrentScrollOffset += x;
		// Dragging right past a page goes back in time. Example with width 1080: offset 1000 plus
		// 200 is 1200, reduced to 120 with one backward step.
		while (mCurrentScrollOffset - mInitialScrollOffset > mPeerDaysWidth) {// +X
			mCurrentScrollOffset -= mPeerDaysWidth;
			if (mTime_status == 1) {
				decreaseDay();
			}
			if (mTime_status == 2) {
				// The refill runs before the hour changes, which the index offsets in decreaseHour
				// and increaseHour account for; hour 0 wraps to 23.
				decreaseHour();
				if (mStartHour > 0) {
					mStartHour--;
				}
				else {
					mStartHour = 23;
				}

			}
			if (mTime_status == 4) {
				decreaseMinute();
				if (mStartMinute > 0) {
					mStartMinute--;
				}
				else {
					mStartMinute = 287;
				}

			}
		}
		// Dragging left moves forward one unit for each page width passed.
		while (mCurrentScrollOffset - mInitialScrollOffset < -mPeerDaysWidth) {// -X
			mCurrentScrollOffset += mPeerDaysWidth;
			if (mTime_status == 1) {
				increaseDay();
			}
			if (mTime_status == 2) {
				increaseHour();
				if (mStartHour < 23) {
					mStartHour++;
				}
				else {
					mStartHour = 0;
				}
			}
			if (mTime_status == 4) {
				increaseMinute();
				if (mStartMinute < 287) {
					mStartMinute++;
				}
				else {
					mStartMinute = 0;
				}
			}
		}
	}

	public String getDate() {

		return null;
	}

	private void fling(int velocityX) {
		// Reset so that computeScroll adopts the new fling's start x.
		mPreviousScrollerX = 0;
		if (velocityX > 0) {
			// A rightward fling runs x up from 0; a leftward one starts at Integer.MAX_VALUE and
			// runs down, so x stays in range. Only differences between frames are used.
			mFlingScroller.fling(0, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0, 0);
		}
		else {
			mFlingScroller.fling(Integer.MAX_VALUE, 0, velocityX, 0, 0,
					Integer.MAX_VALUE, 0, 0);
		}
		requestLayout();
	}

	public void setTimeStatus(int timestatus) {
		// Refills all three children with offset i - 1, so child 1 shows the current unit.
		mTime_status = timestatus;
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			if (mTime_status == 1) {
				childView.setTimeDay(
						mSegsMap.get(mStartTime + (i - 1) * DAYMILLS),
						mStartTime + (i - 1) * DAYMILLS);
			}
			if (mTime_status == 2) {
				// Example: mStartHour 0, i 0 gives -1, shown as hour 23 of the previous day at
				// mStartTime - DAYMILLS + 23 * HOURMILLS.
				if (mStartHour + (i - 1) > 23) {
					childView.setTimeHour(
							mSegsMap.get(mStartTime + DAYMILLS), mStartTime
									+ DAYMILLS + (mStartHour + i - 1) % 24
									* HOURMILLS, (mStartHour + i - 1) % 24);
				}
				else if (mStartHour + (i - 1) < 0) {
					childView.setTimeHour(
							mSegsMap.get(mStartTime - DAYMILLS), mStartTime
									- DAYMILLS
									+ (mStartHour + i - 1 + 24) * HOURMILLS,
							mStartHour + i - 1 + 24);

				}
				else {
					childView.setTimeHour(mSegsMap.get(mStartTime), mStartTime
							+ (mStartHour + i - 1) * HOURMILLS, mStartHour + i
							- 1);
				}

			}
			if (mTime_status == 4) {
				// Example: mStartMinute 287, i 2 gives 288, shown as slot 0 of the next day at
				// mStartTime + DAYMILLS.
				if (mStartMinute + (i - 1) > 287) {
					childView.setTimeMinute(mSegsMap.get(mStartTime
							+ DAYMILLS), mStartTime + DAYMILLS
							+ ((mStartMinute + i - 1) % 288) * MINUTEMILLS,
							(mStartMinute + i - 1) % 288);
				}
				else if (mStartMinute + (i - 1) < 0) {
					childView.setTimeMinute(mSegsMap.get(mStartTime
							- DAYMILLS), mStartTime - DAYMILLS
							+ (mStartMinute + i - 1 + 288) * MINUTEMILLS,
							mStartMinute + i - 1 + 288);
				}
				else {
					childView.setTimeMinute(mSegsMap.get(mStartTime),
							mStartTime + (mStartMinute + i - 1) * MINUTEMILLS,
							mStartMinute + i - 1);
				}
			}
		}
		requestLayout();
	}

	/**
	 * 获取当前小时数
	 * 
	 * @return 当前小时数
	 */
	public int getStartHour() {
		return mStartHour;
	}

	/**
	 * Only stores the value; children show it once setTimeStatus or a scroll step refills them.
	 * Scrolling keeps it in 0..23.
	 */
	public void setStartHour(int startHour) {
		mStartHour = startHour;
	}

	public int getStartMinute() {
		return mStartMinute;
	}

	/**
	 * Same as setStartHour; scrolling keeps the slot in 0..287.
	 */
	public void setStartMinute(int startMinute) {
		this.mStartMinute = startMinute;
	}

	private void onScrollStateChange(int scrollState) {
		// The listener hears only real changes; a repeated state is dropped.
		if (mScrollState != scrollState) {
			mScrollState = scrollState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onTimeScrollStateChange(this, scrollState);
			}
		}

	}

	/**
	 * Slide set the listener
	 * 
	 * @param onScrollListener
	 */
	public void setOnSrollListener(OnTimeScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	public void SetOnTimeAxisChangeListener(
			OnTimeAxisChangeListener onTimeAxisChangeListener) {
		mOnTimeAxisChangeListener = onTimeAxisChangeListener;
	}

	public interface OnTimeAxisChangeListener {
		void onTimeAxisIncreaseListener();

		void onTimeAxisDecreaseListener();

	}

	/**
	 * 用于监听滑动过程
	 */
	public interface OnTimeScrollListener {
		int SCROLL_STATE_IDLE = 0;// 闲置状态;
		int SCROLL_STATE_TOUCH_SCROLL = 1;// 滑动状态;
		int SCROLL_STATE_FLING = 2;// 甩动状态;
		int SCROLL_STATE_MOVE = 3;// 移动状态;

		void onTimeScrollStateChange(TimeAxisView view, int scrollState);
	}

	/**
	 * Only stores the day start; no child is refilled.
	 */
	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public void setSegsMap(Map<Long, List<mcld_cls_segs>> segsMap,
			long startTime) {
		mSegsMap = segsMap;
		mStartTime = startTime;
		for (int i = 0; i < DAY_COUNTS; i++) {
			TimeAxisChildView childView = (TimeAxisChildView) this
					.getChildAt(i);
			// Only day mode refills here, centred with offset i - 1. In hour and minute mode the
			// children keep their content until setTimeStatus or a scroll step refreshes them.
			if (mTime_status == 1) {
				childView.setTimeDay(
						mSegsMap.get(mStartTime + (i - 1) * DAYMILLS),
						mStartTime + (i - 1) * DAYMILLS);
			}
			else if (mTime_status == 2) {

			}
			else if (mTime_status == 4) {

			}
			childView.invalidate();
		}
	}

}
