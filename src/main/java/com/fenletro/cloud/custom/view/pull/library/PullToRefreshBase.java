package com.fenletro.cloud.custom.view.pull.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * A view that the user pulls down, while it shows its top, to refresh it. A header above the
 * refreshable view tells how far the pull has gone; letting go past the threshold, or a call to
 * setRefreshing, shows the refreshing state and calls the listener, and onRefreshComplete hides
 * the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final TextView mHeaderText;
	private final ProgressBar mHeaderProgress;
	private final int mThreshold;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	/**
	 * -1 means no pull is under way. ACTION_DOWN sets a real value only when the view is ready for
	 * a pull and not refreshing.
	 */
	private float mDownY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels; for example, density 2.0 gives 120 px of pull before a release
		// refreshes.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(GONE);
		mHeaderText = new TextView(context);
		mHeader.addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This is called from the constructor before subclass field initializers run, so
		// implementations may use only their arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the refreshable view take whatever height the header leaves.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so that a pull down means a refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing state and asks the listener to refresh. */
	public void setRefreshing() {
		// A second call while refreshing neither shows the header again nor calls the listener
		// again.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showHeader("mcs_refreshing", true);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	private void showHeader(String text, boolean progress) {
		mHeaderText.setText(MResource.getStringValueByName(getContext(), text));
		mHeaderProgress.setVisibility(progress ? VISIBLE : GONE);
		mHeader.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The down point is kept only when a pull may start. Otherwise it stays -1 and every
			// later event goes to the child.
			mDownY = isReadyForPull() && !mRefreshing ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && mDownY >= 0) {
			// The gesture is taken from the child as soon as the finger is below its down point.
			// Upward moves stay with the child.
			return event.getY() - mDownY > 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No pull started on this gesture, so the event is not consumed.
		if (mDownY < 0) {
			return false;
		}
		float pulled = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			showHeader(pulled > mThreshold ? "mcs_release_to_refresh" : "mcs_pull_to_refresh", false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			// ACTION_CANCEL never refreshes, however far the pull went.
			if (pulled > mThreshold && event.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing();
			} else {
				mHeader.setVisibility(GONE);
			}
			return true;
		}
		// Other actions are consumed while a pull is under way.
		return true;
	}
}
