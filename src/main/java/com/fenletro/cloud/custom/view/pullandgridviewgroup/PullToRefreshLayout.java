/*
 * Touch handling is split between onInterceptTouchEvent and onTouchEvent, which share mDownY and
 * mPull. The first records where the finger went down and, on a move, asks the first child whether
 * it can still scroll that way to choose a pull direction. Once a direction is set, the layout
 * takes the gesture, and onTouchEvent updates the top or bottom bar, then on release calls the
 * listener or hides the bar. Both fields are reset for each new gesture.
 */
package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * Holds a scrolling view (its first child in the layout): pulled down while that view shows its
 * top, it asks its listener to refresh; pulled up while it shows its end, to load more. A bar at
 * the top or bottom tells the state, and refreshFinish or loadmoreFinish (0 success, other
 * values failure) shows the outcome for a moment and closes the bar. For record days
 * (isHistory), the bars also tell which of the days with records is shown
 * (setIndexAndDatesExist, the newest day being 0).
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * How long, in ms, the success or failure text stays before its bar is hidden.
	 */
	static final int FINISH_SHOW_MS = 1000;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public boolean isHistory = false;
	public boolean isOld = false;

	private OnRefreshListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	/**
	 * Zero-based but shown one-based: with mIndex 2 and mDatesExist 5, the bars read "(3/5)".
	 */
	private int mIndex;
	private int mDatesExist;
	private float mDownY;
	private int mPull;
	/**
	 * 60 dp in pixels, so 120 px at density 2.0; a pull must go strictly further than this to
	 * count.
	 */
	private final int mThreshold;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bars are added only after inflation, so the inflated scrolling view stays child 0
		// for content().
		mHeader = bar(ALIGN_PARENT_TOP);
		mFooter = bar(ALIGN_PARENT_BOTTOM);
	}

	private TextView bar(int rule) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		bar.setPadding(padding, padding, padding, padding);
		bar.setBackgroundResource(MResource.getColorIdByNamecolor(getContext(), "refresh_bar"));
		bar.setVisibility(GONE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(rule);
		addView(bar, params);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setIndexAndDatesExist(int index, int datesExist) {
		mIndex = index;
		mDatesExist = datesExist;
	}

	public void refreshFinish(int result, Context context) {
		finish(mHeader, result == 0 ? "mcs_refresh_succeed" : "mcs_refresh_fail");
	}

	public void loadmoreFinish(int result, Context context) {
		finish(mFooter, result == 0 ? "mcs_load_succeed" : "mcs_load_fail");
	}

	private void finish(final TextView bar, String text) {
		// A bar that is not showing is left alone, so a finish call with no pull shown displays
		// nothing.
		if (bar.getVisibility() != VISIBLE) {
			return;
		}
		bar.setText(MResource.getStringValueByName(getContext(), text));
		bar.postDelayed(new Runnable() {
			@Override
			public void run() {
				bar.setVisibility(GONE);
			}
		}, FINISH_SHOW_MS);
	}

	private void show(TextView bar, String text) {
		String label = MResource.getStringValueByName(getContext(), text);
		// The day count is added only for history records that are not old, and only once
		// setIndexAndDatesExist gave a positive count.
		if (isHistory && !isOld && mDatesExist > 0) {
			label += " (" + (mIndex + 1) + "/" + mDatesExist + ")";
		}
		bar.setText(label);
		bar.setVisibility(VISIBLE);
	}

	private View content() {
		return getChildAt(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		View content = content();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPull = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && content != null) {
			float dy = event.getY() - mDownY;
			// canScrollVertically(-1) false means the content shows its top, so a downward move
			// there is a refresh pull (+1); the mirror case at the end is a load pull (-1).
			if (dy > 0 && !content.canScrollVertically(-1)) {
				mPull = 1;
			} else if (dy < 0 && !content.canScrollVertically(1)) {
				mPull = -1;
			}
			// A nonzero mPull makes the layout take the rest of the gesture from the child; the
			// direction holds until the next ACTION_DOWN.
			return mPull != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The distance has no sign, so one threshold serves both directions.
		float dy = Math.abs(event.getY() - mDownY);
		if (mPull == 0) {
			return false;
		}
		TextView bar = mPull > 0 ? mHeader : mFooter;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			show(bar, dy > mThreshold ? (mPull > 0 ? "mcs_release_to_refresh" : "mcs_release_to_load")
					: (mPull > 0 ? "mcs_pull_to_refresh" : "mcs_pull_to_load"));
			break;
		case MotionEvent.ACTION_UP:
			// Past the threshold the bar keeps its busy text until refreshFinish or
			// loadmoreFinish; with no listener it is just hidden.
			if (dy > mThreshold && mListener != null) {
				show(bar, mPull > 0 ? "mcs_refreshing" : "mcs_loading");
				if (mPull > 0) {
					mListener.onRefresh(this);
				} else {
					mListener.onLoadMore(this);
				}
			} else {
				bar.setVisibility(GONE);
			}
			mPull = 0;
			break;
		// A cancelled gesture hides the bar and never calls the listener.
		case MotionEvent.ACTION_CANCEL:
			bar.setVisibility(GONE);
			mPull = 0;
			break;
		}
		return true;
	}
}
