package com.fenletro.cloud.custom.view.pull.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that the user pulls down to refresh. The grid takes the attributes given to this
 * view in its layout (columns, spacing); its own id is android.R.id.list.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes go to the grid, so columns and spacing set on this view apply to
		// it.
		GridView grid = new GridView(context, attrs);
		grid.setId(android.R.id.list);
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		// An empty grid counts as at its top. Otherwise the first item must be in view with its
		// top at or below the top padding.
		return grid.getChildCount() == 0
				|| (grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop());
	}
}
