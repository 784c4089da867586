package com.fenletro.cloud.custom.view.pullandgridviewgroup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items come in groups: consecutive items with the same header id form one
 * group, shown under the view that getHeaderView gives for its first item.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	/**
	 * Consecutive positions with equal ids form one group. The same id later on starts a new
	 * group.
	 */
	long getHeaderId(int position);

	/**
	 * position is the first item of the group whose header is wanted.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
