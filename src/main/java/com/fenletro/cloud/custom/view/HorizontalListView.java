package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, side by side (a scrolling parent moves it). It keeps how far the
 * current touch has moved, so that a tap can be told from a drag.
 */
public class HorizontalListView extends LinearLayout {
	private ListAdapter mAdapter;
	private float mDownX;
	private float mDownY;
	private float mDeltaX;
	private float mDeltaY;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its changes no longer rebuild this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	/**
	 * Rebuilds every child from the adapter without reusing views; a null adapter leaves the row
	 * empty.
	 */
	private void fill() {
		removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			addView(mAdapter.getView(i, null, this));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The start is taken only on ACTION_DOWN, so the deltas measure from where this touch
		// began. Raw screen coordinates are unaffected by the parent scrolling this row.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getRawX();
			mDownY = event.getRawY();
		}
		// Set before children get the event, so their handlers read this event's delta.
		mDeltaX = event.getRawX() - mDownX;
		mDeltaY = event.getRawY() - mDownY;
		return super.dispatchTouchEvent(event);
	}

	public float getdeltaX() {
		return mDeltaX;
	}

	public float getdeltaY() {
		return mDeltaY;
	}
}
