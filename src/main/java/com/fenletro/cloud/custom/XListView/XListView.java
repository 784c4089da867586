/*
 * Pull-to-refresh is judged from touch events alone. A press while the first item is visible
 * records its y, and a release more than mThreshold lower calls onRefresh, with no header or
 * animation. Load-more runs through loadMore, reached from onScroll and from the footer. mLoading
 * blocks repeats until the caller calls stopLoadMore. The view is its own scroll listener, so a
 * later setOnScrollListener call on it replaces that and stops load-more on scroll.
 */
package com.fenletro.cloud.custom.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * A list that refreshes when pulled down from its top and, once load-more is enabled, asks for
 * the next page when its end comes into view or its footer is tapped. A page is asked for once
 * until stopLoadMore is called.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final TextView mFooter;
	private boolean mPullLoadEnable;
	private boolean mLoading;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float mDownY = -1;
	private final int mThreshold;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: at density 2.0 the threshold is 120 px.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mFooter.setPadding(padding, padding, padding, padding);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// The footer is added before any adapter is set, with no data and not selectable, so it is
		// never chosen as a list item.
		addFooterView(mFooter, null, false);
		// Hidden until setPullLoadEnable(true).
		mFooter.setVisibility(GONE);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// The text is reset to mcs_load_more on each call, even while a load is running.
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		mFooter.setText(MResource.getStringValueByName(getContext(), "mcs_load_more"));
	}

	public void stopLoadMore() {
		// Must be called after each page has arrived, or loadMore stays blocked for good.
		mLoading = false;
		mFooter.setText(MResource.getStringValueByName(getContext(), "mcs_load_more"));
	}

	private void loadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText(MResource.getStringValueByName(getContext(), "mcs_loading"));
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row, the footer included, is in view. For example, first 5, visible
		// 6, total 11 gives 11 >= 11, so loadMore runs. totalItemCount > 1 skips a list that holds
		// only the footer. Later callbacks at the end call loadMore again, and mLoading turns
		// those calls into no-ops.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only position 0 being the first visible row is checked, not how far it is scrolled.
			mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// At density 2, a press at y 100 and a release at 230 move 130 > 120, so onRefresh
			// runs. Moves in between are ignored, so only the net distance counts.
			if (mDownY >= 0 && event.getY() - mDownY > mThreshold && mListener != null) {
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		// Each event is still passed to ListView, so scrolling and item clicks keep working during
		// a pull.
		return super.onTouchEvent(event);
	}
}
