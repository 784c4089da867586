/*
 * Shows a horizontally scrollable strip of nine day columns, backed by three parallel newest-first
 * lists: a month/day label, a midnight timestamp and a weekday number. initData builds the window
 * so the newest day is four days after today, and initView adds one WeekChildView per day. Drags
 * and flings go through scrollBy, which moves mCurrentScrollOffset and, each time it passes one
 * day's width, slides the window via increseDay or decreseDay. onLayout then gives each child its
 * day, weekday name and hour marks from mExistDate and places it shifted by the offset. Scroll
 * states and day shifts go to two listener interfaces.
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

import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 设备运行时间加载 ScrollView的实现
 */
public class WeekView extends LinearLayout {

    /** 滑动到指定点时，动画时间 */
    private static final int SNAP_SCROLL_DURATION = 300;
    private static final int SELECTOR_ADJUSTMENT_DURATION_MILLIS = 800;
    /**
     * Divisor applied in initData, capping flings at one eighth of the system maximum velocity.
     */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 8;

    /****** 滑动相关 ******/
    private Scroller mFlingScroller; // 快速滑动器
    private Scroller mAdjustScroller; // 动画滚动器
    private VelocityTracker mVelocityTracker;// 速度跟踪器
    private int mTouchSlop; // 认为应该启动滚动的最小距离
    private int mMinimumFlingVelocity; // 认为启动惯性滑动的最小速度
    private int mMaximumFlingVelocity; // 认为启动惯性滑动的最大速度
    private float mLastDownOrMoveEventX; // 上次触摸事件的X轴坐标
    private float mLastDownEventX; // down事件的X轴坐标
    private long mLastDownEventTime; // down事件的TIME
    private int mPreviousScrollerX;// Scroller上一次的位置
    private boolean mIngonreMoveEvents; // 是否忽略移动事件
    /**
     * One seventh of the screen width: each child's width and the scroll distance that shifts the
     * window by one day.
     */
    private int mPeerDaysWidth; // 每天显示天数的宽度

    /****** 天数、时间相关 ******/
    private Calendar calendar;
    /**
     * The three lists run in parallel, newest first; every shift removes one entry and adds one at
     * the other end, so each keeps DAY_COUNTS entries.
     */
    private List<String> mDaysList = new ArrayList<>(); // 显示的天数
    private List<Integer> mWeekList = new ArrayList<>(); // 天数对应的星期
    private List<Long> mTimesList = new ArrayList<>(); // 天数集合对应的Millis
    /**
     * Millisecond timestamps; onLayout marks the hour of each one that falls inside a shown day.
     */
    private long[] mExistDate; // 合成的存在曲线图的日期
    /**
     * Parsing "year/month" with this pattern gives the first of that month, which is how calendar
     * is moved to a month before its length is read.
     */
    private SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM");
    private final long DAYTOMILLS = 24 * 3600 * 1000;

    /****** 自身属性相关 ******/
    private int mInitialScrollOffset = 0;// 初始化的scrollerViewLeft的值
    Context mContext;

    /**** 日历布局 ****/
    private int mScrollState = 0;//滑动的状态
    /**
     * Seven visible columns plus a spare on each side; it must stay declared before
     * mWeekChildViews, whose initializer reads it.
     */
    private int DAY_COUNTS = 9;//显示天数加2
    public int mCurrentYear, mCurrentMonth, mWeekDay;
    WeekChildView[] mWeekChildViews = new WeekChildView[DAY_COUNTS];
    // 当前滚动的Offset值
    public int mCurrentScrollOffset;
    private float mMaxX;// 屏幕宽度

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initData must run first because initView sizes the children from mMaxX.
        initData(context);
        initView(context);
    }

    /** 初始化相关的数据 */
    private final void initData(Context context) {

        // The context must be an Activity, or this cast throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        float density = getResources().getDisplayMetrics().density;
        mMaxX = dm.widthPixels;
        mPeerDaysWidth = (int) (mMaxX / 7);
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // 先由当前天推算出第一个显示出的天数,主要分为Month Day Year
        mCurrentYear = calendar.get(Calendar.YEAR);
        mCurrentMonth = calendar.get(Calendar.MONTH) + 1;
        // The newest shown day is four days after today, so index 4 of the lists is today. On 30
        // January, 34 exceeds 31, giving day 3 of February.
        int end_day = calendar.get(Calendar.DAY_OF_MONTH) + 4;
        if (end_day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {// 需要进位月
            end_day -= (calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            mCurrentMonth += 1;
            if (mCurrentMonth > 12) {// 需要进位年
                mCurrentYear += 1;
                mCurrentMonth = 1;
            }
        }

        // ///// 时间根据起始天补齐 0时 按照当前时间来补齐 /////////////
        String dateString = mCurrentYear + "/" + mCurrentMonth + "/" + end_day
                + " 00:00:00";
        long startMills = Utils.dateToMs(dateString);
        calendar.setTimeInMillis(startMills);
        mWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Each pass records a day and then steps back one. Reaching day 0 moves to the last day of
        // the previous month; the final pass skips that because no label follows. From 3 February
        // the labels run 2/3, 2/2, 2/1, 1/31 down to 1/26. Afterwards mCurrentMonth and
        // mCurrentYear hold the oldest day's month, which the shift methods rely on.
        for (int i = 0; i < DAY_COUNTS; i++) {
            mDaysList.add(mCurrentMonth + "/" + end_day);
            mTimesList.add(startMills - i * DAYTOMILLS);
            end_day--;
            if (end_day <= 0 && i != DAY_COUNTS - 1) {// 需要退位月
                mCurrentMonth -= 1;
                if (mCurrentMonth < 1) {// 需要退位年
                    mCurrentYear -= 1;
                    mCurrentMonth = 12;
                }

                try {
                    calendar.setTime(simpleDate.parse(mCurrentYear + "/"
                            + mCurrentMonth));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                end_day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // Calendar numbering, 1 for Sunday to 7 for Saturday, counting down with a wrap from 1
            // to 7.
            mWeekList.add(mWeekDay);
            mWeekDay -= 1;
            if (mWeekDay == 0) {// 需要进位周
                mWeekDay = 7;
            }

        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();// 获取该设备的系统最小滑动距离
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();// 获取该设备的系统最小滑动速度
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity()
                / SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;
    }

    /** 初始化View **/
    private final void initView(Context context) {
        mFlingScroller = new Scroller(context, null, true);
        mAdjustScroller = new Scroller(context, new DecelerateInterpolator(2.5f));
        for (int i = 0; i < DAY_COUNTS; i++) {
            mWeekChildViews[i] = new WeekChildView(context);
            addView(mWeekChildViews[i]);
            // Same width as mPeerDaysWidth, so one day of scrolling equals one column.
            mWeekChildViews[i].setLayoutParams(new LinearLayout.LayoutParams(
                    (int) mMaxX / 7, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }


    /**
     * 使用Canvas形式， 暂不使用该方式去绘制
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 子View调用onLayout，设置宽高值，，由父布局调用
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getMeasuredWidth();
        getMeasuredHeight();
        int childcout = getChildCount();
        // Child i shows list entry DAY_COUNTS - i - 1, so child 0 gets the oldest day and the last
        // child the newest.
        for (int i = 0; i < childcout; i++) {
            int[] deltaHours = new int[24];
            String weekString = null;
            WeekChildView childView = (WeekChildView) getChildAt(i);
            if (mExistDate != null) {
                for (int j = 0; j < mExistDate.length; j++) {
                    // A timestamp belongs to the day when it lies in [midnight, next midnight).
                    // Its hour index is whole hours since midnight, so midnight plus 5 h 30 min
                    // marks hour 5; repeated timestamps just set the same mark again.
                    if (mTimesList.get(DAY_COUNTS - i - 1) <= mExistDate[j]
                            && (mTimesList.get(DAY_COUNTS - i - 1) + DAYTOMILLS) > mExistDate[j]) {
                        deltaHours[(int) ((mExistDate[j] - mTimesList.get(DAY_COUNTS - i - 1)) / 3600 / 1000)] = 1;
                    }

                }
            }
            switch (mWeekList.get(DAY_COUNTS - i - 1)) {
                case 1:
                    weekString = "Sun";
                    break;
                case 2:
                    weekString = "Mon";
                    break;
                case 3:
                    weekString = "Tues";
                    break;
                case 4:
                    weekString = "Wed";
                    break;
                case 5:
                    weekString = "Thur";
                    break;
                case 6:
                    weekString = "Fri";
                    break;
                case 7:
                    weekString = "Sat";
                    break;
            }
            childView.setData(mDaysList.get(DAY_COUNTS - i - 1), weekString,
                    deltaHours);

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            // Child i spans from (i - 1) to i column widths plus the offset, so child 0 sits one
            // column off the left edge as a spare. With width 100 and offset -30, child 0 covers
            // -130..-30 and child 1 covers -30..70.
            childView.layout((i - 1) * childWidth + l + mCurrentScrollOffset, 0
                    , i
                            * childWidth + l + mCurrentScrollOffset,childHeight);
            childView.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public synchronized void increseDay() {// 增加一天
        String[] times = mDaysList.get(0).split("/");
        String[] times2 = mDaysList.get(mDaysList.size() - 1).split("/");
        int maxDay = Integer.parseInt(times[1]);
        int minDay = Integer.parseInt(times2[1]);

        // A smaller newest day number means the window crosses a month end, with the newest days
        // in the month after mCurrentMonth.
        if (maxDay < minDay) {
            // If the oldest day ends its month, dropping it leaves the whole window in the next
            // month, so the month advances first. For 1/31 to 2/8 the result adds 2/9, and
            // mCurrentMonth becomes February.
            if (minDay + 1 > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {// 需要进位月时
                increseMonth();
                mDaysList.remove(DAY_COUNTS - 1);
                mDaysList.add(0, mCurrentMonth + "/" + (maxDay + 1));
            } else {
                mDaysList.remove(DAY_COUNTS - 1);
                mDaysList.add(0, (mCurrentMonth % 12 + 1) + "/" + (maxDay + 1));
            }
        } else {
            // The whole window lies in mCurrentMonth: a newest day at month end rolls to day 1 of
            // the next month, so 1/23 to 1/31 gains 2/1.
            if (maxDay == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                mDaysList.remove(DAY_COUNTS - 1);
                mDaysList.add(0, (mCurrentMonth % 12 + 1) + "/" + (1));
            } else {
                mDaysList.remove(DAY_COUNTS - 1);
                mDaysList.add(0, mCurrentMonth + "/" + (maxDay + 1));
            }
        }
        mTimesList.remove(DAY_COUNTS - 1);
        // Runs after the removal, so index 0 is still the previous newest day and the new entry is
        // one day later.
        mTimesList.add(0, mTimesList.get(0 ) + DAYTOMILLS);
        if (mWeekList.get(0) == 7) {
            mWeekList.remove(DAY_COUNTS - 1);
            mWeekList.add(0, 1);
        } else {
            mWeekList.remove(DAY_COUNTS - 1);
            mWeekList.add(0, mWeekList.get(0) + 1);
        }
        if (mOnWeekChangeListener != null) {
            mOnWeekChangeListener.onWeekIncreaseListener();
        }

    }

    /** 增加月 */
    private void increseMonth() {
        mCurrentMonth += 1;
        if (mCurrentMonth > 12) {// 需要进位年
            mCurrentYear += 1;
            mCurrentMonth = 1;
        }
        try {
            calendar.setTime(simpleDate.parse(mCurrentYear + "/"
                    + mCurrentMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public synchronized void decreseDay() {// 减少一天
        // Adds an older day at the end and drops the newest from index 0.
        String[] times = mDaysList.get(DAY_COUNTS - 1).split("/");
        int minDay = Integer.parseInt(times[1]);
        // 判断是否当月的第一天
        if (minDay == 1) {
            // Day 1 means the next older day is the last of the previous month, so the month steps
            // back before getActualMaximum builds the label.
            decreseMonth();
            mDaysList.remove(0);
            mDaysList.add(mCurrentMonth + "/"
                    + (calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            mDaysList.remove(0);
            mDaysList.add(mCurrentMonth + "/" + (minDay - 1));
        }
        // Fires after mDaysList has moved but before mTimesList and mWeekList do, so
        // getCurrentTime still returns the old window's value here.
        if (mOnWeekChangeListener != null) {
            mOnWeekChangeListener.onWeekDecreaseListener();
        }

        // Appends before removing, so size - 1 is still the oldest entry at this point.
        mTimesList.add(mTimesList.get(mTimesList.size() - 1) - DAYTOMILLS);
        mTimesList.remove(0);
        // mTimesList is back to DAY_COUNTS entries, so this index is the oldest weekday; it minus
        // one, wrapping 1 to 7, becomes the new oldest.
        if (mWeekList.get(mTimesList.size() - 1) == 1) {
            mWeekList.add(7);
            mWeekList.remove(0);
        } else {
            mWeekList.add(mWeekList.get(mTimesList.size() - 1) - 1);
            mWeekList.remove(0);
        }
    }

    /** 减少月 */
    private void decreseMonth() {
        mCurrentMonth -= 1;
        if (mCurrentMonth < 1) {// 需要退位年
            mCurrentMonth = 12;
            mCurrentYear -= 1;
        }
        try {
            calendar.setTime(simpleDate.parse(mCurrentYear + "/"
                    + mCurrentMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否拦截了该事件，仅拦截DOWN事件
     *
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true for a down event sends it and the rest of the gesture to onTouchEvent, so
        // the children get no touches.
        boolean intercepted = true;
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastDownOrMoveEventX = mLastDownEventX = event.getX();
                mLastDownEventTime = event.getEventTime();
                mIngonreMoveEvents = false;

                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch stops any running animation, and a stopped fling also resets the state
                // to idle.
                if (!mFlingScroller.isFinished()) {// 正在滚动时
                    // 紧急结束滚动
                    mFlingScroller.forceFinished(true);
                    mAdjustScroller.forceFinished(true);
                    onScrollStateChange(0);
                } else if (!mAdjustScroller.isFinished()) {// 正在自动调整时
                    // 紧急结束调整
                    mFlingScroller.forceFinished(true);
                    mAdjustScroller.forceFinished(true);
                }
                break;
            }
            default:
                intercepted = false;
                break;
        }
        return intercepted;
    }

    private int mScrollWidth;

    /**
     * 根据Scroller的位置计算滚动
     */
    @Override
    public void computeScroll() {
        // The fling scroller wins; the adjust scroller is checked only when no fling runs.
        Scroller scroller = mFlingScroller;
        if (scroller.isFinished()) {
            scroller = mAdjustScroller;
            if (scroller.isFinished()) {
                return;
            }
        }
        scroller.computeScrollOffset();
        int currentScrollerX = scroller.getCurrX();

        // fling() resets this to 0, so the first frame measures from the scroller's start X rather
        // than from 0.
        if (mPreviousScrollerX == 0) {
            mPreviousScrollerX = scroller.getStartX();
        }
        // Applies only the distance since the last frame; a leftward fling counts down from
        // Integer.MAX_VALUE, giving negative deltas.
        scrollBy(currentScrollerX - mPreviousScrollerX, 0);
        mPreviousScrollerX = currentScrollerX;
        if (scroller.isFinished()) {
            onScrollerFinished(scroller);
        } else {
            // Requesting layout is what moves the children to the new offset on each animation
            // step.
            requestLayout();
        }
    }

    /**
     * 当Scroller滚动结束
     *
     * @param scroller
     */
    private void onScrollerFinished(Scroller scroller) {
        if (scroller == mFlingScroller) {
            onScrollStateChange(0);
        }
    }

    /**
     * 拦截触摸事件：更新速度跟踪器并判断移动的时候是否触发滚动 ，计算滚动位置
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 初始化速度跟踪器
        if (mVelocityTracker == null) {
            // Obtained lazily per gesture and recycled on ACTION_UP.
            mVelocityTracker = VelocityTracker.obtain();
        }
        // 将触摸事件添加到速度跟踪器
        mVelocityTracker.addMovement(event);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (mIngonreMoveEvents) {
                    break;
                }
                float currentMoveX = event.getX(); // 当前移动时的x坐标
                // Until the drag starts, moves only test the slop against the down position;
                // crossing it switches to touch scrolling without moving, and later moves scroll
                // by the distance since the previous event.
                if (mScrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        && mScrollState != OnScrollListener.SRROLL_STATE_MOVE) {
                    int deltaDownX = (int) Math.abs(currentMoveX
                            - mLastDownEventX);
                    if (deltaDownX > mTouchSlop) {
                        onScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    }
                } else {
                    int deltaMoveX = (int) (currentMoveX - mLastDownOrMoveEventX);// 本次平移的距离
                    scrollBy(deltaMoveX, 0);
                    requestLayout();
                    onScrollStateChange(OnScrollListener.SRROLL_STATE_MOVE);
                }
                // Updated even under the slop, so scrolling starts from where the slop was
                // crossed, without a jump.
                mLastDownOrMoveEventX = currentMoveX;
                break;
            }
            case MotionEvent.ACTION_UP: {
                VelocityTracker velocityTracker = mVelocityTracker;
                // Pixels per second, capped at the reduced maximum from initData.
                velocityTracker.computeCurrentVelocity(1000,
                        mMaximumFlingVelocity);// 速度时间单位，
                int initialVelocity = (int) velocityTracker.getXVelocity();// 速度

                if (Math.abs(initialVelocity) > mMinimumFlingVelocity) {
                    // 惯性滑动
                    MLog.e("", "fling");
                    fling(initialVelocity);
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                } else {
                    onScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }

                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Updates <code>mCurrentScrollOffset</code> and shifts the days by one
     * whenever the offset passes the width of a day
     *
     * @param x
     * @param y
     */
    @Override
    public void scrollBy(int x, int y) {
        // Does not call super, so the view's own scroll position never changes and children move
        // through onLayout. Each loop pass removes one day width and shifts the window one day:
        // with width 100 and offset 0, x = 250 gives 150 then 50, calling decreseDay twice.
        // Positive x, from dragging right, brings older days in.
        mCurrentScrollOffset += x;
        while (mCurrentScrollOffset - mInitialScrollOffset > mPeerDaysWidth) {
            mCurrentScrollOffset -= mPeerDaysWidth;
            decreseDay();
        }
        while (mCurrentScrollOffset - mInitialScrollOffset < -mPeerDaysWidth) {
            mCurrentScrollOffset += mPeerDaysWidth;
            increseDay();
        }
    }

    public long getCurrentTime() {
        // Index 4 is the middle of the nine entries, which is today right after initData.
        return mTimesList.get(4);
    }

    private void onScrollStateChange(int scrollState) {
        // Listeners hear only real changes; repeating the current state does nothing.
        if (mScrollState != scrollState) {
            mScrollState = scrollState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChange(this, scrollState);
            }
        }
    }

    private OnScrollListener mOnScrollListener;

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;// 空闲状态

        int SCROLL_STATE_TOUCH_SCROLL = 1;// 触摸滚动状态
        int SCROLL_STATE_FLING = 2;// 滑动
        int SRROLL_STATE_MOVE = 3;// 平移状态

        void onScrollStateChange(WeekView view, int scrollState);
    }

    public void setOnSrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    private OnWeekChangeListener mOnWeekChangeListener;

    public void setOnWeekChangeListener(
            OnWeekChangeListener onWeekChangeListener) {
        this.mOnWeekChangeListener = onWeekChangeListener;
    }

    public interface OnWeekChangeListener {
        public void onWeekIncreaseListener();

        public void onWeekDecreaseListener();
    }

    public int getCurrentOffsetX() {
        return mCurrentScrollOffset;
    }

    public void setCurrentOffsetX(int x) {
        // Bypasses scrollBy, so the value is not wrapped to one day width and no day shift
        // happens.
        mCurrentScrollOffset = x;
        this.requestLayout();
    }

    public void setExistDates(long[] existDate) {
        // Keeps the caller's array itself.
        mExistDate = existDate;
        this.requestLayout();
    }

    public void addExistDates(long[] addDates) {
        if (mExistDate == null) {
            mExistDate = addDates;
            this.requestLayout();
        } else {
            // Concatenates old and new timestamps; duplicates stay and only re-mark the same hour.
            long[] totalDates = new long[addDates.length + mExistDate.length];
            System.arraycopy(mExistDate, 0, totalDates, 0, mExistDate.length);
            System.arraycopy(addDates, 0, totalDates, mExistDate.length, addDates.length);
            mExistDate = totalDates;
            this.requestLayout();
        }

    }

    /**
     * 开始惯性滑动
     *
     * @param velocityX
     */
    private void fling(int velocityX) {
        mPreviousScrollerX = 0;
        // Starting at one end of 0 to Integer.MAX_VALUE leaves room in the fling's direction:
        // rightward flings count up from 0, leftward ones down from Integer.MAX_VALUE.
        if (velocityX > 0) {
            mFlingScroller.fling(0, 0, velocityX, 0, 0, Integer.MAX_VALUE, 0,
                    0);
        } else {
            mFlingScroller.fling(Integer.MAX_VALUE, 0, velocityX, 0, 0,
                    Integer.MAX_VALUE, 0, 0);
        }

        this.requestLayout();
    }

}
